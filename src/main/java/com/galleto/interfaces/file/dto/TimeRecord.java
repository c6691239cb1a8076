/*
 * The employee, location, task and asset getters fetch records by id through their data manager
 * singletons on every call, so they may do I/O and throw IOException; the plain id getters avoid
 * that. Timestamps are kept as instants with separate zone ids and joined only when read. The
 * record also turns itself into QBRecord and Sage100Record objects for those exports.
 */
package com.galleto.interfaces.file.dto;

import com.galleto.enums.PayType;
import com.galleto.enums.TimeTag;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.AssetDataManager;
import com.galleto.interfaces.file.datamanager.DataManager.ByField;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.interfaces.quickbooks.QBRecord;
import com.galleto.xpressmax.datamanagers.ImportManager;
import com.galleto.xpressmax.entity.TemplateProperties;
import com.galleto.xpressmax.sage100.Sage100Record;

import java.io.IOException;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;

/**
 * One record of time: who worked where on what, from the in time to the out time. A record without
 * an out time is still open. The related records are kept by id and looked up through their data
 * managers.
 */
public class TimeRecord extends WorkMaxDto {

	private String employee_id;
	private String location_id;
	private String task_id;
	private ArrayList<String> assetIds;
	private Instant inTimeStamp;
	/**
	 * Zone id used with inTimeStamp when it is read; the instant itself carries no zone.
	 */
	private String inTimeZone;
	private Instant outTimeStamp;
	private String outTimeZone;
	/** Worked seconds. */
	private long totalTime;
	/**
	 * Only ids are kept. Unlike the employee or task, no getter here turns notes, the sign-off or
	 * photos into objects.
	 */
	private ArrayList<String> noteIds;
	private String signOff_id;
	private String inPhoto_id;
	private String outPhoto_id;
	private ArrayList<TimeTag> tags;
	/**
	 * Kept as a raw number; getPayType maps it through PayType.of on each call.
	 */
	private int payType;
	/** Productivity units. */
	private double units;
	private ArrayList<String> customListOptionIds;
	private String ticketNumber;

	public String getEmployee_id() {
		return this.employee_id;
	}

	/**
	 * A fresh lookup on each call; nothing is stored on this record.
	 */
	public Employee getEmployee() throws IOException {
		return EmployeeDataManager.getInstance().getDataByFieldValue(ByField.ID, this.employee_id);
	}

	public String getLocation_id() {
		return this.location_id;
	}

	public Location getLocation() throws IOException {
		return LocationDataManager.getInstance().getDataByFieldValue(ByField.ID, this.location_id);
	}

	public String getTask_id() {
		return this.task_id;
	}

	public Task getTask() throws IOException {
		return TaskDataManager.getInstance().getDataByFieldValue(ByField.ID, this.task_id);
	}

	public ArrayList<String> getAssetIds() {
		return this.assetIds;
	}

	/**
	 * Never null; ids of unknown assets are left out.
	 */
	public ArrayList<Asset> getAssetList() throws IOException {
		if (this.assetIds == null) {
			return new ArrayList<>();
		}
		// The manager's result is copied into a new list, so a caller can change the returned list
		// without touching the manager's collection.
		return new ArrayList<>(AssetDataManager.getInstance().getDataByFieldValues(ByField.ID, this.assetIds));
	}

	/**
	 * In the record's in time zone.
	 */
	public ZonedDateTime getInTimeStampAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.inTimeStamp, this.inTimeZone);
	}

	public ZonedDateTime getOutTimeStampAsZonedDateTime() {
		// An open record has no out instant; check isClosed before relying on this value.
		return Utils.getAsZonedDateTime(this.outTimeStamp, this.outTimeZone);
	}

	public boolean isClosed() {
		// Closed depends only on an out instant being present. totalTime plays no part in this
		// check.
		return this.outTimeStamp != null;
	}

	public long getTotalTime() {
		return this.totalTime;
	}

	public ArrayList<String> getNoteIds() {
		return this.noteIds;
	}

	public String getSignOff_id() {
		return this.signOff_id;
	}

	public String getInPhoto_id() {
		return this.inPhoto_id;
	}

	public String getOutPhoto_id() {
		return this.outPhoto_id;
	}

	public ArrayList<TimeTag> getTags() {
		return this.tags;
	}

	public PayType getPayType() {
		return PayType.of(this.payType);
	}

	public double getUnits() {
		return this.units;
	}

	public ArrayList<String> getCustomListOptionIds() {
		return this.customListOptionIds;
	}

	public String getTicketNumber() {
		return this.ticketNumber;
	}

	public QBRecord toQBRecord(TemplateProperties templateProp) throws IOException {
		// Passes both this record and the template properties to the QBRecord constructor.
		return new QBRecord(this, templateProp);
	}

	public Sage100Record toSage100TimeRecord(TemplateProperties templateProp, ImportManager importManager) throws IOException {
		// Builds the Sage100Record from this record and the import manager.
		return new Sage100Record(this, importManager);
	}
}
