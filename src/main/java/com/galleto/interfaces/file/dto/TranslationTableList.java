package com.galleto.interfaces.file.dto;

import java.util.ArrayList;

/**
 * Every translation table, as kept in translations.json.
 */
public class TranslationTableList {

	/**
	 * Starts empty for a set of tables that has not been saved yet.
	 */
	private ArrayList<TranslationTable> translationTables = new ArrayList<>();

	public ArrayList<TranslationTable> getTranslationTables() {
		return this.translationTables;
	}
}
