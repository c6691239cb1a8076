package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.Utils;

import java.time.Instant;
import java.time.ZonedDateTime;

/**
 * A note written by an employee on a record of time or an asset assignment.
 */
public class Note extends WorkMaxDto {

	private String author_id;
	private Instant date;
	private String content;

	public String getAuthorId() {
		return this.author_id;
	}

	public ZonedDateTime getDateAsZonedDateTime() {
		// Converted without a time zone of its own, unlike a sign-off or a record of time.
		return Utils.getAsZonedDateTime(this.date);
	}

	public String getContent() {
		return this.content;
	}
}
