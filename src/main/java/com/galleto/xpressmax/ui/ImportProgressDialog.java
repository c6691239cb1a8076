/*
 * Blocks the whole application with an indeterminate busy bar while an import runs, and ignores
 * the window's close button until finishProgress fills the bar, shows the result, enables OK and
 * lets closing dispose the dialog. Because the dialog is application-modal, showing it blocks the
 * showing thread until it is disposed, so the import must run on another thread and end by calling
 * finishProgress or closeDialog.
 */
package com.galleto.xpressmax.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal dialog with a busy bar while an import runs. finishProgress shows the result and lets the
 * user close it; closeDialog closes it at once.
 */
public class ImportProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JLabel messageLabel = new JLabel("Importing records into WorkMax...");
	private final JProgressBar progressBar = new JProgressBar();
	private final JButton okButton = new JButton("OK");

	public ImportProgressDialog(Component parentComponent) {
		super(SwingUtilities.getWindowAncestor(parentComponent), "Import", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		progressBar.setIndeterminate(true);
		okButton.setEnabled(false);
		okButton.addActionListener(e -> closeDialog());

		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		panel.add(messageLabel, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonPanel.add(okButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(panel);
		progressBar.setPreferredSize(new Dimension(380, 20));
		pack();
		setLocationRelativeTo(parentComponent);
	}

	public void finishProgress(String message) {
		progressBar.setIndeterminate(false);
		// Leaving indeterminate mode and then setting the value to the maximum shows the bar as
		// complete instead of empty.
		progressBar.setValue(progressBar.getMaximum());
		messageLabel.setText(message);
		okButton.setEnabled(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void closeDialog() {
		dispose();
	}
}
