/*
 * Columns that records can be sorted by, shown with labels and looked up by constant name.
 */
package com.galleto.enums;

import com.galleto.xpressmax.datamanagers.CustomLabelManager;

public enum SortBy {

	/**
	 * Labels read CustomLabelManager once, when this enum class is first initialised. A label
	 * changed after that is not reflected here.
	 */
	EMPLOYEE_CODE(CustomLabelManager.getEmployeeLabel() + " Code"),
	EMPLOYEE_FIRST_NAME(CustomLabelManager.getEmployeeLabel() + " First Name"),
	EMPLOYEE_LAST_NAME(CustomLabelManager.getEmployeeLabel() + " Last Name"),
	LOCATION(CustomLabelManager.getLocationLabel()),
	TASK(CustomLabelManager.getTaskLabel()),
	PAY_TYPE("Pay Type"),
	DATE("Date"),
	ASSET(CustomLabelManager.getAssetLabel()),
	PAY_CODE("Pay Code");
	
	private String label;
	
	private SortBy(String label) {
		this.label = label;
	}

	public String toString() {return label;}
	
	/**
	 * Matches name(), not the label from toString. For example, "LOCATION" is found, but the
	 * custom location label returns null.
	 */
	public static SortBy ofName(String name) {
		if (name != null && !name.trim().isEmpty()) {
			for (SortBy sortBy : values()) {
				if (sortBy.name().equals(name)) {
					return sortBy;
				}
			}
		}
		return null;
	}
}
