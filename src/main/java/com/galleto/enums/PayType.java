/*
 * Pay categories, each with a numeric code and a display string. of reverses getIntValue by
 * scanning every constant.
 */
package com.galleto.enums;

public enum PayType {
	/**
	 * CONSOLIDATED sits below the 0 to 6 range the other codes use.
	 */
	CONSOLIDATED(-1, "[Consolidated]"),
	DEFAULT(0, "Default"),
	REGULAR(1, "Regular"),
	OVERTIME1(2, "Overtime1"),
	OVERTIME2(3, "Overtime2"),
	HOLIDAY(4, "Holiday"),
	SICK(5, "Sick"),
	VACATION(6, "Vacation");	
	
	private int intValue;
	private String displayString;
	
	private PayType(int intValue, String displayString) {
		this.intValue = intValue;
		this.displayString = displayString;
	}
	
	public int getIntValue() {return intValue;}
	
	public String getDisplayString() {
		return displayString;
	}
	
	public static PayType of(int intValue) {
		for (PayType payType : PayType.values()) {
			if (payType.getIntValue() == intValue) {
				return payType;
			}
		}
		// Reached for any unlisted code, for example of(7) or of(-2).
		return null;
	}
}
