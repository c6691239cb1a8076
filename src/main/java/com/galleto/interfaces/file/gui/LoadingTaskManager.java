package com.galleto.interfaces.file.gui;

import java.awt.BorderLayout;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Runs queued loading tasks one after another on a background thread and shows the message of the
 * running one, with a busy bar, in a panel that the screen places where it likes. The panel hides
 * itself when the queue is empty.
 */
public class LoadingTaskManager {

	private final LinkedList<LoadingTask> queue = new LinkedList<>();
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JLabel messageLabel = new JLabel();
	/**
	 * Read and written under this object's lock, except in the panel-hiding call.
	 */
	private boolean running;

	public LoadingTaskManager() {
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		panel.add(messageLabel, BorderLayout.WEST);
		panel.add(progressBar, BorderLayout.CENTER);
		panel.setVisible(false);
	}

	public synchronized void addLoadingTask(LoadingTask loadingTask) {
		queue.add(loadingTask);
	}

	/**
	 * Starts working through the queue unless it already is, and returns the progress panel.
	 */
	public synchronized JPanel runTasks() {
		if (!running && !queue.isEmpty()) {
			running = true;
			panel.setVisible(true);
			// At most one worker runs at a time. As a daemon thread, it does not keep the
			// application alive.
			Thread thread = new Thread(this::runQueue, "LoadingTaskManager");
			thread.setDaemon(true);
			thread.start();
		}
		return panel;
	}

	private void runQueue() {
		LoadingTask loadingTask;
		while ((loadingTask = nextTask()) != null) {
			final LoadingTask task = loadingTask;
			// The label is changed on the event dispatch thread.
			SwingUtilities.invokeLater(() -> messageLabel.setText(task.getLoadingMessage() + " "));
			try {
				task.load();
			} finally {
				try {
					// This runs even when load() throws. Waiting for it keeps the next task from
					// starting before this one has finished.
					SwingUtilities.invokeAndWait(task::loadCompleted);
				} catch (Exception e) {
					// A failure here is only printed, and the queue goes on.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This clears the flag under the same lock runTasks() checks, so a task added after an empty
	 * poll starts a new worker.
	 */
	private synchronized LoadingTask nextTask() {
		LoadingTask loadingTask = queue.poll();
		if (loadingTask == null) {
			running = false;
			// The flag is read when this runs, so a run started in the meantime keeps the panel
			// visible.
			SwingUtilities.invokeLater(() -> panel.setVisible(running));
		}
		return loadingTask;
	}
}
