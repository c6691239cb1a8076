package com.galleto.interfaces.file.dto;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;

/**
 * One column of an import or export: the entity it belongs to, an id unique within that entity, a
 * display name, the type that decides its formatting and the per-template properties. Fields sort
 * by name, ignoring case.
 */
public class Field implements Comparable<Field> {

	private Entity entity;
	private String id;
	private String name;
	private FieldType fieldType;
	/**
	 * Each field gets its own Properties, so setting a format on one field never changes another.
	 */
	private Properties properties = new Properties();

	public Field(Entity entity, String id, String name) {
		// A field made without a type is TEXT.
		this(entity, id, name, FieldType.TEXT);
	}

	public Field(Entity entity, String id, String name, FieldType fieldType) {
		this.entity = entity;
		this.id = id;
		this.name = name;
		this.fieldType = fieldType;
	}

	public Entity getEntity() {
		return this.entity;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FieldType getFieldType() {
		return this.fieldType;
	}

	public Properties getProperties() {
		return this.properties;
	}

	@Override
	public int compareTo(Field otherField) {
		// String.valueOf lets a null name sort as the text "null" instead of throwing. Names that
		// differ only in case compare equal.
		return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(this.name), String.valueOf(otherField.name));
	}

	@Override
	public String toString() {
		// Null when the name is null.
		return this.name;
	}

	/**
	 * Settings a template keeps for the field, such as the output format of a date or status.
	 */
	public static class Properties {

		private String fieldFormat;
		private String customValue;

		public String getFieldFormat() {
			return this.fieldFormat;
		}

		public void setFieldFormat(String fieldFormat) {
			this.fieldFormat = fieldFormat;
		}

		public String getCustomValue() {
			return this.customValue;
		}

		public void setCustomValue(String customValue) {
			this.customValue = customValue;
		}
	}
}
