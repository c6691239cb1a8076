/*
 * Tags attached to time records, split into entry tags and anomaly tags. Each carries a title, a
 * one-character icon string and a colour. getFont loads a TrueType font from a bundled file for
 * drawing those icon characters. Several tags share one icon string, such as the three mobile
 * tags, so the icon alone does not identify a tag.
 */
package com.galleto.enums;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;

/**
 * Represents the tags that may be associated with a record of time
 */
public enum TimeTag {
	//Entry Tags
	INCOMPLETE_ENTRY("Incomplete Entry", "\ue628", Color.RED),
	/**
	 * Uses the two-argument constructor, so its colour is Color.BLACK.
	 */
	MANUALLY_ADDED("Manually Added", "\ue956"),
	MANUALLY_EDITED("Manually Edited", "\ue625"),
	FIELD_NOTES("Field Notes", "\ue60f"),
	MOBILE_CLOCK("Mobile Clock", "\ue607"),
	MOBILE_TIME_SHEET("Mobile Time Sheet", "\ue607"),
	MOBILE_ALLOCATOR("Mobile Allocator", "\ue607"),
	FORM_SUBMISSION("Form Submission", "\ue62d"),
	GPS_COORDINATES("GPS Coordinates", "\ue62c"),
	FACE_CAPTURE("Face Capture", "\ue600"),
	ASSET("Asset", "\ue602"),
	CC_ALLOCATOR("Cc Allocator", "\ue602"),
	
	//Anomaly Tags
	FAILED_FACE_CAPTURE("Failed Face Capture", "\ue600", Color.RED),
	/**
	 * Anomaly tags pass Color.RED explicitly.
	 */
	GPS_DISCREPANCY("GPS Discrepancy", "\ue62c", Color.RED),
	TIME_DISCREPANCY("Time Discrepancy", "\ue616", Color.RED);
	
	private String title;
	private String iconUnicode;
	private Color color;
	
	/**
	 * Delegates to the three-argument constructor, so colour is never null.
	 */
	private TimeTag(String title, String iconUnicode) {
		this(title, iconUnicode, Color.BLACK);
	}
	
	private TimeTag(String title, String iconUnicode, Color color) {
		this.title = title;
		this.iconUnicode = iconUnicode;
		this.color = color;
	}
	
	public String getTitle() {return title;}
	public String getIconUnicode() {return iconUnicode;}
	public Color getColor() {return color;}
	
	/**
	 * Reads and parses the font file again on every call rather than caching it. The 14 pt size
	 * comes from deriveFont.
	 */
	public static Font getFont() {
		Font font = null;
		try {
			// The relative path resolves against the process working directory, so it depends on
			// where the program is launched.
			font = Font.createFont(Font.TRUETYPE_FONT, new File("resources/fonts/WorkMaxIcons.ttf")).deriveFont(14f);
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the file is missing or unreadable, after the stack trace is printed. Callers
		// must handle that null.
		return font;
	}
}
