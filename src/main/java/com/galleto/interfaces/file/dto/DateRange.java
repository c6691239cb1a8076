package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.Utils;

import java.time.LocalDateTime;

/**
 * A range of whole days: from the start of the from day through the end of the through day.
 */
public class DateRange {

	private final LocalDateTime from;
	private final LocalDateTime through;

	/**
	 * Both ends are widened here. For example, from 9:30 through 17:00 on the same day covers that
	 * whole day.
	 */
	public DateRange(LocalDateTime from, LocalDateTime through) {
		this.from = Utils.floorDateTime(from);
		this.through = Utils.ceilDateTime(through);
	}

	public LocalDateTime getFrom() {
		return this.from;
	}

	public LocalDateTime getThrough() {
		return this.through;
	}
}
