package com.galleto.interfaces.file.dto;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;

import java.util.ArrayList;

/**
 * A form definition: its name and its controls, each with the form definition id that answers
 * refer to.
 */
public class Form extends WorkMaxDto implements WithName {

	private String name;
	private ArrayList<Control> controls = new ArrayList<>();
	/**
	 * Transient, so Gson never reads or writes it. It is derived from the controls on the first
	 * request.
	 */
	private transient ArrayList<Field> formFieldList;

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * One field per control, typed for export: text-like controls are TEXT. Built once, so the
	 * same Field objects come back on every call.
	 */
	public synchronized ArrayList<Field> getFormFieldList() {
		// Built under the lock, so concurrent first calls never build two lists.
		if (this.formFieldList == null) {
			this.formFieldList = new ArrayList<>();
			for (Control control : this.controls) {
				this.formFieldList.add(new Field(Entity.FORM, control.id, control.name, control.getFieldType()));
			}
		}
		return this.formFieldList;
	}

	public boolean containsField(String fieldId) {
		for (Control control : this.controls) {
			// Every control needs an id. A null fieldId simply matches nothing.
			if (control.id.equals(fieldId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return this.name;
	}

	private static class Control {

		private String id;
		private String name;
		private AnswerData.Type type;

		private FieldType getFieldType() {
			// The type must be set, since switching on a null enum throws NullPointerException.
			switch (this.type) {
				case DATE_TIME:
					return FieldType.DATE_TIME;
				case TABLE:
					return FieldType.TABLE;
				case FILE:
					return FieldType.FILE;
				case SIGNATURE:
					return FieldType.SIGNATURE;
				case EMBEDDED_IMAGE:
					return FieldType.EMBEDDED_IMAGE;
				case GPS:
					return FieldType.GPS;
				default:
					return FieldType.TEXT;
			}
		}
	}
}
