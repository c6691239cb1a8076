package com.galleto.interfaces.file.dto;

import com.galleto.enums.FileType;
import com.galleto.interfaces.TemplateConstants;

/**
 * The file layout of a template: delimiter, line ending, escape character (each one of
 * TemplateConstants' choice strings) and whether the file has a header row; for an export also
 * where the files go and how form submissions, their tables and child forms are laid out.
 */
public class ExportSettings {

	/**
	 * By default: comma delimiter, CRLF line ending, double-quote escape and a header row.
	 */
	private String delimiter = TemplateConstants.DELIMITER_COMMA_STRING;
	/**
	 * Read only when the delimiter is DELIMITER_OTHER_STRING. A null value there gives no
	 * delimiter at all.
	 */
	private String otherDelimiter = "";
	private String lineEnding = TemplateConstants.CARRIAGE_RETURN_LINE_FEED_STRING;
	private String escapeCharacterType = TemplateConstants.ESCAPE_CHARACTER_DOUBLE_QUOTE_STRING;
	private boolean includeHeader = true;
	/**
	 * A relative path, so it is resolved against the working directory of the process.
	 */
	private String exportPath = "./Exports";
	private String fileName = "export";
	private FileType fileType = FileType.CSV;
	private boolean includeFormAssociationAndTimestamp = true;
	/**
	 * False by default, so each submission gets its own folder and file.
	 */
	private boolean appendFormData;
	private boolean includeChildForm = true;
	private boolean includeTableHeader = true;
	/**
	 * False by default, so table answers go into files of their own.
	 */
	private boolean includeTableDataWithForm;
	private boolean appendTableData;
	private boolean appendFormAssociationsToTableData;

	public String getDelimiter() {
		return this.delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getOtherDelimiter() {
		return this.otherDelimiter;
	}

	public void setOtherDelimiter(String otherDelimiter) {
		this.otherDelimiter = otherDelimiter;
	}

	public String getLineEnding() {
		return this.lineEnding;
	}

	public void setLineEnding(String lineEnding) {
		this.lineEnding = lineEnding;
	}

	public String getEscapeCharacterType() {
		return this.escapeCharacterType;
	}

	public void setEscapeCharacterType(String escapeCharacterType) {
		this.escapeCharacterType = escapeCharacterType;
	}

	public boolean isIncludeHeader() {
		return this.includeHeader;
	}

	public void setIncludeHeader(boolean includeHeader) {
		this.includeHeader = includeHeader;
	}

	public String getExportPath() {
		return this.exportPath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public FileType getFileType() {
		return this.fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	/**
	 * Each submission row starts with its timestamps, form, description and associated records.
	 */
	public boolean isIncludeFormAssociationAndTimestamp() {
		return this.includeFormAssociationAndTimestamp;
	}

	public void setIncludeFormAssociationAndTimestamp(boolean includeFormAssociationAndTimestamp) {
		this.includeFormAssociationAndTimestamp = includeFormAssociationAndTimestamp;
	}

	/**
	 * All submissions go into one file instead of one folder and file each.
	 */
	public boolean isAppendFormData() {
		return this.appendFormData;
	}

	public void setAppendFormData(boolean appendFormData) {
		this.appendFormData = appendFormData;
	}

	public boolean isIncludeChildForm() {
		return this.includeChildForm;
	}

	public void setIncludeChildForm(boolean includeChildForm) {
		this.includeChildForm = includeChildForm;
	}

	public boolean isIncludeTableHeader() {
		return this.includeTableHeader;
	}

	public void setIncludeTableHeader(boolean includeTableHeader) {
		this.includeTableHeader = includeTableHeader;
	}

	/**
	 * Table answers are written below the form rows instead of into their own files.
	 */
	public boolean isIncludeTableDataWithForm() {
		return this.includeTableDataWithForm;
	}

	public void setIncludeTableDataWithForm(boolean includeTableDataWithForm) {
		this.includeTableDataWithForm = includeTableDataWithForm;
	}

	/**
	 * The rows of one table field from all submissions are gathered into one table.
	 */
	public boolean isAppendTableData() {
		return this.appendTableData;
	}

	public void setAppendTableData(boolean appendTableData) {
		this.appendTableData = appendTableData;
	}

	public boolean isAppendFormAssociationsToTableData() {
		return this.appendFormAssociationsToTableData;
	}

	public void setAppendFormAssociationsToTableData(boolean appendFormAssociationsToTableData) {
		this.appendFormAssociationsToTableData = appendFormAssociationsToTableData;
	}

	/**
	 * The delimiter as text: "," "\t" "|", the other delimiter, or "" for none.
	 */
	public String getDelimiterCharacter() {
		// String.valueOf turns a null setting into "null", which falls through to the comma
		// instead of making the switch throw. Any text that is not recognised also gives a comma.
		switch (String.valueOf(this.delimiter)) {
			case TemplateConstants.DELIMITER_TAB_STRING:
				return "\t";
			case TemplateConstants.DELIMITER_PIPE_STRING:
				return "|";
			case TemplateConstants.DELIMITER_OTHER_STRING:
				return this.otherDelimiter != null ? this.otherDelimiter : "";
			case TemplateConstants.DELIMITER_NONE_STRING:
				return "";
			default:
				return ",";
		}
	}

	/**
	 * The line ending as text. A setting that is null or not recognised gives "\r\n", the same as
	 * the default field.
	 */
	public String getLineEndingCharacters() {
		switch (String.valueOf(this.lineEnding)) {
			case TemplateConstants.CARRIAGE_RETURN_STRING:
				return "\r";
			case TemplateConstants.LINE_FEED_STRING:
				return "\n";
			case TemplateConstants.LINE_FEED_CARRIAGE_RETURN_STRING:
				// LF before CR, the reverse of the default order.
				return "\n\r";
			case TemplateConstants.NO_LINE_ENDING_STRING:
				return "";
			default:
				return "\r\n";
		}
	}

	/**
	 * The escape character as text: a double quote, a single quote or "" for none.
	 */
	public String getEscapeCharacter() {
		// String.valueOf keeps a null setting from throwing. Null or unrecognised text falls back
		// to the double quote.
		switch (String.valueOf(this.escapeCharacterType)) {
			case TemplateConstants.ESCAPE_CHARACTER_SINGLE_QUOTE_STRING:
				return "'";
			case TemplateConstants.ESCAPE_CHARACTER_NO_STRING:
				return "";
			default:
				return "\"";
		}
	}
}
