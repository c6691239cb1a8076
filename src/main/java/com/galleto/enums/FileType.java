/*
 * Two file kinds, each carrying its extension with the leading dot.
 */
package com.galleto.enums;

public enum FileType {
	CSV(".csv"),
	TXT(".txt");

	private final String extension;

	FileType(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return this.extension;
	}
}
