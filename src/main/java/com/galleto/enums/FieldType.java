/*
 * Twelve plain constants with no data or behaviour attached.
 */
package com.galleto.enums;

public enum FieldType {
	TEXT,
	NUMBER,
	BOOLEAN,
	DATE_TIME,
	TEMPORAL_ACCESSOR,
	STATUS,
	CUSTOM,
	TABLE,
	FILE,
	SIGNATURE,
	EMBEDDED_IMAGE,
	GPS
}
