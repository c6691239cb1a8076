package com.galleto.xpressmax.datamanagers;

import com.galleto.interfaces.quickbooks.datamanagers.QBConnectionManager;
import com.galleto.xpressmax.entity.TemplateProperties;
import com.galleto.xpressmax.ui.ConnectionIndicatorManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The connection to the accounting program a template names. The company and sign-in are kept
 * statically, as the requests sent to Sage 100 Contractor carry them.
 */
public class ConnectionManager {
	/**
	 * Each new ConnectionManager overwrites these, so they hold the values of the template loaded
	 * last.
	 */
	public static String company;
	public static String userName;
	public static String password;

	private TemplateProperties templateProp;
	private Connection connection;

	public ConnectionManager(TemplateProperties templateProp) {
		this.templateProp = templateProp;
		company = templateProp.getCompany();
		userName = templateProp.getUserName();
		password = templateProp.getPassword();
	}

	/**
	 * Opens the company database over JDBC with the template's driver and URL; a template without
	 * a driver (QuickBooks) is tried by opening a QuickBooks session. Returns null when connected,
	 * else why not. With showStatus the main window's indicator shows the outcome.
	 */
	@SuppressWarnings("deprecation")
	public String connectToAccountingDatabase(boolean showStatus) throws SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		String message = null;
		if (templateProp.getJdbcDriver() == null) {
			try {
				// A reflective failure is only printed; the connection check below still decides
				// the outcome.
				System.err.println(QBConnectionManager.openQBConnection(""));
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
			if (!QBConnectionManager.isConnected()) {
				message = "QuickBooks must be running to export Time records.";
			}
			// The session is closed straight after the check, so this only tests that QuickBooks
			// can be reached.
			QBConnectionManager.closeQBConnection();
		} else {
			// Instantiating the driver class registers it with DriverManager.
			Class.forName(templateProp.getJdbcDriver()).newInstance();
			// Any earlier connection is closed before it is replaced.
			if (connection != null) {
				connection.close();
			}
			connection = DriverManager.getConnection(templateProp.getJdbcUrl(), userName, password);
		}
		// On the JDBC path message stays null, because failures there throw, so the indicator
		// shows connected.
		if (showStatus) {
			ConnectionIndicatorManager.getInstance().setQuickBooksConnectionStatus(message == null);
		}
		return message;
	}

	/**
	 * Null until the company database is connected.
	 */
	public Connection getConnection() {
		return connection;
	}
}
