/*
 * Levels of productivity-unit tracking, stored as 0, 1 or 2.
 */
package com.galleto.enums;

public enum ProductivityUnitTracking {
	NONE(0),
	TRACKS_UNITS(1),
	REQUIRED_ON_OUT(2);
	
	private int intValue;
	
	private ProductivityUnitTracking(int intValue) {
		this.intValue = intValue;
	}
	
	public int getIntValue() {return intValue;}
	
	/**
	 * Returns null for any value outside 0 to 2.
	 */
	public static ProductivityUnitTracking from(int value) {
		for (ProductivityUnitTracking unitTracking : values()) {
			if (unitTracking.getIntValue() == value) {
				return unitTracking;
			}
		}
		return null;
	}
}
