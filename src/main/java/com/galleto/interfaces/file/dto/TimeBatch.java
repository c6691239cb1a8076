package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.Utils;

import java.time.Instant;
import java.time.ZonedDateTime;

/**
 * The approval of an employee's time for one pay period.
 */
public class TimeBatch extends WorkMaxDto {

	private String employee_id;
	private String approvedBy_id;
	private Instant approvedTimeStamp;
	private String payPeriod_id;
	/**
	 * When either end is null, covers is false for every instant.
	 */
	private Instant payPeriodStartDate;
	private Instant payPeriodEndDate;

	public String getEmployee_id() {
		return this.employee_id;
	}

	public String getApprovedById() {
		return this.approvedBy_id;
	}

	public ZonedDateTime getApprovedTimestampAsZonedDateTime() {
		// Converted without a time zone of its own, unlike the in and out times of a record.
		return Utils.getAsZonedDateTime(this.approvedTimeStamp);
	}

	public String getPayPeriodId() {
		return this.payPeriod_id;
	}

	/**
	 * True when the instant lies in the batch's pay period, both ends included.
	 */
	public boolean covers(Instant instant) {
		// With the end at 23:59:59, exactly 23:59:59 is covered and one second later is not.
		return instant != null && this.payPeriodStartDate != null && this.payPeriodEndDate != null
				&& !instant.isBefore(this.payPeriodStartDate) && !instant.isAfter(this.payPeriodEndDate);
	}
}
