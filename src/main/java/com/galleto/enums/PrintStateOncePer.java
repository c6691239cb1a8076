/*
 * Periods or file positions that a once-per print condition can apply to.
 */
package com.galleto.enums;

public enum PrintStateOncePer {
	EXPORT("Export"),
	DAY("Day"),
	WEEK("Week"),
	MONTH("Month"),
	PAY_PERIOD("Pay Period"),
	BEGINNING("Beginning of File"),
	END("End of File");
	
	private String displayString;
	
	private PrintStateOncePer(String displayString) {
		this.displayString = displayString;
	}
	
	/**
	 * Compares against name() exactly. For example, "PAY_PERIOD" matches, while "Pay Period" or a
	 * blank string returns null.
	 */
	public static PrintStateOncePer findByEnumName(String name) {
		if (name != null && !name.trim().isEmpty()) {
			for (PrintStateOncePer oncePer : values()) {
				if (oncePer.name().equals(name)) {
					return oncePer;
				}
			}
		}
		return null;
	}
	
	/**
	 * Replaces the enum name with the display text.
	 */
	public String toString() {return displayString;}
}
