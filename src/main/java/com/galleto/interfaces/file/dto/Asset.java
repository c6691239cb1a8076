/*
 * Holds an asset's code, name, barcode, model and serial. Every setter passes its value through
 * the inherited trimString before storing it, and every getter returns the stored value as is, so
 * anything read back is what trimString produced.
 */
package com.galleto.interfaces.file.dto;

/**
 * Asset record (a piece of equipment). Its text values are trimmed when set.
 */
public class Asset extends WorkMaxDto implements Importable, WithCode, WithName {

	private String code;
	private String name;
	private String barcode;
	private String model;
	private String serial;

	/**
	 * getCode and getName also serve the WithCode and WithName interfaces, so code written against
	 * those interfaces reads these same trimmed fields.
	 */
	@Override
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = trimString(code);
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = trimString(name);
	}

	public String getBarcode() {
		return this.barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = trimString(barcode);
	}

	public String getModel() {
		return this.model;
	}

	public void setModel(String model) {
		this.model = trimString(model);
	}

	public String getSerial() {
		return this.serial;
	}

	public void setSerial(String serial) {
		this.serial = trimString(serial);
	}
}
