package com.galleto.interfaces.file.dto;

import java.util.ArrayList;

/**
 * The answer of a table control: its columns and rows of cell text. The submission it belongs to
 * is set only while it is exported.
 */
public class FormTable {

	/**
	 * Starts empty; the list itself is handed out by getColumnList, so callers change it in place.
	 */
	private ArrayList<TableColumn> columnList = new ArrayList<>();
	private ArrayList<ArrayList<String>> rowList = new ArrayList<>();
	/**
	 * Transient, so Gson neither writes nor reads it; it stays null until set.
	 */
	private transient FormSubmission formSubmission;

	public ArrayList<TableColumn> getColumnList() {
		return this.columnList;
	}

	public ArrayList<ArrayList<String>> getRowList() {
		return this.rowList;
	}

	/**
	 * The row is added as given; its length is not checked against the column count.
	 */
	public void addRow(ArrayList<String> row) {
		this.rowList.add(row);
	}

	public FormSubmission getFormSubmission() {
		return this.formSubmission;
	}

	public void setFormSubmission(FormSubmission formSubmission) {
		this.formSubmission = formSubmission;
	}
}
