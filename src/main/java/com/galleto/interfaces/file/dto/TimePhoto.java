package com.galleto.interfaces.file.dto;

/**
 * The photo taken when an employee clocked in or out.
 */
public class TimePhoto extends WorkMaxDto {

	/**
	 * The photo's address as read; nothing is fetched here.
	 */
	private String url;

	public String getUrl() {
		return this.url;
	}
}
