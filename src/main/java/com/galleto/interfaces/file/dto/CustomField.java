package com.galleto.interfaces.file.dto;

/**
 * The value a record holds for one custom field, named after the field of its custom field set.
 */
public class CustomField {

	private String name;
	private String value;

	/**
	 * The name is fixed once made. Only the value can change later.
	 */
	public CustomField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
