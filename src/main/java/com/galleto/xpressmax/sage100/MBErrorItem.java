package com.galleto.xpressmax.sage100;

/**
 * The status Sage 100 Contractor gave a request: its severity ("Info", "Warn" or "Error") and
 * message. Both are null until a response is read.
 */
public class MBErrorItem {
	private String error;
	private String message;

	/**
	 * Both fields stay null until set.
	 */
	public MBErrorItem() {}

	public MBErrorItem(String error, String message) {
		this.error = error;
		this.message = message;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}
}
