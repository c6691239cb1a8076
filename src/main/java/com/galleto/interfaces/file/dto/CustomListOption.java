package com.galleto.interfaces.file.dto;

public class CustomListOption extends WorkMaxDto {

	private String code;
	private String value;

	public String getCode() {
		return this.code;
	}

	public String getValue() {
		return this.value;
	}
}
