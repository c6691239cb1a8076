/*
 * Turns data service JSON into Device records with one shared Gson. It also gives export cell
 * values for the devices in the list held by the parent parser. The export columns are a fixed
 * static list of eight fields, sorted once when the class loads. parseField picks a device by
 * index and maps each column id to a getter, a formatter or the inherited custom value lookup,
 * while import and JSON output stay unsupported.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Device;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.format.FieldFormatter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads devices from the data service and gives their export field values.
 */
public class DeviceParser extends DefaultParser<Device> {

    /**
     * createExportFieldList and the switch in parseField both use these ids, and ids "1" and "2"
     * appear as literals in both places, so any id change must be made in both.
     */
    public static final String STATUS_FIELD_ID = "3";
    public static final String RECORD_TYPE_FIELD_ID = "4";
    public static final String EXTERNAL_ID_FIELD_ID = "5";
    public static final String CREATED_TIMESTAMP_FIELD_ID = "6";
    public static final String UPDATED_TIMESTAMP_FIELD_ID = "7";
    public static final String NAME_FIELD_ID = "8";

    /**
     * Built once when the class loads and sorted by Field's natural order, so the order of the add
     * calls does not set the column order.
     */
    private static final ArrayList<Field> exportFieldList = createExportFieldList();
    private static final Gson GSON = WorkMaxDataManager.createGson();

    public DeviceParser(ArrayList<Device> deviceList) {
        super(deviceList);
    }

    /**
     * Returns the same static list on every call, so a caller that changes it changes it for every
     * later caller.
     */
    public static ArrayList<Field> getExportFieldList() {
        return exportFieldList;
    }

    private static ArrayList<Field> createExportFieldList() {
        ArrayList<Field> fieldList = new ArrayList<Field>();
        fieldList.add(new Field(Entity.DEVICE, "1", "Custom", FieldType.CUSTOM));
        fieldList.add(new Field(Entity.DEVICE, "2", "ID"));
        fieldList.add(new Field(Entity.DEVICE, STATUS_FIELD_ID, "Status", FieldType.STATUS));
        fieldList.add(new Field(Entity.DEVICE, RECORD_TYPE_FIELD_ID, "Record Type", FieldType.NUMBER));
        fieldList.add(new Field(Entity.DEVICE, EXTERNAL_ID_FIELD_ID, "External ID"));
        fieldList.add(new Field(Entity.DEVICE, CREATED_TIMESTAMP_FIELD_ID, "Created Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.DEVICE, UPDATED_TIMESTAMP_FIELD_ID, "Updated Time", FieldType.DATE_TIME));
        fieldList.add(new Field(Entity.DEVICE, NAME_FIELD_ID, "Name"));
        Collections.sort(fieldList);
        return fieldList;
    }

    @Override
    public Object parseField(Field field, int recordIndex) {
        // An index outside the list gives an empty cell instead of an exception.
        if (recordIndex < 0 || recordIndex >= workMaxDtoList.size()) {
            return "";
        }
        Device device = workMaxDtoList.get(recordIndex);
        Object fieldValue = "";
        switch (field.getId()) {
            case TemplateConstants.SELECT_COLUMN_FIELD_ID:
                fieldValue = Boolean.valueOf(device.isSelected());
                break;
            case "1":
                // Custom values come from the inherited getCustomValue, which receives the row
                // index and the list size.
                fieldValue = getCustomValue(field, recordIndex, workMaxDtoList.size());
                break;
            case "2":
                fieldValue = device.getId();
                break;
            case STATUS_FIELD_ID:
                fieldValue = getStatusValue(device, field);
                break;
            case RECORD_TYPE_FIELD_ID:
                fieldValue = device.getRecordType();
                break;
            case EXTERNAL_ID_FIELD_ID:
                fieldValue = device.getExternalId();
                break;
            case CREATED_TIMESTAMP_FIELD_ID:
                // FieldFormatter renders the timestamp according to the field, whose type here is
                // DATE_TIME.
                fieldValue = FieldFormatter.format(device.getCreatedTimestampAsZonedDateTime(), field);
                break;
            case UPDATED_TIMESTAMP_FIELD_ID:
                fieldValue = FieldFormatter.format(device.getUpdatedTimestampAsZonedDateTime(), field);
                break;
            case NAME_FIELD_ID:
                fieldValue = device.getName();
                break;
        }
        // An id with no case keeps the initial "", and a null from a getter also becomes "", so a
        // cell is never null.
        return fieldValue != null ? fieldValue : "";
    }

    @Override
    public Device parseJsonObject(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, Device.class);
    }
}
