/*
 * Fills all fields but startDate in the constructor from a TimeRecord: names from its employee and
 * location, the task's QuickBooks name from QBTranslationsDataManager, a class code through
 * CustomListOptionManager, the payroll item from the template properties and the consolidated
 * notes. Afterwards only startDate can change, through its setter.
 */
package com.galleto.interfaces.quickbooks;

import com.galleto.interfaces.file.datamanager.NoteDataManager;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.quickbooks.datamanagers.QBTranslationsDataManager;
import com.galleto.timesuite.datamanagers.CustomListOptionManager;
import com.galleto.xpressmax.entity.TemplateProperties;
import com.galleto.xpressmax.prefs.XPressPrefs;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;

/**
 * A time record as QuickBooks time tracking takes it: employee, customer job and service item by
 * their QuickBooks names, and the duration as "PT8H30M".
 */
public class QBRecord {
	/**
	 * Twelve-hour clock with an AM/PM marker, month first.
	 */
	private static final DateTimeFormatter DISPLAY_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a");

	private String timeRecordUUId;
	private String employeeName;
	private String displayStartTime;
	private String duration;
	/**
	 * Not set by the constructor; stays null until setStartDate is called.
	 */
	private String startDate;
	private String jobName;
	private String taskName;
	private String customListCode;
	private String payrollItem;
	private String note;

	/**
	 * The class custom list is the one the setting qbClassCustomList gives the priority of.
	 */
	public QBRecord(TimeRecord timeRecord, TemplateProperties templateProp) throws IOException {
		timeRecordUUId = timeRecord.getId();
		Employee employee = timeRecord.getEmployee();
		// A record without an employee gets an empty name, not null.
		employeeName = (employee != null ? employee.getFullName() : "");
		displayStartTime = timeRecord.getInTimeStampAsZonedDateTime().format(DISPLAY_FORMAT);
		long minutes = timeRecord.getTotalTime() / 60;
		// getTotalTime is divided by 60 twice, so it is read as seconds: 30600 gives 510 minutes,
		// then "PT8H30M". Leftover seconds are dropped.
		duration = "PT" + (minutes / 60) + "H" + (minutes % 60) + "M";
		Location location = timeRecord.getLocation();
		jobName = (location != null ? location.getFullName() : "");
		// Null unless loadTaskLookup has put this task id in the lookup.
		taskName = QBTranslationsDataManager.getInstance().getTaskName(timeRecord.getTask_id());
		String classCustomList = XPressPrefs.getInstance().qbClassCustomList();
		if (classCustomList != null) {
			CustomListOptionManager customListOptionManager = CustomListOptionManager.getInstance();
			// Left null when the setting is unset; otherwise the setting must parse as an int, or
			// NumberFormatException leaves the constructor.
			customListCode = customListOptionManager.findCustomListOptionCodeByUUId(customListOptionManager.findCustomListOptionId(timeRecord.getCustomListOptionIds(), Integer.parseInt(classCustomList)));
		}
		payrollItem = templateProp.getPayrollItem(timeRecord.getPayType());
		// Note ids are put in a set, so duplicates are dropped, and the notes are joined with one
		// space.
		note = NoteDataManager.getInstance().getConsolidatedTimeNotes(timeRecord.getNoteIds() != null ? new HashSet<>(timeRecord.getNoteIds()) : null, " ");
	}

	public String getTimeRecordUUId() {
		return timeRecordUUId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getDisplayStartTime() {
		return displayStartTime;
	}

	public String getDuration() {
		return duration;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getJobName() {
		return jobName;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getCustomListCode() {
		return customListCode;
	}

	public String getPayrollItem() {
		return payrollItem;
	}

	public String getNote() {
		return note;
	}
}
