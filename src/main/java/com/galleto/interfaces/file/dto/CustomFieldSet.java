package com.galleto.interfaces.file.dto;

import com.galleto.enums.CustomFieldEntity;

import java.util.ArrayList;

/**
 * The custom fields the company defines for one kind of record. Records hold their values by the
 * field's name; the fields are addressed by their sort order.
 */
public class CustomFieldSet extends WorkMaxDto {

	private CustomFieldEntity entityType;
	private ArrayList<Field> fields;

	public CustomFieldEntity getEntityType() {
		return this.entityType;
	}

	public ArrayList<Field> getFields() {
		return this.fields;
	}

	/**
	 * The active field at the sort order, or null.
	 */
	public Field getActiveField(Integer sortOrder) {
		// A null field list or a null sort order finds nothing.
		if (this.fields != null && sortOrder != null) {
			for (Field field : this.fields) {
				// The Integer is unboxed for == against the int, so values are compared, not
				// references.
				if (field.isActive() && field.getSortOrder() == sortOrder) {
					return field;
				}
			}
		}
		return null;
	}

	public static class Field {

		private String name;
		private int sortOrder;
		private boolean isActive;

		public String getName() {
			return this.name;
		}

		public int getSortOrder() {
			return this.sortOrder;
		}

		public boolean isActive() {
			return this.isActive;
		}
	}
}
