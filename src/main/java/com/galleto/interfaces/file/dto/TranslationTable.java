/*
 * A named, ordered list of Translation rows that callers edit by position. toString gives the
 * table name.
 */
package com.galleto.interfaces.file.dto;

import java.util.ArrayList;

public class TranslationTable {

	private String name;
	private ArrayList<Translation> translationList = new ArrayList<>();

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Translation> getTranslationList() {
		return this.translationList;
	}

	public void addTranslation(Translation translation) {
		this.translationList.add(translation);
	}

	/**
	 * The index must be in range or ArrayList throws. Rows after it move up one place.
	 */
	public void deleteTranslation(int index) {
		this.translationList.remove(index);
	}

	/**
	 * Replaces the row in place, so the order of the other rows does not change.
	 */
	public void updateTranslation(int index, Translation translation) {
		this.translationList.set(index, translation);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
