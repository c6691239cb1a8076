/*
 * Converts locations between three forms: service JSON read through LocationJson, import rows of
 * text values, and export cells read by record index. An import row is matched by external id
 * against the location LocationDataManager holds, whose values are copied and then overwritten by
 * the row's columns. Department, division and pay group cells are resolved from names, and the
 * parent cell from an external id. Only a result without parsing errors gets an import action and
 * a selected flag. On export the same references are turned back into names and the parent's
 * external id, which is the form each import column reads.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;
import com.galleto.enums.ImportAction;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.CustomFieldSetDataManager;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.DepartmentDataManager;
import com.galleto.interfaces.file.datamanager.DivisionDataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.datamanager.PayGroupDataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Department;
import com.galleto.interfaces.file.dto.Division;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.PayGroup;
import com.galleto.interfaces.file.json.LocationJson;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads locations from the data service and from import rows. The import field ids are the ones
 * LocationDataManager.loadImportData reads.
 */
public class LocationParser extends Parser<Location> {

    /**
     * Every import field and both switches use these ids, so a change here moves the import
     * column, the import case and the export case together.
     */
    public static final String STATUS_FIELD_ID = "3";
    public static final String EXTERNAL_ID_FIELD_ID = "5";
    public static final String CODE_FIELD_ID = "9";
    public static final String DEPARTMENT_FIELD_ID = "13";
    public static final String DIVISION_FIELD_ID = "15";
    public static final String NAME_FIELD_ID = "34";
    public static final String PAY_GROUP_FIELD_ID = "35";
    public static final String PARENT_EXTERNAL_ID_FIELD_ID = "50";

    private static final Field ignoredField = new Field(Entity.LOCATION, TemplateConstants.IGNORED_FIELD_ID, TemplateConstants.IGNORED_FIELD_NAME);
    private static final Field statusField = new Field(Entity.LOCATION, STATUS_FIELD_ID, "Status", FieldType.STATUS);
    private static final Field externalIdField = new Field(Entity.LOCATION, EXTERNAL_ID_FIELD_ID, "External ID (Required)");
    private static final Field codeField = new Field(Entity.LOCATION, CODE_FIELD_ID, "Code");
    private static final Field nameField = new Field(Entity.LOCATION, NAME_FIELD_ID, "Name (Required)");
    private static final Field departmentField = new Field(Entity.LOCATION, DEPARTMENT_FIELD_ID, "Department");
    private static final Field divisionField = new Field(Entity.LOCATION, DIVISION_FIELD_ID, "Division");
    private static final Field payGroupField = new Field(Entity.LOCATION, PAY_GROUP_FIELD_ID, "Pay Group");
    /**
     * The parent is referred to by external id, not by name like the other references.
     */
    private static final Field parentExternalIdField = new Field(Entity.LOCATION, PARENT_EXTERNAL_ID_FIELD_ID, "Parent External ID");

    private static final Gson GSON = WorkMaxDataManager.createGson();

    public LocationParser(ArrayList<Location> locationList) {
        super(locationList);
    }

    /**
     * The import fields, followed by one for each active location custom field.
     */
    public static ArrayList<Field> getImportFieldList() throws IOException {
        // The ignored field comes first and the custom fields are appended last. Row values are
        // matched by field id, so this order sets only the list offered.
        ArrayList<Field> fieldList = new ArrayList<Field>();
        fieldList.add(ignoredField);
        fieldList.add(statusField);
        fieldList.add(externalIdField);
        fieldList.add(codeField);
        fieldList.add(nameField);
        fieldList.add(departmentField);
        fieldList.add(divisionField);
        fieldList.add(payGroupField);
        fieldList.add(parentExternalIdField);
        fieldList.addAll(getCustomFieldList(Entity.LOCATION, CustomFieldSetDataManager.getLocationCustomFieldSet(), CustomLabelManager.getLocationLabel()));
        return fieldList;
    }

    /**
     * Builds the location of one import row and its import action against the location with the
     * same external id. Columns the row does not have keep the values the service holds;
     * department, division and pay group are given by name, the parent by external id, and each
     * must exist.
     */
    public static Location parseLocation(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        Location location = new Location();
        // When reportInvalidRow returns true, the bare location is returned at once, with no
        // lookup, no import action and selected left unset.
        if (reportInvalidRow(location, fieldList, fieldValues, EXTERNAL_ID_FIELD_ID)) {
            return location;
        }
        String externalId = getImportValue(fieldList, fieldValues, EXTERNAL_ID_FIELD_ID);
        // A null result means no location with this external id exists. wmLocation then stays null
        // as the baseline for the import action.
        Location wmLocation = LocationDataManager.getInstance().getDataByFieldValue(DataManager.ByField.EXTERNAL_ID, externalId);
        if (wmLocation != null) {
            // The row is applied to a location rebuilt from wmLocation's JSON, so wmLocation keeps
            // the stored values for the comparison that decides the import action.
            location = LocationJson.getLocationFromJson(GSON.toJsonTree(wmLocation).getAsJsonObject());
        }
        // Set after the copy so that a new location also carries the row's external id.
        location.setExternalId(externalId);
        // fieldValues[i] is paired with fieldList.get(i), so the row must have at least as many
        // values as fieldList has fields.
        for (int i = 0; i < fieldList.size(); i++) {
            String value = fieldValues[i];
            // Ignored and external id columns have no case and reach default, where they change
            // the location only if getCustomFieldSortOrder returns a sort order.
            switch (fieldList.get(i).getId()) {
                case STATUS_FIELD_ID:
                    setImportStatus(location, value);
                    break;
                case CODE_FIELD_ID:
                    location.setCode(value);
                    break;
                case NAME_FIELD_ID:
                    location.setName(value);
                    break;
                case DEPARTMENT_FIELD_ID:
                    // The cell holds a department name. getImportReferenceId looks it up in
                    // DepartmentDataManager by NAME, is given the location and the label
                    // "Department", and its result is stored as the department id.
                    location.setDepartment_id(getImportReferenceId(location, DepartmentDataManager.getInstance(), DataManager.ByField.NAME, value, "Department"));
                    break;
                case DIVISION_FIELD_ID:
                    location.setDivision_id(getImportReferenceId(location, DivisionDataManager.getInstance(), DataManager.ByField.NAME, value, "Division"));
                    break;
                case PAY_GROUP_FIELD_ID:
                    // The pay group is also found by NAME, and its id goes into payGroupId, which
                    // export reads back through PayGroupDataManager.
                    location.setPayGroupId(getImportReferenceId(location, PayGroupDataManager.getInstance(), DataManager.ByField.NAME, value, "Pay Group"));
                    break;
                case PARENT_EXTERNAL_ID_FIELD_ID:
                    // The raw external id text is kept as well as the resolved parent id. The
                    // lookup goes by EXTERNAL_ID and uses the configured location label as its
                    // label.
                    location.setLocationParentExternalId(value);
                    location.setParent_id(getImportReferenceId(location, LocationDataManager.getInstance(), DataManager.ByField.EXTERNAL_ID, value, CustomLabelManager.getLocationLabel()));
                    break;
                default:
                    Integer sortOrder = getCustomFieldSortOrder(Entity.LOCATION, fieldList.get(i));
                    if (sortOrder != null) {
                        location.setCustomFieldValue(value, sortOrder);
                    }
            }
        }
        // Checked after the loop, so a row without a Name column still passes when the existing
        // location has a name.
        if (!Utils.notEmpty(location.getName())) {
            location.getParsingErrorReport().addParsingError("Name is empty!");
        }
        // Only an error-free row gets an action. Selected is true only when the action is not
        // NONE, so rows that change nothing start unselected.
        if (!location.getParsingErrorReport().parsingErrorExists()) {
            location.setImportAction(Utils.determineLocationImportAction(wmLocation, location));
            location.setSelected(location.getImportAction() != ImportAction.NONE);
        }
        return location;
    }

    @Override
    public Object parseField(Field field, int recordIndex) throws IOException {
        // An index outside the list leaves this "" as the result.
        Object fieldValue = "";
        if ((recordIndex >= 0) && (recordIndex < workMaxDtoList.size())) {
            Location location = workMaxDtoList.get(recordIndex);
            switch (field.getId()) {
                case TemplateConstants.SELECT_COLUMN_FIELD_ID:
                    fieldValue = Boolean.valueOf(location.isSelected());
                    break;
                case STATUS_FIELD_ID:
                    fieldValue = getStatusString(location.getStatus());
                    break;
                case EXTERNAL_ID_FIELD_ID:
                    fieldValue = location.getExternalId();
                    break;
                case CODE_FIELD_ID:
                    fieldValue = location.getCode();
                    break;
                case NAME_FIELD_ID:
                    fieldValue = location.getName();
                    break;
                // Department and division names come from objects the location returns. Pay group
                // and parent are instead looked up by id in their data managers.
                case DEPARTMENT_FIELD_ID: {
                    Department department = location.getDepartment();
                    if (department != null) {
                        fieldValue = department.getName();
                    }
                    break;
                }
                case DIVISION_FIELD_ID: {
                    Division division = location.getDivision();
                    if (division != null) {
                        fieldValue = division.getName();
                    }
                    break;
                }
                case PAY_GROUP_FIELD_ID: {
                    // No pay group with the location's payGroupId leaves the cell as "".
                    PayGroup payGroup = PayGroupDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, location.getPayGroupId());
                    if (payGroup != null) {
                        fieldValue = payGroup.getName();
                    }
                    break;
                }
                case PARENT_EXTERNAL_ID_FIELD_ID: {
                    // The parent's external id is exported, not its name, which matches what the
                    // Parent External ID import column reads; no parent found leaves "".
                    Location parent = LocationDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, location.getParent_id());
                    if (parent != null) {
                        fieldValue = parent.getExternalId();
                    }
                    break;
                }
                default:
                    Integer sortOrder = getCustomFieldSortOrder(Entity.LOCATION, field);
                    if (sortOrder != null) {
                        fieldValue = location.getCustomFieldValue(sortOrder);
                    }
            }
            // A null name, code or custom value becomes "" so that a cell is never null.
            if (fieldValue == null) {
                fieldValue = "";
            }
        }
        return fieldValue;
    }

    @Override
    public Location parseJsonObject(JsonObject jsonObject) {
        return LocationJson.getLocationFromJson(jsonObject);
    }

    @Override
    public Location parseImportData(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        return parseLocation(fieldList, fieldValues);
    }

    /**
     * The record an import sends: the import values with the id, when the location exists, and
     * the status.
     */
    @Override
    public JsonObject toJsonObject(Location location) {
        JsonObject jsonObject = LocationJson.toJsonObjectForImport(location, false);
        // Gson's addProperty replaces any status member the import builder already wrote, so this
        // status always wins.
        jsonObject.addProperty("status", location.getStatus());
        return jsonObject;
    }
}
