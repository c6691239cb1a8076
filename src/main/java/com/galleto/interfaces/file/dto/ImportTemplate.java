package com.galleto.interfaces.file.dto;

/**
 * Where an import template reads from: browse type 0 is a file, 1 a directory.
 */
public class ImportTemplate {

	private int browseType;
	/**
	 * A file path when browse type is 0, a directory path when it is 1.
	 */
	private String csvFileOrDirPath;

	public int getBrowseType() {
		return this.browseType;
	}

	public void setBrowseType(int browseType) {
		this.browseType = browseType;
	}

	public String getCsvFileOrDirPath() {
		return this.csvFileOrDirPath;
	}

	public void setCsvFileOrDirPath(String csvFileOrDirPath) {
		this.csvFileOrDirPath = csvFileOrDirPath;
	}
}
