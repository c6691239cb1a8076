/*
 * Records one period of asset use as ids of the asset, employee and location, start and end
 * instants, a time zone name and a total. Each record getter resolves its id through a data
 * manager singleton on every call and may throw IOException. Both timestamps are shown in the
 * record's own timeZone through Utils.getAsZonedDateTime.
 */
package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.AssetDataManager;
import com.galleto.interfaces.file.datamanager.DataManager.ByField;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;

import java.io.IOException;
import java.time.Instant;
import java.time.ZonedDateTime;

/**
 * A span of time an employee used an asset at a location.
 */
public class AssetUsage extends WorkMaxDto {

	private String asset_id;
	private String employee_id;
	private String location_id;
	private Instant startTimeStamp;
	private Instant endTimeStamp;
	private String timeZone;
	/** Seconds of use. */
	private long totalTime;

	public String getAsset_id() {
		return this.asset_id;
	}

	public Asset getAsset() throws IOException {
		return AssetDataManager.getInstance().getDataByFieldValue(ByField.ID, this.asset_id);
	}

	public String getEmployee_id() {
		return this.employee_id;
	}

	public Employee getEmployee() throws IOException {
		return EmployeeDataManager.getInstance().getDataByFieldValue(ByField.ID, this.employee_id);
	}

	public String getLocation_id() {
		return this.location_id;
	}

	public Location getLocation() throws IOException {
		return LocationDataManager.getInstance().getDataByFieldValue(ByField.ID, this.location_id);
	}

	/**
	 * Start and end share the single timeZone field, so both convert to the same zone.
	 */
	public ZonedDateTime getStartTimeStampAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.startTimeStamp, this.timeZone);
	}

	public ZonedDateTime getEndTimeStampAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.endTimeStamp, this.timeZone);
	}

	public String getTimeZone() {
		return this.timeZone;
	}

	/**
	 * Returned as stored; it is not computed here from the start and end timestamps.
	 */
	public long getTotalTime() {
		return this.totalTime;
	}
}
