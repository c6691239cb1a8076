/*
 * Gives the export value of each field for a time record in the working list, chosen by field id.
 * Most values come from the record itself; notes, sign-offs, photos, approvers and time batches
 * are looked up through singleton data managers. The export field list is built once when the
 * class is initialized, with the custom labels current at that moment. The approval fields need
 * the date range given to the constructor: the first approval lookup loads the pay-period batches
 * for that range and keeps them on the parser, so each later record reuses them.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;
import com.galleto.enums.TimeTag;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.DataManager.ByField;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.NoteDataManager;
import com.galleto.interfaces.file.datamanager.SignOffDataManager;
import com.galleto.interfaces.file.datamanager.TimeBatchDataManager;
import com.galleto.interfaces.file.datamanager.TimePhotoDataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.DateRange;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.dto.TimeBatch;
import com.galleto.interfaces.file.dto.TimePhoto;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.file.format.FieldFormatter;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Reads time records from the data service and gives their export field values.
 */
public class TimeRecordParser extends DefaultParser<TimeRecord> {

    /**
     * parseField switches on these ids and createExportFieldList builds a field for each, so every
     * id must stay distinct; ids "1" and "2" are used there as bare literals.
     */
    public static final String STATUS_FIELD_ID = "3";
    public static final String RECORD_TYPE_FIELD_ID = "4";
    public static final String EXTERNAL_ID_FIELD_ID = "5";
    public static final String CREATED_TIMESTAMP_FIELD_ID = "6";
    public static final String UPDATED_TIMESTAMP_FIELD_ID = "7";
    public static final String EMPLOYEE_FIELD_ID = "8";
    public static final String EMPLOYEE_CODE_FIELD_ID = "9";
    public static final String LOCATION_FIELD_ID = "10";
    public static final String LOCATION_CODE_FIELD_ID = "11";
    public static final String TASK_FIELD_ID = "12";
    public static final String TASK_CODE_FIELD_ID = "13";
    public static final String ASSETS_FIELD_ID = "14";
    public static final String IN_TIME_FIELD_ID = "15";
    public static final String OUT_TIME_FIELD_ID = "16";
    public static final String TOTAL_TIME_FIELD_ID = "17";
    public static final String TOTAL_HOURS_FIELD_ID = "18";
    public static final String NOTES_FIELD_ID = "19";
    public static final String SIGNED_OFF_BY_FIELD_ID = "20";
    public static final String SIGN_OFF_TIME_FIELD_ID = "21";
    public static final String APPROVED_BY_FIELD_ID = "22";
    public static final String APPROVED_TIME_FIELD_ID = "23";
    public static final String IN_PHOTO_FIELD_ID = "82";
    public static final String OUT_PHOTO_FIELD_ID = "83";
    public static final String TAGS_FIELD_ID = "102";

    /**
     * getExportFieldList returns this same list to every caller, so a change made by one caller
     * shows for all.
     */
    private static final ArrayList<Field> exportFieldList = createExportFieldList();
    private static final Gson GSON = WorkMaxDataManager.createGson();

    /**
     * May be null; getTimeBatch then finds no batch.
     */
    private final DateRange dateRange;
    /** The time batches of the date range, loaded on first use. */
    private ArrayList<TimeBatch> timeBatches;

    /**
     * Without a date range the approval fields stay empty.
     */
    public TimeRecordParser(ArrayList<TimeRecord> timeRecordList, DateRange dateRange) {
        super(timeRecordList);
        this.dateRange = dateRange;
    }

    public static ArrayList<Field> getExportFieldList() {
        return exportFieldList;
    }

    private static ArrayList<Field> createExportFieldList() {
        String employeeLabel = CustomLabelManager.getEmployeeLabel();
        String locationLabel = CustomLabelManager.getLocationLabel();
        String taskLabel = CustomLabelManager.getTaskLabel();
        ArrayList<Field> fieldList = new ArrayList<Field>();
        // Fields "1" and "2" have no named constants; parseField matches them by the same
        // literals.
        fieldList.add(new Field(Entity.TIME_RECORD, "1", "Custom", FieldType.CUSTOM));
        fieldList.add(new Field(Entity.TIME_RECORD, "2", "ID"));
        fieldList.add(new Field(Entity.TIME_RECORD, STATUS_FIELD_ID, "Status", FieldType.STATUS));
        fieldList.add(new Field(Entity.TIME_RECORD, RECORD_TYPE_FIELD_ID, "Record Type", FieldType.NUMBER));
        fieldList.add(new Field(Entity.TIME_RECORD, EXTERNAL_ID_FIELD_ID, "External ID"));
        fieldList.add(new Field(Entity.TIME_RECORD, CREATED_TIMESTAMP_FIELD_ID, "Created Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.TIME_RECORD, UPDATED_TIMESTAMP_FIELD_ID, "Updated Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.TIME_RECORD, EMPLOYEE_FIELD_ID, employeeLabel + " Name"));
        fieldList.add(new Field(Entity.TIME_RECORD, EMPLOYEE_CODE_FIELD_ID, employeeLabel + " Code"));
        fieldList.add(new Field(Entity.TIME_RECORD, LOCATION_FIELD_ID, locationLabel + " Name"));
        fieldList.add(new Field(Entity.TIME_RECORD, LOCATION_CODE_FIELD_ID, locationLabel + " Code"));
        fieldList.add(new Field(Entity.TIME_RECORD, TASK_FIELD_ID, taskLabel + " Name"));
        fieldList.add(new Field(Entity.TIME_RECORD, TASK_CODE_FIELD_ID, taskLabel + " Code"));
        fieldList.add(new Field(Entity.TIME_RECORD, ASSETS_FIELD_ID, CustomLabelManager.getAssetLabel() + "s"));
        fieldList.add(new Field(Entity.TIME_RECORD, IN_TIME_FIELD_ID, "In Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.TIME_RECORD, OUT_TIME_FIELD_ID, "Out Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.TIME_RECORD, TOTAL_TIME_FIELD_ID, "Total Time"));
        fieldList.add(new Field(Entity.TIME_RECORD, TOTAL_HOURS_FIELD_ID, "Total Hours", FieldType.NUMBER));
        fieldList.add(new Field(Entity.TIME_RECORD, NOTES_FIELD_ID, "Notes"));
        fieldList.add(new Field(Entity.TIME_RECORD, SIGNED_OFF_BY_FIELD_ID, "Signed Off By"));
        fieldList.add(new Field(Entity.TIME_RECORD, SIGN_OFF_TIME_FIELD_ID, "Sign-Off Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.TIME_RECORD, APPROVED_BY_FIELD_ID, "Approved By"));
        fieldList.add(new Field(Entity.TIME_RECORD, APPROVED_TIME_FIELD_ID, "Approved Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.TIME_RECORD, IN_PHOTO_FIELD_ID, "In Photo"));
        fieldList.add(new Field(Entity.TIME_RECORD, OUT_PHOTO_FIELD_ID, "Out Photo"));
        fieldList.add(new Field(Entity.TIME_RECORD, TAGS_FIELD_ID, "Tags"));
        // Sorted by Field's own ordering, so the final order need not be the order the fields were
        // added in.
        Collections.sort(fieldList);
        return fieldList;
    }

    /**
     * Whole hours, minutes and seconds, e.g. 30600 gives "08:30:00" and 90000 gives "25:00:00".
     */
    public static String convertSecondsToTimeString(long seconds) {
        // Hours are not wrapped at 24 and may take more than two digits, e.g. 360000 gives
        // "100:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    @Override
    public Object parseField(Field field, int recordIndex) throws IOException {
        // An index outside the working list gives "" for every field.
        if (recordIndex < 0 || recordIndex >= workMaxDtoList.size()) {
            return "";
        }
        TimeRecord timeRecord = workMaxDtoList.get(recordIndex);
        // Stays "" for field ids with no case here.
        Object fieldValue = "";
        switch (field.getId()) {
            case TemplateConstants.SELECT_COLUMN_FIELD_ID:
                fieldValue = Boolean.valueOf(timeRecord.isSelected());
                break;
            case "1":
                // Parser's version ignores the index and count and gives the template's value, or
                // "" when the template sets none.
                fieldValue = getCustomValue(field, recordIndex, workMaxDtoList.size());
                break;
            case "2":
                fieldValue = timeRecord.getId();
                break;
            case STATUS_FIELD_ID:
                // Depends on the field's format: "" without one, and any status other than active,
                // deleted included, is written as the inactive value.
                fieldValue = getStatusValue(timeRecord, field);
                break;
            case RECORD_TYPE_FIELD_ID:
                fieldValue = timeRecord.getRecordType();
                break;
            case EXTERNAL_ID_FIELD_ID:
                fieldValue = timeRecord.getExternalId();
                break;
            case CREATED_TIMESTAMP_FIELD_ID:
                fieldValue = FieldFormatter.format(timeRecord.getCreatedTimestampAsZonedDateTime(), field);
                break;
            case UPDATED_TIMESTAMP_FIELD_ID:
                fieldValue = FieldFormatter.format(timeRecord.getUpdatedTimestampAsZonedDateTime(), field);
                break;
            case EMPLOYEE_FIELD_ID:
                // Employee name and code come from the employee object the record carries, not
                // from a data manager lookup.
                fieldValue = Utils.getEmployeeValue(timeRecord.getEmployee(), Employee::getFullName);
                break;
            case EMPLOYEE_CODE_FIELD_ID:
                fieldValue = Utils.getCode(timeRecord.getEmployee());
                break;
            case LOCATION_FIELD_ID: {
                Location location = timeRecord.getLocation();
                // A record without a location gives "", as do the code and the task fields below.
                fieldValue = location != null ? location.getName() : "";
                break;
            }
            case LOCATION_CODE_FIELD_ID: {
                Location location = timeRecord.getLocation();
                fieldValue = location != null ? location.getCode() : "";
                break;
            }
            case TASK_FIELD_ID: {
                Task task = timeRecord.getTask();
                fieldValue = task != null ? task.getName() : "";
                break;
            }
            case TASK_CODE_FIELD_ID: {
                Task task = timeRecord.getTask();
                fieldValue = task != null ? task.getCode() : "";
                break;
            }
            case ASSETS_FIELD_ID: {
                ArrayList<String> assetNames = new ArrayList<>();
                // Asset names are joined in list order, e.g. assets named Pump and Crane give
                // "Pump, Crane"; no assets gives "".
                for (Asset asset : timeRecord.getAssetList()) {
                    assetNames.add(asset.getName());
                }
                fieldValue = String.join(", ", assetNames);
                break;
            }
            case IN_TIME_FIELD_ID:
                fieldValue = FieldFormatter.format(timeRecord.getInTimeStampAsZonedDateTime(), field);
                break;
            case OUT_TIME_FIELD_ID:
                fieldValue = FieldFormatter.format(timeRecord.getOutTimeStampAsZonedDateTime(), field);
                break;
            case TOTAL_TIME_FIELD_ID:
                fieldValue = convertSecondsToTimeString(timeRecord.getTotalTime());
                break;
            case TOTAL_HOURS_FIELD_ID:
                // Seconds over 36 are hundredths of an hour, rounded and scaled back to hours with
                // two decimals: 30600 gives 850, so 8.5; 1000 gives 27.8, rounded to 28, so 0.28.
                fieldValue = Math.round(timeRecord.getTotalTime() / 36.0) / 100.0;
                break;
            case NOTES_FIELD_ID:
                if (timeRecord.getNoteIds() != null) {
                    // The note ids go into a set, so a repeated id is passed once; with no note
                    // ids the value stays "".
                    fieldValue = NoteDataManager.getInstance().getConsolidatedTimeNotes(new HashSet<>(timeRecord.getNoteIds()), " | ");
                }
                break;
            case SIGNED_OFF_BY_FIELD_ID:
                // Both sign-off fields resolve the record's sign-off id through
                // SignOffDataManager.
                fieldValue = SignOffDataManager.getInstance().getEmployeeName(timeRecord.getSignOff_id());
                break;
            case SIGN_OFF_TIME_FIELD_ID:
                fieldValue = FieldFormatter.format(SignOffDataManager.getInstance().getSignOffDate(timeRecord.getSignOff_id()), field);
                break;
            case APPROVED_BY_FIELD_ID: {
                // Stays "" without a date range, without an in time, or when no batch of the
                // record's employee covers the in time.
                TimeBatch timeBatch = getTimeBatch(timeRecord);
                if (timeBatch != null) {
                    // The approver is the employee whose id the batch holds, shown by full name.
                    fieldValue = Utils.getEmployeeValue(EmployeeDataManager.getInstance().getDataByFieldValue(ByField.ID, timeBatch.getApprovedById()), Employee::getFullName);
                }
                break;
            }
            case APPROVED_TIME_FIELD_ID: {
                TimeBatch timeBatch = getTimeBatch(timeRecord);
                if (timeBatch != null) {
                    fieldValue = FieldFormatter.format(timeBatch.getApprovedTimestampAsZonedDateTime(), field);
                }
                break;
            }
            case IN_PHOTO_FIELD_ID:
                // Both photo fields give the URL of the photo the record's id points to.
                fieldValue = getPhotoUrl(timeRecord.getInPhoto_id());
                break;
            case OUT_PHOTO_FIELD_ID:
                fieldValue = getPhotoUrl(timeRecord.getOutPhoto_id());
                break;
            case TAGS_FIELD_ID:
                // The icons of the tags, drawn with TimeTag's font.
                if (timeRecord.getTags() != null) {
                    // Icons are joined with no separator, one per tag in list order; an empty tag
                    // list gives "" and a null list leaves the default "".
                    StringBuilder icons = new StringBuilder();
                    for (TimeTag timeTag : timeRecord.getTags()) {
                        icons.append(timeTag.getIconUnicode());
                    }
                    fieldValue = icons.toString();
                }
                break;
        }
        // Any getter or lookup that gives null comes out as "", so callers never get null.
        return fieldValue != null ? fieldValue : "";
    }

    /**
     * A photo id matching no photo gives ""; a photo whose URL is null gives null here, which
     * parseField then turns into "".
     */
    private static String getPhotoUrl(String timePhotoId) throws IOException {
        TimePhoto timePhoto = TimePhotoDataManager.getInstance().getDataByFieldValue(ByField.ID, timePhotoId);
        return timePhoto != null ? timePhoto.getUrl() : "";
    }

    /**
     * The approved batch of the record's employee whose pay period holds the in time, among the
     * batches whose pay period overlaps the date range.
     */
    private TimeBatch getTimeBatch(TimeRecord timeRecord) throws IOException {
        ZonedDateTime inTime = timeRecord.getInTimeStampAsZonedDateTime();
        // Checked before the batches load, so a parser without a date range never loads them.
        if (dateRange == null || inTime == null) {
            return null;
        }
        // Loaded on the first record that needs a batch and reused for the rest; the range's local
        // date-times are read as UTC instants.
        if (timeBatches == null) {
            timeBatches = TimeBatchDataManager.getInstance().getPayPeriodTimeBatches(null,
                    dateRange.getFrom().toInstant(ZoneOffset.UTC), dateRange.getThrough().toInstant(ZoneOffset.UTC));
        }
        for (TimeBatch timeBatch : timeBatches) {
            // The first match in list order wins; a batch without an employee id is skipped, and a
            // record without one matches nothing.
            if (timeBatch.getEmployee_id() != null && timeBatch.getEmployee_id().equals(timeRecord.getEmployee_id())
                    && timeBatch.covers(inTime.toInstant())) {
                return timeBatch;
            }
        }
        return null;
    }

    @Override
    public TimeRecord parseJsonObject(JsonObject jsonObject) {
        // A plain Gson read; nothing is resolved here, so lookups happen only when parseField asks
        // for a field.
        return GSON.fromJson(jsonObject, TimeRecord.class);
    }
}
