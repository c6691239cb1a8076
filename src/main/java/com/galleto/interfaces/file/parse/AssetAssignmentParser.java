/*
 * Turns a list of asset assignments into per-cell export values. Each column is a static Field
 * with a fixed numeric string ID and a display name, and parseField switches on that ID to read
 * and format the matching value from the record at a given index. The selectable columns are
 * collected once, sorted, and shared through getExportFieldList. Display names that start with an
 * asset, employee or location label take that label from CustomLabelManager when the class is
 * initialized. Records are read from JSON through AssetAssignmentJson, while building them from
 * import values and converting them back to JSON both throw UnsupportedOperationException.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.AssetAssignment;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.Note;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.format.FieldFormatter;
import com.galleto.interfaces.file.json.AssetAssignmentJson;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * AssetAssignmentParser which extends com.galleto.interfaces.file.parse.DefaultParser class.
 * 
 */
public class AssetAssignmentParser extends DefaultParser<AssetAssignment> {

    /**
     * These IDs are the case labels parseField switches on. IDs "1" and "2" are taken by the
     * custom and ID columns as literals, and case labels may not repeat, so a new field needs an
     * ID not used here.
     */
    public static final String STATUS_FIELD_ID = "3";
    public static final String RECORD_TYPE_FIELD_ID = "4";
    public static final String EXTERNAL_ID_FIELD_ID = "5";
    public static final String CREATED_TIMESTAMP_FIELD_ID = "6";
    public static final String UPDATED_TIMESTAMP_FIELD_ID = "7";
    public static final String ASSET_FIELD_ID = "8";
    public static final String ASSIGNED_BY_FIELD_ID = "9";
    public static final String ASSIGNED_FROM_FIELD_ID = "10";
    public static final String ASSIGNED_TIMESTAMP_FIELD_ID = "11";
    public static final String ASSIGNED_TO_FIELD_ID = "12";
    public static final String DUE_DATE_FIELD_ID = "13";
    public static final String LOCATION_FIELD_ID = "14";
    public static final String PREVIOUS_LOCATION_FIELD_ID = "15";
    public static final String TIME_ZONE_FIELD_ID = "16";
    public static final String NOTES_FIELD_ID = "17";
    public static final String ASSET_CODE_FIELD_ID = "18";
    public static final String SCHEDULED_DATE_FIELD_ID = "19";
    public static final String ASSET_BARCODE_FIELD_ID = "20";
    public static final String ASSET_MODEL_FIELD_ID = "21";
    public static final String ASSET_SERIAL_FIELD_ID = "22";

    public static final String STATUS_FIELD_NAME = "Status";
    public static final String RECORD_TYPE_FIELD_NAME = "Record Type";
    public static final String EXTERNAL_ID_FIELD_NAME = "External ID";
    public static final String CREATED_TIMESTAMP_FIELD_NAME = "Created Time";
    public static final String UPDATED_TIMESTAMP_FIELD_NAME = "Updated Time";
    /**
     * Label-based names are concatenated once, when the class is initialized, so the label in
     * effect at that moment is the one used. For example, an asset label of "Tool" gives "Tool
     * Name".
     */
    public static final String ASSET_FIELD_NAME = CustomLabelManager.getAssetLabel() + " Name";
    public static final String ASSIGNED_BY_FIELD_NAME = "Assigned By";
    public static final String ASSIGNED_FROM_FIELD_NAME = CustomLabelManager.getEmployeeLabel() + " From";
    public static final String ASSIGNED_TIMESTAMP_FIELD_NAME = "Assignment Date";
    public static final String ASSIGNED_TO_FIELD_NAME = CustomLabelManager.getEmployeeLabel() + " To";
    public static final String DUE_DATE_FIELD_NAME = "Due Date";
    public static final String LOCATION_FIELD_NAME = CustomLabelManager.getLocationLabel() + " To";
    public static final String PREVIOUS_LOCATION_FIELD_NAME = CustomLabelManager.getLocationLabel() + " From";
    public static final String TIME_ZONE_FIELD_NAME = "Time Zone";
    public static final String NOTES_FIELD_NAME = "Notes";
    public static final String ASSET_CODE_FIELD_NAME = CustomLabelManager.getAssetLabel() + " Code";
    public static final String SCHEDULED_DATE_FIELD_NAME = "Scheduled Date";
    public static final String ASSET_BARCODE_FIELD_NAME = CustomLabelManager.getAssetLabel() + " Barcode";
    public static final String ASSET_MODEL_FIELD_NAME = CustomLabelManager.getAssetLabel() + " Model";
    public static final String ASSET_SERIAL_FIELD_NAME = CustomLabelManager.getAssetLabel() + " Serial";
    
    /**
     * The custom and ID fields use the literal IDs that parseField matches as "1" and "2". Fields
     * built without a FieldType argument get whatever the three-argument Field constructor
     * assigns.
     */
    private static final Field customField = new Field(Entity.ASSET_ASSIGNMENT, "1", "Custom", FieldType.CUSTOM);
    private static final Field uuidField = new Field(Entity.ASSET_ASSIGNMENT, "2", "ID");
    private static final Field statusField = new Field(Entity.ASSET_ASSIGNMENT, STATUS_FIELD_ID, STATUS_FIELD_NAME, FieldType.STATUS);
    private static final Field recordTypeField = new Field(Entity.ASSET_ASSIGNMENT, RECORD_TYPE_FIELD_ID, RECORD_TYPE_FIELD_NAME, FieldType.NUMBER);
    private static final Field externalIdField = new Field(Entity.ASSET_ASSIGNMENT, EXTERNAL_ID_FIELD_ID, EXTERNAL_ID_FIELD_NAME);
    private static final Field createdTimestampField = new Field(Entity.ASSET_ASSIGNMENT, CREATED_TIMESTAMP_FIELD_ID, CREATED_TIMESTAMP_FIELD_NAME, FieldType.DATE_TIME);
    private static final Field updatedTimestampField = new Field(Entity.ASSET_ASSIGNMENT, UPDATED_TIMESTAMP_FIELD_ID, UPDATED_TIMESTAMP_FIELD_NAME, FieldType.DATE_TIME);
    private static final Field assetField = new Field(Entity.ASSET_ASSIGNMENT, ASSET_FIELD_ID, ASSET_FIELD_NAME);
    private static final Field assetCodeField = new Field(Entity.ASSET_ASSIGNMENT, ASSET_CODE_FIELD_ID, ASSET_CODE_FIELD_NAME);
    private static final Field assignedByField = new Field(Entity.ASSET_ASSIGNMENT, ASSIGNED_BY_FIELD_ID, ASSIGNED_BY_FIELD_NAME);
    private static final Field assignedFromField = new Field(Entity.ASSET_ASSIGNMENT, ASSIGNED_FROM_FIELD_ID, ASSIGNED_FROM_FIELD_NAME);
    private static final Field assignedTimestampField = new Field(Entity.ASSET_ASSIGNMENT, ASSIGNED_TIMESTAMP_FIELD_ID, ASSIGNED_TIMESTAMP_FIELD_NAME, FieldType.DATE_TIME);
    private static final Field assignedToField = new Field(Entity.ASSET_ASSIGNMENT, ASSIGNED_TO_FIELD_ID, ASSIGNED_TO_FIELD_NAME);
    private static final Field dueDateField = new Field(Entity.ASSET_ASSIGNMENT, DUE_DATE_FIELD_ID, DUE_DATE_FIELD_NAME, FieldType.DATE_TIME);
    private static final Field locationField = new Field(Entity.ASSET_ASSIGNMENT, LOCATION_FIELD_ID, LOCATION_FIELD_NAME);
    private static final Field previousLocationField = new Field(Entity.ASSET_ASSIGNMENT, PREVIOUS_LOCATION_FIELD_ID, PREVIOUS_LOCATION_FIELD_NAME);
    private static final Field timeZoneField = new Field(Entity.ASSET_ASSIGNMENT, TIME_ZONE_FIELD_ID, TIME_ZONE_FIELD_NAME);
    private static final Field notesField = new Field(Entity.ASSET_ASSIGNMENT, NOTES_FIELD_ID, NOTES_FIELD_NAME);
    private static final Field scheduledDateField = new Field(Entity.ASSET_ASSIGNMENT, SCHEDULED_DATE_FIELD_ID, SCHEDULED_DATE_FIELD_NAME, FieldType.DATE_TIME);
    private static final Field assetBarcodeField = new Field(Entity.ASSET_ASSIGNMENT, ASSET_BARCODE_FIELD_ID, ASSET_BARCODE_FIELD_NAME);
    private static final Field assetModelField = new Field(Entity.ASSET_ASSIGNMENT, ASSET_MODEL_FIELD_ID, ASSET_MODEL_FIELD_NAME);
    private static final Field assetSerialField = new Field(Entity.ASSET_ASSIGNMENT, ASSET_SERIAL_FIELD_ID, ASSET_SERIAL_FIELD_NAME);
    
    /**
     * This initializer must stay after the Field constants above. Static fields initialize in
     * textual order, so an earlier call would add null entries to the list.
     */
    private static ArrayList<Field> exportFieldList = createExportFieldList();
    /**
     * Shown for the from and to employee and location columns when their reference is null. The
     * asset and assigned-by columns fall back to an empty string instead.
     */
    private static final String UNASSIGNED = "-- Unassigned --";

    /**
     * Constructor
     * 
     * @param assetAssignmentList - list of AssetAssignment objects
     */
    public AssetAssignmentParser(ArrayList<AssetAssignment> assetAssignmentList) {
        super(assetAssignmentList);
    }

    /**
     * Returns a list of selectable fields
     * 
     * @return list of selectable fields
     */
    public static ArrayList<Field> getExportFieldList() {
        // Returns the single list built during class initialization, not a copy, so every caller
        // gets the same instance.
        return exportFieldList;
    }

    /**
     * Adds all twenty-two fields and then sorts them by Field's natural ordering, so the order of
     * the add calls does not decide the final column order.
     */
    private static ArrayList<Field> createExportFieldList() {
        ArrayList<Field> fieldList = new ArrayList<Field>();

        fieldList.add(customField);
        fieldList.add(uuidField);
        fieldList.add(statusField);
        fieldList.add(recordTypeField);
        fieldList.add(externalIdField);
        fieldList.add(createdTimestampField);
        fieldList.add(updatedTimestampField);
        fieldList.add(assetField);
        fieldList.add(assetCodeField);
        fieldList.add(assignedByField);
        fieldList.add(assignedFromField);
        fieldList.add(assignedTimestampField);
        fieldList.add(assignedToField);
        fieldList.add(dueDateField);
        fieldList.add(locationField);
        fieldList.add(previousLocationField);
        fieldList.add(timeZoneField);
        fieldList.add(notesField);
        fieldList.add(scheduledDateField);
        fieldList.add(assetBarcodeField);
        fieldList.add(assetModelField);
        fieldList.add(assetSerialField);
        
        Collections.sort(fieldList);
        return fieldList;
    }

    /**
     * Returns the display value of one cell. An index at or beyond the list size yields an empty
     * string. Otherwise the field ID selects which property of the record is read, and an ID
     * matching no case leaves the empty string in place.
     */
    @Override
    public Object parseField(Field field, int recordIndex) throws IOException {
        Object fieldValue = "";
        if (recordIndex < workMaxDtoList.size()) {
            AssetAssignment assetAssignment = workMaxDtoList.get(recordIndex);
            switch (field.getId()) {
                case TemplateConstants.SELECT_COLUMN_FIELD_ID:
                    // The selection column yields a Boolean rather than text.
                    fieldValue = Boolean.valueOf(assetAssignment.isSelected());
                    break;
                case "1":
                    // Custom column values come from getCustomValue, which receives the field, the
                    // row index and the total row count.
                    fieldValue = getCustomValue(field, recordIndex, workMaxDtoList.size());
                    break;
                case "2":
                    fieldValue = assetAssignment.getId();
                    break;
                case STATUS_FIELD_ID: {
                    String statusFieldFormat = field.getProperties().getFieldFormat();
                    // Without a non-empty status format the cell stays empty. With one, Template
                    // maps active versus any other status to the text for that format.
                    if ((statusFieldFormat != null) && !statusFieldFormat.isEmpty()) {
                        if (assetAssignment.getStatus() == TemplateConstants.STATUS_ACTIVE) {
                            fieldValue = Template.getActiveStatusStringValue(statusFieldFormat);
                        } else {
                            fieldValue = Template.getInactiveStatusStringValue(statusFieldFormat);
                        }
                    }
                    break;
                }
                case RECORD_TYPE_FIELD_ID:
                    fieldValue = assetAssignment.getRecordType();
                    break;
                case EXTERNAL_ID_FIELD_ID:
                    fieldValue = assetAssignment.getExternalId();
                    break;
                case CREATED_TIMESTAMP_FIELD_ID:
                    // Timestamps are converted to ZonedDateTime and handed to FieldFormatter
                    // together with the field.
                    fieldValue = FieldFormatter.format(assetAssignment.getCreatedTimestampAsZonedDateTime(), field);
                    break;
                case UPDATED_TIMESTAMP_FIELD_ID:
                    fieldValue = FieldFormatter.format(assetAssignment.getUpdatedTimestampAsZonedDateTime(), field);
                    break;
                case ASSET_FIELD_ID: {
                    // Asset columns read from the linked asset and leave the cell empty when no
                    // asset is linked.
                    Asset asset = assetAssignment.getAsset();
                    if (asset != null) {
                        fieldValue = asset.getName();
                    }
                    break;
                }
                case ASSET_CODE_FIELD_ID: {
                    Asset asset = assetAssignment.getAsset();
                    if (asset != null) {
                        fieldValue = asset.getCode();
                    }
                    break;
                }
                case ASSIGNED_BY_FIELD_ID: {
                    Employee employee = assetAssignment.getAssignedBy();
                    // Assigned-by falls back to an empty string, unlike the from and to employee
                    // columns.
                    if (employee != null) {
                        fieldValue = employee.getFullName();
                    }
                    break;
                }
                case ASSIGNED_FROM_FIELD_ID: {
                    Employee employee = assetAssignment.getAssignedFrom();
                    if (employee != null) {
                        fieldValue = employee.getFullName();
                    } else {
                        // A missing previous assignee is shown as the unassigned marker rather
                        // than left blank.
                        fieldValue = UNASSIGNED;
                    }
                    break;
                }
                case ASSIGNED_TIMESTAMP_FIELD_ID:
                    fieldValue = FieldFormatter.format(assetAssignment.getAssignedTimestampAsZonedDateTime(), field);
                    break;
                case ASSIGNED_TO_FIELD_ID: {
                    Employee employee = assetAssignment.getAssignedTo();
                    if (employee != null) {
                        fieldValue = employee.getFullName();
                    } else {
                        fieldValue = UNASSIGNED;
                    }
                    break;
                }
                case DUE_DATE_FIELD_ID:
                    fieldValue = FieldFormatter.format(assetAssignment.getDueDateAsZonedDateTime(), field);
                    break;
                case LOCATION_FIELD_ID: {
                    Location location = assetAssignment.getLocation();
                    if (location != null) {
                        fieldValue = location.getName();
                    } else {
                        fieldValue = UNASSIGNED;
                    }
                    break;
                }
                case PREVIOUS_LOCATION_FIELD_ID: {
                    Location previousLocation = assetAssignment.getPreviousLocation();
                    if (previousLocation != null) {
                        fieldValue = previousLocation.getName();
                    } else {
                        fieldValue = UNASSIGNED;
                    }
                    break;
                }    
                case TIME_ZONE_FIELD_ID:
                    fieldValue = assetAssignment.getTimeZone();
                    break;
                case SCHEDULED_DATE_FIELD_ID:
                    fieldValue = FieldFormatter.format(assetAssignment.getScheduledDateAsZonedDateTime(), field);
                    break;
                case NOTES_FIELD_ID: {
                    ArrayList<Note> notes = assetAssignment.getNotes();
                    // Notes are joined into one string. Each note contributes its formatted date,
                    // the author's full name and its content, with " - " after the date and the
                    // name and " | " between notes. For example, a dated note by a known author
                    // reading "Moved", followed by an undated note with no author reading
                    // "Returned", gives "<date> - <name> - Moved | Returned".
                    if ((notes != null) && (notes.size() > 0)) {
                        fieldValue = "";
                        for (int i = 0; i < notes.size(); i++) {
                            Note note = notes.get(i);
                            if (note.getDateAsZonedDateTime() != null) {
                                fieldValue = fieldValue + FieldFormatter.DATE_OUTPUT_FORMATTER.format(note.getDateAsZonedDateTime()) + " - ";
                            }
                            if ((note.getAuthorId() != null) && (!note.getAuthorId().trim().isEmpty())) {
                                // The author ID is resolved to an employee through
                                // EmployeeDataManager. An ID that matches no employee adds nothing
                                // to the text.
                                Employee employee = EmployeeDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, note.getAuthorId());
                                if (employee != null) {
                                    fieldValue = fieldValue + employee.getFullName() + " - ";
                                }
                            }
                            if ((note.getContent() != null) && (!note.getContent().trim().isEmpty())) {
                                fieldValue = fieldValue + note.getContent();
                            }
                            // The separator goes only between notes, so the last note has none. A
                            // note without content still ends with the " - " that follows its date
                            // or author.
                            if (i < notes.size() - 1) {
                                fieldValue = fieldValue + " | ";
                            }
                        }
                    }
                    break;
                }
                case ASSET_BARCODE_FIELD_ID: {
                    Asset asset = assetAssignment.getAsset();
                    if (asset != null) {
                        fieldValue = asset.getBarcode();
                    }
                    break;
                }
                case ASSET_MODEL_FIELD_ID: {
                    Asset asset = assetAssignment.getAsset();
                    if (asset != null) {
                        fieldValue = asset.getModel();
                    }
                    break;
                }
                case ASSET_SERIAL_FIELD_ID: {
                    Asset asset = assetAssignment.getAsset();
                    if (asset != null) {
                        fieldValue = asset.getSerial();
                    }
                    break;
                }

            }

            // Any case that produced null, such as an absent external ID, name or time zone,
            // becomes an empty string, so a valid index never yields null.
            if (fieldValue == null) {
                fieldValue = "";
            }
        }

        return fieldValue;
    }

    /**
     * Reports the destination location, not the previous one.
     */
    @Override
    public Location getLocationFrom(AssetAssignment assetAssignment) throws IOException {
    	return assetAssignment.getLocation();
    }

    /**
     * Reports the employee the asset is assigned to, not the one it came from or the one who made
     * the assignment.
     */
    @Override
    public Employee getEmployeeFrom(AssetAssignment assetAssignment) throws IOException {
        return assetAssignment.getAssignedTo();   
    }

    /**
     * Assignments cannot be built from import field values; every call throws.
     */
    @Override
    public AssetAssignment parseImportData(ArrayList<Field> fieldList, String[] fieldValues) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Each JSON object is converted into an AssetAssignment by AssetAssignmentJson.
     */
    @Override
    public AssetAssignment parseJsonObject(JsonObject jsonObject) {
        return AssetAssignmentJson.getAssetAssignmentFromJson(jsonObject);
    }
    
    /**
     * Converting an assignment back to JSON is not supported, and every call throws.
     */
    @Override
    public JsonObject toJsonObject(AssetAssignment t) {
        throw new UnsupportedOperationException();
    }
}
