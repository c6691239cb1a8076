/*
 * Holds a submission's form id, its description, and the ids of the employee, location, device,
 * task and asset it was made for. It also holds two timestamps and the ids of its child
 * submissions. Each record getter resolves its id through the matching data manager singleton on
 * every call. getForm alone catches the IOException, prints it and returns null; the others pass
 * it on. Answers are kept outside the stored fields and are supplied through setAnswerDataList.
 * The nested DateTime wraps a date answer and renders it through FieldFormatter.
 */
package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.AssetDataManager;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.DeviceDataManager;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.FormDataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.interfaces.file.format.FieldFormatter;

import java.io.IOException;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;

/**
 * A filled-in form: its answers, the records it was made for, and the ids of the child form
 * submissions made from it. Drafted is when it was started, edited when it was last submitted.
 */
public class FormSubmission extends WorkMaxDto {

	private String form_id;
	private String description;
	private String employee_id;
	private String location_id;
	private String device_id;
	private String task_id;
	private String asset_id;
	private Instant draftedTimestamp;
	private Instant editedTimestamp;
	private ArrayList<String> subformSubmissionIds;
	/**
	 * Being transient, this field is skipped by Java serialization and by Gson's default settings.
	 * It starts as an empty list and is filled by setAnswerDataList.
	 */
	private transient ArrayList<AnswerData> answerDataList = new ArrayList<>();

	public String getForm_id() {
		return this.form_id;
	}

	/**
	 * Null when the form cannot be loaded.
	 */
	public Form getForm() {
		// Load failures are printed and turned into null here, so callers must check for null
		// rather than catch IOException.
		try {
			return FormDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.form_id);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getDescription() {
		return this.description;
	}

	public String getEmployee_id() {
		return this.employee_id;
	}

	public Employee getEmployee() throws IOException {
		return EmployeeDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.employee_id);
	}

	public String getLocation_id() {
		return this.location_id;
	}

	public Location getLocation() throws IOException {
		return LocationDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.location_id);
	}

	public String getDevice_id() {
		return this.device_id;
	}

	public Device getDevice() throws IOException {
		return DeviceDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.device_id);
	}

	public String getTask_id() {
		return this.task_id;
	}

	public Task getTask() throws IOException {
		return TaskDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.task_id);
	}

	public String getAsset_id() {
		return this.asset_id;
	}

	public Asset getAsset() throws IOException {
		return AssetDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.asset_id);
	}

	public Instant getDraftedTimestamp() {
		return this.draftedTimestamp;
	}

	/**
	 * Uses the one-argument Utils conversion, since a submission stores no time zone of its own.
	 */
	public ZonedDateTime getDraftedTimestampAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.draftedTimestamp);
	}

	public Instant getEditedTimestamp() {
		return this.editedTimestamp;
	}

	public ZonedDateTime getEditedTimestampAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.editedTimestamp);
	}

	/**
	 * Returns the stored list itself, which is null when no child ids were loaded.
	 */
	public ArrayList<String> getAllSubformSubmissionIds() {
		return this.subformSubmissionIds;
	}

	public ArrayList<AnswerData> getAnswerDataList() {
		return this.answerDataList;
	}

	/**
	 * Replaces the list reference; passing null makes getAnswerDataList return null.
	 */
	public void setAnswerDataList(ArrayList<AnswerData> answerDataList) {
		this.answerDataList = answerDataList;
	}

	/**
	 * The answer of a date and time control, in UTC.
	 */
	public static class DateTime {

		/**
		 * Held as given; no zone conversion happens in this class.
		 */
		private final ZonedDateTime dateTime;

		public DateTime(ZonedDateTime dateTime) {
			this.dateTime = dateTime;
		}

		/**
		 * Passes the column's Field to FieldFormatter, which can use the format the template keeps
		 * in that field's properties.
		 */
		public String format(Field field) {
			return FieldFormatter.format(this.dateTime, field);
		}

		@Override
		public String toString() {
			// Used when no Field is at hand: renders with FieldFormatter's medium-style formatter.
			return FieldFormatter.MEDIUM_STYLED_FORMATTER.format(this.dateTime);
		}
	}
}
