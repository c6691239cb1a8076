/*
 * Stores the signer's id and the sign-off instant with its own zone id, joined only when the time
 * is read. The signer's name is looked up by id through the employee data manager on each call.
 */
package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.DataManager.ByField;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;

import java.io.IOException;
import java.time.Instant;
import java.time.ZonedDateTime;

/**
 * An employee's sign-off on a record of time.
 */
public class SignOff extends WorkMaxDto {

	private String signedBy_id;
	private Instant signOffTimeStamp;
	private String signOffTimeZone;

	public String getSignedBy_id() {
		return this.signedBy_id;
	}

	public ZonedDateTime getSignOffTimestampAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.signOffTimeStamp, this.signOffTimeZone);
	}

	/**
	 * Null when the signer is not known.
	 */
	public String getEmployeeName() throws IOException {
		// Nothing is cached, so every call goes back to the manager and may throw IOException.
		Employee employee = EmployeeDataManager.getInstance().getDataByFieldValue(ByField.ID, this.signedBy_id);
		return employee != null ? employee.getFullName() : null;
	}
}
