package com.galleto.interfaces.quickbooks;

/**
 * The status QuickBooks gave a request: its severity ("Info", "Warn" or "Error") and message.
 */
public class QBErrorItem {
	/**
	 * "Error" also when QBXmlParser could not read a status from the response.
	 */
	private String error;
	private String message;

	public QBErrorItem(String error, String message) {
		this.error = error;
		this.message = message;
	}

	public String getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}
}
