/*
 * Converts one time record into the fields a Sage 100 Contractor daily payroll entry needs; they
 * are worked out in the constructor and then read through getters. It draws on several lookups:
 * the location data for the parent job, the ImportManager for the employee's Sage pay rates and
 * codes, the custom list data for special pay amounts, and the note data for the notes text.
 * Setters let callers change the start date, phase, pay group and payroll item afterwards, and
 * processed is a flag callers set.
 */
package com.galleto.xpressmax.sage100;

import com.galleto.enums.PayType;
import com.galleto.enums.Sage100PayType;
import com.galleto.interfaces.file.datamanager.CustomListDataManager;
import com.galleto.interfaces.file.datamanager.DataManager.ByField;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.datamanager.NoteDataManager;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.CustomListOption;
import com.galleto.interfaces.file.dto.Department;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.timesuite.datamanagers.CustomListOptionManager;
import com.galleto.timesuite.entity.LiveLocationTask;
import com.galleto.timesuite.utils.TimeSuiteUtils;
import com.galleto.xpressmax.datamanagers.ImportManager;
import com.galleto.xpressmax.prefs.XPressPrefs;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A time record as Sage 100 Contractor daily payroll takes it. The employee code is the Sage
 * employee number, whose pay rates, workers' comp, pay group and local tax district come from the
 * Sage company. A location's code is its job number, or, under a parent job, its phase number; a
 * work order keeps its own number and names its parent's job. The task code is the cost code, and
 * a task whose code is the setting mbPerDiemCostCode makes a per diem record of the units.
 */
public class Sage100Record {
	/**
	 * Used only for displayStartTime: month first, on a twelve-hour clock with an AM/PM marker.
	 */
	private static final DateTimeFormatter DISPLAY_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a");

	private String timeRecordUUId;
	private Employee empItem;
	private String empObjectId;
	private String employeeName;
	private String displayStartTime;
	private String startDate;
	private String duration;
	private String units;
	private Location jobItem;
	/**
	 * Stays empty, not null, for a record with no location, and is passed that way into taskItem.
	 */
	private String jobObjectId = "";
	private String phaseId;
	private boolean workOrder;
	private String woJobId;
	private boolean certified;
	private String departmentRef;
	private LiveLocationTask taskItem;
	private boolean perDiem;
	private boolean equipment;
	private boolean mechanic;
	/**
	 * Empty unless the record has at least one asset.
	 */
	private String equipmentObjectId = "";
	private String regularPayAmount;
	private String overtimePayAmount;
	private String premiumPayAmount;
	/**
	 * These stay empty when the record has no custom list 1 option.
	 */
	private String specialRegularPayAmount = "";
	private String specialOvertimePayAmount = "";
	private String specialPremiumPayAmount = "";
	private String perDiemRate;
	private String workersComp;
	private String payGroup;
	private String localTaxDistrict;
	private boolean empCertifiedExempt;
	private Sage100PayType payType;
	private String payrollItem;
	private String customListStr;
	private String ticketNum;
	private String notes;
	private boolean processed;

	public Sage100Record(TimeRecord timeRecord, ImportManager importManager) throws IOException {
		timeRecordUUId = timeRecord.getId();
		empItem = timeRecord.getEmployee();
		empObjectId = timeRecord.getEmployee_id();
		employeeName = (empItem != null ? empItem.getFullName() : "");
		displayStartTime = timeRecord.getInTimeStampAsZonedDateTime().format(DISPLAY_FORMAT);

		Task task = timeRecord.getTask();
		String costCode = (task != null ? task.getCode() : null);
		// The setting is null when unset, so equals is false and no record is per diem; the task
		// code must match the setting exactly, case included.
		perDiem = (costCode != null && costCode.equals(XPressPrefs.getInstance().mbPerDiemCostCode()));
		units = String.valueOf(timeRecord.getUnits());
		// A per diem record reports its units as its duration; any other record divides total time
		// by 3600, so 5400 becomes 1.5 hours before rounding.
		duration = (perDiem ? units : String.valueOf(TimeSuiteUtils.roundDouble(timeRecord.getTotalTime() / 3600.0)));

		jobItem = timeRecord.getLocation();
		if (jobItem != null) {
			// The parent is looked up by id; a location whose parent id finds nothing gives null.
			Location parent = LocationDataManager.getInstance().getDataByFieldValue(ByField.ID, jobItem.getParent_id());
			workOrder = jobItem.isWorkOrder();
			certified = jobItem.isCertifiedBool();
			// Three cases: a work order keeps its own code as the job and puts its parent's code
			// in woJobId; a location with no parent is its own job; a child location becomes a
			// phase, with its own code as the phase and its parent's code as the job.
			if (workOrder || parent == null) {
				jobObjectId = jobItem.getCode();
				woJobId = (parent != null ? parent.getCode() : null);
			} else {
				jobObjectId = parent.getCode();
				phaseId = jobItem.getCode();
			}
			Department department = jobItem.getDepartment();
			departmentRef = (department != null ? department.getName() : null);
		}
		// Built after the location branch so that it gets the job and phase just worked out; with
		// no location, the job is empty and the phase null.
		taskItem = new LiveLocationTask(jobObjectId, phaseId, costCode, task != null ? task.getName() : null);

		ArrayList<Asset> assets = timeRecord.getAssetList();
		equipment = !assets.isEmpty();
		if (equipment) {
			// Only the first asset's code is kept.
			equipmentObjectId = assets.get(0).getCode();
		}
		// with no job, the equipment worked on is the one repaired
		mechanic = (jobItem == null && equipment);

		// The Sage row is found by the employee's code, not by employee_id; without a match, every
		// rate and code below stays null and the exemption stays false.
		HashMap<String, String> mbEmployee = (empItem != null ? importManager.getEmployee(empItem.getCode()) : null);
		if (mbEmployee != null) {
			regularPayAmount = mbEmployee.get("payrt1");
			overtimePayAmount = mbEmployee.get("payrt2");
			premiumPayAmount = mbEmployee.get("payrt3");
			perDiemRate = mbEmployee.get("prdiem");
			workersComp = mbEmployee.get("wrkcmp");
			payGroup = mbEmployee.get("paygrp");
			localTaxDistrict = mbEmployee.get("lcltax");
			// Only the exact text 1 means exempt; null or any other value is false.
			empCertifiedExempt = "1".equals(mbEmployee.get("crtexm"));
		}

		// Per diem overrides the record's own pay type; payrollItem is then the chosen type's
		// number as text.
		payType = (perDiem ? Sage100PayType.PERDIEM : toSage100PayType(timeRecord.getPayType()));
		payrollItem = String.valueOf(payType.getIntValue());
		// The option id found here then keys the lookup of its special pay amounts.
		customListStr = CustomListOptionManager.getInstance().findCustomListOptionId(timeRecord.getCustomListOptionIds(), 1);
		CustomListOption customListOption = CustomListDataManager.getInstance().getCustomListOption(customListStr);
		if (customListOption != null) {
			specialRegularPayAmount = String.valueOf(customListOption.getRegularPayAmount());
			specialOvertimePayAmount = String.valueOf(customListOption.getOvertimePayAmount());
			specialPremiumPayAmount = String.valueOf(customListOption.getPremiumPayAmount());
		}
		ticketNum = timeRecord.getTicketNumber();
		// Note ids are copied into a set when present and passed as null otherwise; the notes are
		// joined with a space.
		notes = NoteDataManager.getInstance().getConsolidatedTimeNotes(timeRecord.getNoteIds() != null ? new HashSet<>(timeRecord.getNoteIds()) : null, " ");
	}

	private static Sage100PayType toSage100PayType(PayType payType) {
		// A missing pay type counts as regular, as does any type not listed below.
		if (payType == null) {
			return Sage100PayType.REGULAR;
		}
		switch (payType) {
		case OVERTIME1:
			return Sage100PayType.OVERTIME;
		case OVERTIME2:
			// Second-tier overtime maps to the pay rate multiplier type, not to Sage's overtime.
			return Sage100PayType.PAY_RATE_MULTIPLIER;
		case HOLIDAY:
			return Sage100PayType.HOLIDAY;
		case SICK:
			return Sage100PayType.SICK;
		case VACATION:
			return Sage100PayType.VACATION;
		default:
			return Sage100PayType.REGULAR;
		}
	}

	public String getTimeRecordUUId() { return timeRecordUUId; }

	public Employee getEmpItem() { return empItem; }

	public String getEmpObjectId() { return empObjectId; }

	public String getEmployeeName() { return employeeName; }

	public String getDisplayStartTime() { return displayStartTime; }

	/**
	 * Null until setStartDate is called; the constructor does not set it.
	 */
	public String getStartDate() { return startDate; }

	public void setStartDate(String startDate) { this.startDate = startDate; }

	/** Hours, or for a per diem record its units. */
	public String getDuration() { return duration; }

	public String getUnits() { return units; }

	public Location getJobItem() { return jobItem; }

	public String getJobObjectId() { return jobObjectId; }

	public String getPhaseId() { return phaseId; }

	public void setPhaseId(String phaseId) { this.phaseId = phaseId; }

	/**
	 * True only for a location under a parent when the location is not a work order, or after
	 * setPhaseId gives a value.
	 */
	public boolean isPhase() { return phaseId != null; }

	public boolean isWorkOrder() { return workOrder; }

	public String getWoJobId() { return woJobId; }

	public boolean isCertified() { return certified; }

	/** The department name. */
	public String getDepartmentRef() { return departmentRef; }

	public LiveLocationTask getTaskItem() { return taskItem; }

	public boolean isPerDiem() { return perDiem; }

	public boolean isPerDiemRecord() { return perDiem; }

	public boolean isEquipment() { return equipment; }

	public boolean isMechanic() { return mechanic; }

	public String getEquipmentObjectId() { return equipmentObjectId; }

	public String getRegularPayAmount() { return regularPayAmount; }

	public String getOvertimePayAmount() { return overtimePayAmount; }

	public String getPremiumPayAmount() { return premiumPayAmount; }

	/** The amounts of the custom list option; "" without one, and "0.0" when it has none, so the rate applies. */
	public String getSpecialRegularPayAmount() { return specialRegularPayAmount; }

	public String getSpecialOvertimePayAmount() { return specialOvertimePayAmount; }

	public String getSpecialPremiumPayAmount() { return specialPremiumPayAmount; }

	public String getPerDiemRate() { return perDiemRate; }

	public String getWorkersComp() { return workersComp; }

	public String getPayGroup() { return payGroup; }

	public void setPayGroup(String payGroup) { this.payGroup = payGroup; }

	public String getLocalTaxDistrict() { return localTaxDistrict; }

	public boolean isEmpCertifiedExempt() { return empCertifiedExempt; }

	public Sage100PayType getPayType() { return payType; }

	/** "1" regular, "2" overtime, "3" premium, as the pay type's number. */
	public String getPayrollItem() { return payrollItem; }

	public void setPayrollItem(String payrollItem) { this.payrollItem = payrollItem; }

	/** The id of the record's option of custom list 1. */
	public String getCustomListStr() { return customListStr; }

	public boolean isCustomList() { return customListStr != null; }

	public String getTicketNum() { return ticketNum; }

	public String getNotes() { return notes; }

	public boolean isProcessed() { return processed; }

	public void setProcessed(boolean processed) { this.processed = processed; }
}
