package com.galleto.interfaces.quickbooks.datamanagers;

import com.galleto.xpressmax.prefs.XPressPrefs;

/**
 * One session at a time with QuickBooks, through the request processor that the setting
 * qbRequestProcessor names.
 */
public class QBConnectionManager {

	/**
	 * What QuickBooks' request processor offers: a session on a company file ("" for the one open
	 * in QuickBooks), identified by a ticket, in which QBXML requests are answered.
	 */
	public interface RequestProcessor {
		String beginSession(String companyFile) throws Exception;

		String processRequest(String ticket, String request) throws Exception;

		void endSession(String ticket);
	}

	/**
	 * Static state: one processor and one ticket shared by the whole program, so only one session
	 * can be open at a time.
	 */
	private static RequestProcessor requestProcessor;
	private static String ticket;

	/**
	 * Returns what happened, to be logged; isConnected tells whether the session is open.
	 */
	public static String openQBConnection(String companyFile) throws ReflectiveOperationException {
		// Each open builds a new processor from the class the setting names; it needs a
		// no-argument constructor. A failure here propagates instead of being returned as a
		// message.
		requestProcessor = (RequestProcessor) Class.forName(XPressPrefs.getInstance().qbRequestProcessor()).getDeclaredConstructor().newInstance();
		try {
			ticket = requestProcessor.beginSession(companyFile);
		} catch (Exception e) {
			// A null ticket keeps isConnected false after a failed open.
			ticket = null;
			return "Could not open a QuickBooks session: " + e.getMessage();
		}
		return "QuickBooks session open.";
	}

	public static boolean isConnected() {
		return ticket != null;
	}

	/**
	 * The QBXML answer, or "" when the request could not be processed.
	 */
	public static String sendReqToQB(String request, boolean verbose) {
		// Before any open the processor is null; the resulting exception is caught here too and
		// gives "".
		try {
			String response = requestProcessor.processRequest(ticket, request);
			if (verbose) {
				// Request and answer go to standard error, not to the returned text.
				System.err.println(request + "\n" + response);
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void closeQBConnection() {
		if (ticket != null) {
			requestProcessor.endSession(ticket);
			// Clearing the ticket makes a second close do nothing.
			ticket = null;
		}
	}
}
