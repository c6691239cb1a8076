/*
 * Collects an export's progress in a panel that showDialog wraps in a modeless dialog, so the
 * parent window stays usable. setStatus appends one line in the given colour to a read-only
 * monospaced text pane, and the three progress bar setters change the bar's maximum, label text
 * and value. Every setter queues its change with invokeLater, so calls from a worker thread reach
 * the Swing components on the event thread in the order they were made.
 */
package com.galleto.xpressmax.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog.ModalityType;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * An export's progress: one line per status, in its colour, under a progress bar. The setters may
 * be called from the thread that exports; showDialog puts the panel in a dialog of its own.
 */
public class StatusDialog extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JTextPane textPane = new JTextPane();
	private final JProgressBar progressBar = new JProgressBar();

	public StatusDialog() {
		super(new BorderLayout(10, 10));
		textPane.setEditable(false);
		textPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		progressBar.setStringPainted(true);
		// With string painting on, an empty string keeps Swing's default percentage text off the
		// bar until setProgressBarString supplies a label.
		progressBar.setString("");
		JButton closeButton = new JButton("Close");
		// Close disposes whatever window holds the panel, which is the dialog once showDialog has
		// run.
		closeButton.addActionListener(e -> SwingUtilities.getWindowAncestor(this).dispose());

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(progressBar, BorderLayout.NORTH);
		add(new JScrollPane(textPane), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonPanel.add(closeButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public void showDialog(Component parentComponent, String title) {
		JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parentComponent), title, ModalityType.MODELESS);
		dialog.setContentPane(this);
		dialog.setSize(720, 400);
		dialog.setLocationRelativeTo(parentComponent);
		dialog.setVisible(true);
	}

	public JTextPane getTextPane() {
		return textPane;
	}

	public void setStatus(String status, Color color) {
		SwingUtilities.invokeLater(() -> {
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			StyleConstants.setForeground(attributes, color);
			StyledDocument document = textPane.getStyledDocument();
			try {
				// The insert position is read inside the queued task, so each line is appended
				// after all text queued before it.
				document.insertString(document.getLength(), status + "\n", attributes);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		});
	}

	public void setProgressBarMax(int max) {
		SwingUtilities.invokeLater(() -> progressBar.setMaximum(max));
	}

	public void setProgressBarString(String text) {
		SwingUtilities.invokeLater(() -> progressBar.setString(text));
	}

	public void setProgressBarValue(int value) {
		SwingUtilities.invokeLater(() -> progressBar.setValue(value));
	}
}
