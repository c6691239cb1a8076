/*
 * Holds one shared label that reports the accounting connection as green or red text. getInstance
 * creates it lazily with double-checked locking on the volatile field, and the status setter may
 * be called from any thread.
 */
package com.galleto.xpressmax.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows in the main window whether the accounting program is connected.
 */
public class ConnectionIndicatorManager {
	private static volatile ConnectionIndicatorManager instance;
	private final JLabel indicator = new JLabel();

	private ConnectionIndicatorManager() {
		indicator.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		setQuickBooksConnectionStatus(false);
	}

	public static ConnectionIndicatorManager getInstance() {
		if (instance == null) {
			synchronized (ConnectionIndicatorManager.class) {
				if (instance == null) {
					instance = new ConnectionIndicatorManager();
				}
			}
		}
		return instance;
	}

	public JLabel getIndicator() {
		return indicator;
	}

	public void setQuickBooksConnectionStatus(boolean connected) {
		// The text and colour change is queued on the Swing event thread, so the label updates
		// only when that thread runs it, including the initial "not connected" state set in the
		// constructor.
		SwingUtilities.invokeLater(() -> {
			indicator.setText(connected ? "Accounting connected" : "Accounting not connected");
			indicator.setForeground(connected ? new Color(0, 128, 0) : Color.RED);
		});
	}
}
