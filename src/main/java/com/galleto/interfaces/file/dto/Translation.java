package com.galleto.interfaces.file.dto;

/**
 * One row of a translation table: the value matched (a typed value, an empty value or any value)
 * and the four codes it translates to.
 */
public class Translation {

	/**
	 * What a row matches. The label is the text shown for the type, e.g. "(Any Value)".
	 */
	public enum ValueType {
		INPUT_VALUE("Value"),
		IS_EMPTY("(Empty)"),
		ANY_VALUE("(Any Value)");

		private final String label;

		ValueType(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return this.label;
		}
	}

	private String name;
	private ValueType nameValueType;
	private String code1;
	private String code2;
	private String code3;
	private String code4;

	/**
	 * There are no setters, so an edit replaces the whole row through
	 * TranslationTable.updateTranslation.
	 */
	public Translation(String name, ValueType nameValueType, String code1, String code2, String code3, String code4) {
		this.name = name;
		this.nameValueType = nameValueType;
		this.code1 = code1;
		this.code2 = code2;
		this.code3 = code3;
		this.code4 = code4;
	}

	public String getName() {
		return this.name;
	}

	public ValueType getNameValueType() {
		return this.nameValueType;
	}

	public String getCode1() {
		return this.code1;
	}

	public String getCode2() {
		return this.code2;
	}

	public String getCode3() {
		return this.code3;
	}

	public String getCode4() {
		return this.code4;
	}
}
