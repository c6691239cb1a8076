/*
 * Maps stored integer ids to custom field types and each type to the FieldType used for it. get
 * returns null for an unmatched id, and toFieldType throws NullPointerException if handed that
 * null.
 */
package com.galleto.enums;

public enum CustomFieldType {
	BOOLEAN(1),
	DATETIME(2),
	NUMBER(3),
	STRING(4);
	
	private int id;
	
	private CustomFieldType(int id) {
		this.id = id;
	}
	
	public static CustomFieldType get(int id) {
		for (CustomFieldType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
	
	public static FieldType toFieldType(CustomFieldType customFieldType) {
		FieldType fieldType = null;
		switch (customFieldType) {
			case BOOLEAN:
				fieldType = FieldType.BOOLEAN;
				break;
			case DATETIME:
				// DATETIME is the one type whose FieldType name differs from its own.
				fieldType = FieldType.TEMPORAL_ACCESSOR;
				break;
			case NUMBER:
				fieldType = FieldType.NUMBER;
				break;
			// STRING, and any constant added later without a case, maps to TEXT.
			default:
				fieldType = FieldType.TEXT;
		}
		return fieldType;
	}
}
