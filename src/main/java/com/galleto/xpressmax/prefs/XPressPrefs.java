/*
 * Holds the program's settings as Properties, loaded once on the first getInstance from xpressPref
 * in the working directory. Every getter goes through getProperty, which trims the value and turns
 * an unset key into an empty string. Flags then parse that text as a boolean, and a few text
 * settings map blank to null. setProperty changes only the loaded copy; no method here writes it
 * back to the file.
 */
package com.galleto.xpressmax.prefs;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Settings read from the file xpressPref in the working directory. A missing file leaves every
 * setting unset: flags read false and the service address is empty.
 */
public class XPressPrefs {
    private static final String PREF_FILE_NAME = "xpressPref";

    private volatile static XPressPrefs prefInstance;
    private Properties appPrefs;

    private XPressPrefs() {
        appPrefs = new Properties();
        // Any read failure, a missing file included, is printed and leaves the properties empty
        // rather than stopping start-up.
        try (Reader reader = new FileReader(PREF_FILE_NAME)) {
            appPrefs.load(reader);
        } catch (IOException e) {
            System.err.println("No settings read from " + PREF_FILE_NAME + ": " + e.getMessage());
        }
    }

    public static XPressPrefs getInstance() {
        if (prefInstance == null) {
            synchronized (XPressPrefs.class) {
                if (prefInstance == null) {
                    prefInstance = new XPressPrefs();
                }
            }
        }
        return prefInstance;
    }

    public String getProperty(String key) {
        // Trimmed, so a stored value of " true " still reads as on; setProperty stores values
        // untrimmed, but they are trimmed on the way out.
        return appPrefs.getProperty(key, "").trim();
    }

    public void setProperty(String key, String value) {
        appPrefs.setProperty(key, value);
    }

    private boolean isOn(String key) {
        // Only the text true, in any case, is on: True is on, while yes, 1 or an unset key are
        // off.
        return Boolean.parseBoolean(getProperty(key));
    }

    /**
     * Empty when unset; the data service client then appends request paths to a bare slash.
     */
    public String getServiceUrl() { return getProperty("serviceUrl"); }

    public String getUserName() { return getProperty("userName"); }

    public String getPassword() { return getProperty("password"); }

    public boolean updateVerbose() { return isOn("updateVerbose"); }

    /** A setting given as text; null when unset or blank. */
    private String valueOrNull(String key) {
        String value = getProperty(key);
        // Lets callers test for null instead of an empty string, as mbPerDiemCostCode and
        // mbDefaultTask do.
        return value.isEmpty() ? null : value;
    }

    public boolean timeVerbose() { return isOn("timeVerbose"); }

    // QuickBooks time export
    public String qbRequestProcessor() { return getProperty("qbRequestProcessor"); }

    public boolean qbVerbose() { return isOn("qbVerbose"); }

    public boolean qbClass() { return isOn("qbClass"); }

    /** Priority (1 to 3) of the custom list whose option code is sent as the class. */
    public String qbClassCustomList() { return valueOrNull("qbClassCustomList"); }

    // Sage 100 Contractor time export
    public String mbApi() { return getProperty("mbApi"); }

    public boolean mbVerbose() { return isOn("mbVerbose"); }

    public boolean mb6116() { return isOn("mb6116"); }

    public boolean mb6116PerDiem() { return isOn("mb6116PerDiem"); }

    public boolean mbRoundRate() { return isOn("mbRoundRate"); }

    public boolean mbCustomListRates() { return isOn("mbCustomListRates"); }

    public boolean mbCustListDesc() { return isOn("mbCustListDesc"); }

    public boolean mbCustListUserDefined() { return isOn("mbCustListUserDefined"); }

    public boolean mbUseTicketNum() { return isOn("mbUseTicketNum"); }

    public boolean isMBWorkOrder() { return isOn("mbWorkOrder"); }

    public boolean mbCanada() { return isOn("mbCanada"); }

    public boolean mbSpecialPayItems() { return isOn("mbSpecialPayItems"); }

    public String mbPerDiemCostCode() { return valueOrNull("mbPerDiemCostCode"); }

    public String mbDefaultTask() { return valueOrNull("mbDefaultTask"); }
}
