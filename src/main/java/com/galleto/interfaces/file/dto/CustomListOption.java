/*
 * A read-only option of a custom list, made of a code, a display value and three pay amounts. The
 * amounts are primitive doubles, so an option whose amounts were never filled in reports 0.0, not
 * null.
 */
package com.galleto.interfaces.file.dto;

public class CustomListOption extends WorkMaxDto {

	private String code;
	private String value;
	private double regularPayAmount;
	private double overtimePayAmount;
	private double premiumPayAmount;

	public String getCode() {
		return this.code;
	}

	public String getValue() {
		return this.value;
	}

	public double getRegularPayAmount() {
		return this.regularPayAmount;
	}

	public double getOvertimePayAmount() {
		return this.overtimePayAmount;
	}

	public double getPremiumPayAmount() {
		return this.premiumPayAmount;
	}
}
