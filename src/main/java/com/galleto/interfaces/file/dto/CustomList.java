/*
 * Holds a list's priority and its options. The options field has no initializer, so the getter
 * returns null until it is populated.
 */
package com.galleto.interfaces.file.dto;

import java.util.ArrayList;

public class CustomList extends WorkMaxDto {

	private int priority;
	private ArrayList<CustomListOption> options;

	public int getPriority() {
		return this.priority;
	}

	public ArrayList<CustomListOption> getCustomListOptions() {
		return this.options;
	}
}
