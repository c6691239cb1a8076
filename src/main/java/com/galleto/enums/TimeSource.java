/*
 * Maps each time source to a numeric id and a display label.
 */
package com.galleto.enums;

/**
 * The source of the time
 */
public enum TimeSource {
	CC_ALLOCATOR(1, "Cc Allocator"),
	CC_CLOCK(2, "Cc Clock"),
	CC_EDITOR(3, "Cc Editor"),
	MOBILE_CLOCK(4, "Mobile Clock"),
	MOBILE_TIME_SHEET(5, "Mobile Time Sheet"),
	MOBILE_ALLOCATOR(6, "Mobile Allocator");
	
	private int id;
	private String label;
	
	private TimeSource(int id, String label) {
		this.id = id;
		this.label = label;
	}
	
	public int getId() {return id;}
	public String getLabel() {return label;}
	
	/**
	 * Scans all constants and returns null for an id outside 1 to 6, such as 0.
	 */
	public static TimeSource of(int id) {
		for (TimeSource source : values()) {
			if (source.id == id) {
				return source;
			}
		}
		return null;
	}
}
