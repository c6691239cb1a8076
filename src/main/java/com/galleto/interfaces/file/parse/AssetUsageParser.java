/*
 * Reads asset usage records from the data service and gives the values of their export columns.
 * The column list is built once, using custom labels for asset, employee and location, and sorted
 * by Field's own ordering. parseField picks a record from the list held by the base class by its
 * index and maps the column's id to a value. Timestamps go through FieldFormatter with the
 * column's settings, and names and codes of linked records become empty text when the link is
 * missing.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.AssetUsage;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.format.FieldFormatter;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads asset usage from the data service and gives its export field values.
 */
public class AssetUsageParser extends DefaultParser<AssetUsage> {

    /**
     * Ids are compared as strings against Field.getId in parseField; ids "1" and "2" are written
     * as literals both here and there.
     */
    public static final String STATUS_FIELD_ID = "3";
    public static final String RECORD_TYPE_FIELD_ID = "4";
    public static final String EXTERNAL_ID_FIELD_ID = "5";
    public static final String CREATED_TIMESTAMP_FIELD_ID = "6";
    public static final String UPDATED_TIMESTAMP_FIELD_ID = "7";
    public static final String ASSET_FIELD_ID = "8";
    public static final String ASSET_CODE_FIELD_ID = "9";
    public static final String EMPLOYEE_FIELD_ID = "10";
    public static final String EMPLOYEE_CODE_FIELD_ID = "11";
    public static final String LOCATION_FIELD_ID = "12";
    public static final String LOCATION_CODE_FIELD_ID = "13";
    public static final String START_TIME_FIELD_ID = "14";
    public static final String END_TIME_FIELD_ID = "15";
    public static final String TOTAL_TIME_FIELD_ID = "16";
    public static final String TIME_ZONE_FIELD_ID = "17";

    /**
     * Built when the class is loaded, so the custom labels are read only once; later label changes
     * do not reach these column names.
     */
    private static final ArrayList<Field> exportFieldList = createExportFieldList();
    private static final Gson GSON = WorkMaxDataManager.createGson();

    public AssetUsageParser(ArrayList<AssetUsage> assetUsageList) {
        super(assetUsageList);
    }

    public static ArrayList<Field> getExportFieldList() {
        return exportFieldList;
    }

    private static ArrayList<Field> createExportFieldList() {
        String assetLabel = CustomLabelManager.getAssetLabel();
        String employeeLabel = CustomLabelManager.getEmployeeLabel();
        String locationLabel = CustomLabelManager.getLocationLabel();
        ArrayList<Field> fieldList = new ArrayList<Field>();
        fieldList.add(new Field(Entity.ASSET_USAGE, "1", "Custom", FieldType.CUSTOM));
        fieldList.add(new Field(Entity.ASSET_USAGE, "2", "ID"));
        fieldList.add(new Field(Entity.ASSET_USAGE, STATUS_FIELD_ID, "Status", FieldType.STATUS));
        fieldList.add(new Field(Entity.ASSET_USAGE, RECORD_TYPE_FIELD_ID, "Record Type", FieldType.NUMBER));
        fieldList.add(new Field(Entity.ASSET_USAGE, EXTERNAL_ID_FIELD_ID, "External ID"));
        fieldList.add(new Field(Entity.ASSET_USAGE, CREATED_TIMESTAMP_FIELD_ID, "Created Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.ASSET_USAGE, UPDATED_TIMESTAMP_FIELD_ID, "Updated Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.ASSET_USAGE, ASSET_FIELD_ID, assetLabel + " Name"));
        fieldList.add(new Field(Entity.ASSET_USAGE, ASSET_CODE_FIELD_ID, assetLabel + " Code"));
        fieldList.add(new Field(Entity.ASSET_USAGE, EMPLOYEE_FIELD_ID, employeeLabel + " Name"));
        fieldList.add(new Field(Entity.ASSET_USAGE, EMPLOYEE_CODE_FIELD_ID, employeeLabel + " Code"));
        fieldList.add(new Field(Entity.ASSET_USAGE, LOCATION_FIELD_ID, locationLabel + " Name"));
        fieldList.add(new Field(Entity.ASSET_USAGE, LOCATION_CODE_FIELD_ID, locationLabel + " Code"));
        fieldList.add(new Field(Entity.ASSET_USAGE, START_TIME_FIELD_ID, "Start Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.ASSET_USAGE, END_TIME_FIELD_ID, "End Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.ASSET_USAGE, TOTAL_TIME_FIELD_ID, "Total Time"));
        fieldList.add(new Field(Entity.ASSET_USAGE, TIME_ZONE_FIELD_ID, "Time Zone"));
        // Sorted with Field's own ordering, so the returned order need not be the order in which
        // the fields were added.
        Collections.sort(fieldList);
        return fieldList;
    }

    @Override
    public Object parseField(Field field, int recordIndex) throws IOException {
        // An index outside the list gives an empty cell.
        if (recordIndex < 0 || recordIndex >= workMaxDtoList.size()) {
            return "";
        }
        AssetUsage assetUsage = workMaxDtoList.get(recordIndex);
        Object fieldValue = "";
        switch (field.getId()) {
            case TemplateConstants.SELECT_COLUMN_FIELD_ID:
                fieldValue = Boolean.valueOf(assetUsage.isSelected());
                break;
            case "1":
                // The custom column's value also depends on the record's index and on the list
                // size, both passed to getCustomValue.
                fieldValue = getCustomValue(field, recordIndex, workMaxDtoList.size());
                break;
            case "2":
                fieldValue = assetUsage.getId();
                break;
            case STATUS_FIELD_ID:
                // The status is formatted with the column itself, unlike the simple parsers that
                // only map the code to text.
                fieldValue = getStatusValue(assetUsage, field);
                break;
            case RECORD_TYPE_FIELD_ID:
                fieldValue = assetUsage.getRecordType();
                break;
            case EXTERNAL_ID_FIELD_ID:
                fieldValue = assetUsage.getExternalId();
                break;
            case CREATED_TIMESTAMP_FIELD_ID:
                // Both timestamps and both times go through FieldFormatter, which formats them
                // using the column's settings.
                fieldValue = FieldFormatter.format(assetUsage.getCreatedTimestampAsZonedDateTime(), field);
                break;
            case UPDATED_TIMESTAMP_FIELD_ID:
                fieldValue = FieldFormatter.format(assetUsage.getUpdatedTimestampAsZonedDateTime(), field);
                break;
            // The braces give each case its own asset or location variable.
            case ASSET_FIELD_ID: {
                Asset asset = assetUsage.getAsset();
                // A usage with no linked asset gives empty text rather than failing.
                fieldValue = asset != null ? asset.getName() : "";
                break;
            }
            case ASSET_CODE_FIELD_ID: {
                Asset asset = assetUsage.getAsset();
                fieldValue = asset != null ? asset.getCode() : "";
                break;
            }
            case EMPLOYEE_FIELD_ID:
                // The employee's full name is read through Utils.getEmployeeValue, which is handed
                // the getter to apply.
                fieldValue = Utils.getEmployeeValue(assetUsage.getEmployee(), Employee::getFullName);
                break;
            case EMPLOYEE_CODE_FIELD_ID:
                // Utils.getCode is handed the employee, which may be null.
                fieldValue = Utils.getCode(assetUsage.getEmployee());
                break;
            case LOCATION_FIELD_ID: {
                Location location = assetUsage.getLocation();
                fieldValue = location != null ? location.getName() : "";
                break;
            }
            case LOCATION_CODE_FIELD_ID: {
                Location location = assetUsage.getLocation();
                fieldValue = location != null ? location.getCode() : "";
                break;
            }
            case START_TIME_FIELD_ID:
                fieldValue = FieldFormatter.format(assetUsage.getStartTimeStampAsZonedDateTime(), field);
                break;
            case END_TIME_FIELD_ID:
                fieldValue = FieldFormatter.format(assetUsage.getEndTimeStampAsZonedDateTime(), field);
                break;
            case TOTAL_TIME_FIELD_ID:
                // The total is given in seconds and turned into text by TimeRecordParser.
                fieldValue = TimeRecordParser.convertSecondsToTimeString(assetUsage.getTotalTime());
                break;
            case TIME_ZONE_FIELD_ID:
                fieldValue = assetUsage.getTimeZone();
                break;
        }
        // A null from any case is shown as empty text.
        return fieldValue != null ? fieldValue : "";
    }

    @Override
    public AssetUsage parseJsonObject(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, AssetUsage.class);
    }
}
