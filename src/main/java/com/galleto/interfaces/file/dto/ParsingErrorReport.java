/*
 * Collects parsing error messages and renders them as one text block.
 */
package com.galleto.interfaces.file.dto;

import java.util.ArrayList;

public class ParsingErrorReport {

	private ArrayList<String> parsingErrorList = new ArrayList<>();

	public void addParsingError(String parsingError) {
		this.parsingErrorList.add(parsingError);
	}

	public boolean parsingErrorExists() {
		if(this.parsingErrorList.size() > 0) {
			return true;
		}
		return false;
	}

	public String listParsingError() {
		String errorList = "";
		for(String parsingError : this.parsingErrorList) {
			// Errors "a" and "b" give "\t- a\n\t- b\n"; no errors give "".
			errorList = errorList + "\t- " + parsingError + "\n";
		}
		return errorList;
	}

}
