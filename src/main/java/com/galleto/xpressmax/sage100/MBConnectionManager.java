package com.galleto.xpressmax.sage100;

import com.galleto.xpressmax.prefs.XPressPrefs;

/**
 * Sends MBXML requests to the Sage 100 Contractor API, the class that the setting mbApi names.
 */
public class MBConnectionManager {

	/**
	 * What the Sage 100 Contractor API offers: the requests, each with its user's password, are
	 * processed and answered in one MBXML response.
	 */
	public interface Api {
		String processRequest(String[] requests, String[] passwords) throws Exception;
	}

	private static volatile MBConnectionManager instance;
	private Api api;

	private MBConnectionManager() {}

	public static MBConnectionManager getInstance() {
		if (instance == null) {
			synchronized (MBConnectionManager.class) {
				if (instance == null) {
					instance = new MBConnectionManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The MBXML response, or what went wrong when the API could not be reached.
	 */
	public String sendReqToMB(String[] requests, String[] passwords) {
		try {
			// The class is created once, through its no-argument constructor, and then reused. If
			// creating it fails, it is tried again on the next call.
			if (api == null) {
				api = (Api) Class.forName(XPressPrefs.getInstance().mbApi()).getDeclaredConstructor().newInstance();
			}
			return api.processRequest(requests, passwords);
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
	}
}
