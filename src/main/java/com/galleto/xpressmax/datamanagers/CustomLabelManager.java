package com.galleto.xpressmax.datamanagers;

import com.galleto.xpressmax.prefs.XPressPrefs;

/**
 * The names the company gives its employees, locations, tasks and assets, from the settings, with
 * the plain names as defaults.
 */
public class CustomLabelManager {

	private static String getLabel(String key, String defaultLabel) {
		String label = XPressPrefs.getInstance().getProperty(key);
		// getProperty returns "" when the key is unset and trims the value, so a blank setting
		// also gets the default. The settings are read on every call.
		return label.isEmpty() ? defaultLabel : label;
	}

	public static String getEmployeeLabel() {
		return getLabel("employeeLabel", "Employee");
	}

	public static String getLocationLabel() {
		return getLabel("locationLabel", "Location");
	}

	public static String getTaskLabel() {
		return getLabel("taskLabel", "Task");
	}

	public static String getAssetLabel() {
		return getLabel("assetLabel", "Asset");
	}
}
