/*
 * Builds the main window, a desktop pane on which every menu choice opens a screen as an internal
 * frame, and starts it on the Swing event thread. The menu bar also carries the shared connection
 * indicator, and once the window shows, the program signs in to the data service.
 */
package com.galleto.xpressmax;

import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.gui.ExportTemplateUi;
import com.galleto.interfaces.file.gui.ImportTemplateUi;
import com.galleto.interfaces.file.gui.TranslationsUi;
import com.galleto.interfaces.simplyaccounting.gui.SimplyAccountingUi;
import com.galleto.xpressmax.client.WorkMaxManager;
import com.galleto.xpressmax.ui.ConnectionIndicatorManager;
import com.galleto.xpressmax.ui.ExportTimeUi;
import com.galleto.xpressmax.ui.ListManagerUi;

import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.function.Supplier;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The main window: a desktop holding each screen as an internal frame, opened from the menu.
 */
public class XPressMax extends JFrame {

	private static final long serialVersionUID = 1L;

	private final JDesktopPane desktopPane = new JDesktopPane();

	public XPressMax() {
		super("XPressMax");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setContentPane(desktopPane);
		setJMenuBar(createMenuBar());
		setPreferredSize(new Dimension(1200, 800));
		pack();
		setLocationRelativeTo(null);
	}

	private JMenuBar createMenuBar() {
		JMenu menu = new JMenu("WorkMax");
		addMenuItem(menu, "Manage Lists", ListManagerUi::new);
		addMenuItem(menu, "Import", ImportTemplateUi::new);
		addMenuItem(menu, "Export", ExportTemplateUi::new);
		addMenuItem(menu, "Export Time", ExportTimeUi::new);
		addMenuItem(menu, "Simply Accounting", SimplyAccountingUi::new);
		addMenuItem(menu, "Translations", TranslationsUi::new);

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		menuBar.add(ConnectionIndicatorManager.getInstance().getIndicator());
		return menuBar;
	}

	private void addMenuItem(JMenu menu, String text, Supplier<JInternalFrame> screen) {
		JMenuItem menuItem = new JMenuItem(text);
		// The supplier runs at each click, so no screen exists until it is chosen, and a second
		// click opens a second copy.
		menuItem.addActionListener(e -> openScreen(screen.get()));
		menu.add(menuItem);
	}

	private void openScreen(JInternalFrame frame) {
		desktopPane.add(frame);
		// A frame that set its own size keeps it; one still at zero width is packed to its
		// preferred size.
		if (frame.getWidth() == 0) {
			frame.pack();
		}
		frame.setVisible(true);
		try {
			// Selecting brings the frame to the front with focus; if a listener vetoes it, the
			// frame stays open but unselected.
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			XPressMax xPressMax = new XPressMax();
			xPressMax.setVisible(true);
			try {
				// Runs on the event thread once the window is visible; on failure a dialog shows,
				// and because no token is held, the next request tries to sign in again.
				WorkMaxManager.getInstance().signIn();
			} catch (IOException e) {
				Utils.showExceptionDialog("Could not sign in to WorkMax.", e);
			}
		});
	}
}
