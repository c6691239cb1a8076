/*
 * Stores both range ends as Instants and converts only at the boundary. Setters take a
 * ZonedDateTime and keep just its instant; getters rebuild a ZonedDateTime through
 * Utils.getAsZonedDateTime.
 */
package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.Utils;

import java.time.Instant;
import java.time.ZonedDateTime;

/**
 * The date range an export template lists records for, both ends included, in UTC.
 */
public class ExportTemplate {

	private Instant fromTimestamp;
	private Instant throughTimestamp;

	public ZonedDateTime getFromTimestamp() {
		return Utils.getAsZonedDateTime(this.fromTimestamp);
	}

	public void setFromTimestamp(ZonedDateTime fromTimestamp) {
		// The argument's zone is dropped. A value set as 09:00 at +02:00 is kept as the instant
		// 07:00 UTC and read back as that instant.
		this.fromTimestamp = fromTimestamp != null ? fromTimestamp.toInstant() : null;
	}

	public ZonedDateTime getThroughTimestamp() {
		return Utils.getAsZonedDateTime(this.throughTimestamp);
	}

	public void setThroughTimestamp(ZonedDateTime throughTimestamp) {
		this.throughTimestamp = throughTimestamp != null ? throughTimestamp.toInstant() : null;
	}
}
