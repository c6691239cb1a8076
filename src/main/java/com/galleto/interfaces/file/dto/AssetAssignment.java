/*
 * Carries one asset handover as stored ids, three instants and a time zone name. The *_id getters
 * return raw ids. The paired getters resolve those ids to Asset, Employee or Location records
 * through the data manager singletons, so they may throw IOException. The three date getters
 * combine an instant with this record's own timeZone through Utils.getAsZonedDateTime, so all
 * three are shown in the same zone. The notes list is handed out as held.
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
import java.util.ArrayList;

/**
 * The handing of an asset from one employee and location to another, with its notes embedded.
 */
public class AssetAssignment extends WorkMaxDto {

	private String asset_id;
	private String assignedBy_id;
	private String assignedFrom_id;
	private String assignedTo_id;
	private Instant assignedTimeStamp;
	private Instant dueDate;
	private Instant scheduledDate;
	private String location_id;
	private String previousLocation_id;
	private String timeZone;
	private ArrayList<Note> notes;

	public String getAsset_id() {
		return this.asset_id;
	}

	/**
	 * Calls the data manager on every invocation, looking up by the ID field, rather than keeping
	 * the resolved Asset on this object.
	 */
	public Asset getAsset() throws IOException {
		return AssetDataManager.getInstance().getDataByFieldValue(ByField.ID, this.asset_id);
	}

	public String getAssignedBy_id() {
		return this.assignedBy_id;
	}

	/**
	 * The by, from and to employees are three separate ids, and each is resolved by its own
	 * lookup.
	 */
	public Employee getAssignedBy() throws IOException {
		return EmployeeDataManager.getInstance().getDataByFieldValue(ByField.ID, this.assignedBy_id);
	}

	public String getAssignedFrom_id() {
		return this.assignedFrom_id;
	}

	public Employee getAssignedFrom() throws IOException {
		return EmployeeDataManager.getInstance().getDataByFieldValue(ByField.ID, this.assignedFrom_id);
	}

	public String getAssignedTo_id() {
		return this.assignedTo_id;
	}

	public Employee getAssignedTo() throws IOException {
		return EmployeeDataManager.getInstance().getDataByFieldValue(ByField.ID, this.assignedTo_id);
	}

	/**
	 * Uses the assignment's stored timeZone rather than a fixed zone; the same applies to the due
	 * and scheduled dates below.
	 */
	public ZonedDateTime getAssignedTimestampAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.assignedTimeStamp, this.timeZone);
	}

	public ZonedDateTime getDueDateAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.dueDate, this.timeZone);
	}

	public ZonedDateTime getScheduledDateAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.scheduledDate, this.timeZone);
	}

	public String getLocation_id() {
		return this.location_id;
	}

	public Location getLocation() throws IOException {
		return LocationDataManager.getInstance().getDataByFieldValue(ByField.ID, this.location_id);
	}

	public String getPreviousLocation_id() {
		return this.previousLocation_id;
	}

	/**
	 * Resolved exactly like location_id, so the previous and current locations come from the same
	 * data manager.
	 */
	public Location getPreviousLocation() throws IOException {
		return LocationDataManager.getInstance().getDataByFieldValue(ByField.ID, this.previousLocation_id);
	}

	public String getTimeZone() {
		return this.timeZone;
	}

	/**
	 * Returns the internal list itself, so a caller that changes it changes this assignment.
	 */
	public ArrayList<Note> getNotes() {
		return this.notes;
	}
}
