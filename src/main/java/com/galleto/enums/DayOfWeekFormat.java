/*
 * Lists each choice of which weekday counts as the first and whether numbering starts at 0 or 1.
 * Constants are looked up by their exact enum name.
 */
package com.galleto.enums;

public enum DayOfWeekFormat {
	SUNDAY_1("Sunday = 1"),
	SUNDAY_0("Sunday = 0"),
	MONDAY_1("Monday = 1"),
	MONDAY_0("Monday = 0"),
	TUESDAY_1("Tuesday = 1"),
	TUESDAY_0("Tuesday = 0"),
	WEDNESDAY_1("Wednesday = 1"),
	WEDNESDAY_0("Wednesday = 0"),
	THURSDAY_1("Thursday = 1"),
	THURSDAY_0("Thursday = 0"),
	FRIDAY_1("Friday = 1"),
	FRIDAY_0("Friday = 0"),
	SATURDAY_1("Saturday = 1"),
	SATURDAY_0("Saturday = 0");
	
	private String displayName;
	
	private DayOfWeekFormat(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * Wraps the short label, so MONDAY_0 gives "Day of Week (Monday = 0)".
	 */
	public String getDisplayName() {return "Day of Week (" + displayName + ")";}
	
	public static DayOfWeekFormat findByEnumName(String name) {
		// Null, empty or all-blank names return null without scanning. The match is case-sensitive
		// and untrimmed, so " MONDAY_0" also returns null.
		if (name != null && !name.trim().isEmpty()) {
			for (DayOfWeekFormat dayOfWeekFormat : values()) {
				if (dayOfWeekFormat.name().equals(name)) {
					return dayOfWeekFormat;
				}
			}
		}
		return null;
	}
}
