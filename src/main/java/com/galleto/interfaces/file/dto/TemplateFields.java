package com.galleto.interfaces.file.dto;

import java.util.ArrayList;

/**
 * The fields a template has chosen, in column order.
 */
public class TemplateFields {

	/**
	 * Starts empty; only a setter can make it null.
	 */
	private ArrayList<Field> selectedFieldList = new ArrayList<>();

	public ArrayList<Field> getSelectedFieldList() {
		return this.selectedFieldList;
	}

	public void setSelectedFieldList(ArrayList<Field> selectedFieldList) {
		this.selectedFieldList = selectedFieldList;
	}
}
