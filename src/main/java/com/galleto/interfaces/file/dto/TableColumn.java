/*
 * A column of a FormTable answer, carrying only its name.
 */
package com.galleto.interfaces.file.dto;

public class TableColumn {

	private String name;

	public String getName() {
		return this.name;
	}
}
