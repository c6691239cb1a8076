package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.dto.CustomFieldSet;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns data service JSON and import rows into records, and records into JSON and field values.
 * The parser works on the list it was given, so records parsed from JSON land in that list.
 */
public abstract class Parser<T extends WorkMaxDto> {

    /**
     * Custom field ids are the entity name, this infix and the sort order, e.g. Entity.TASK with
     * sort order 3 gives "TASK_CF3".
     */
    public static final String CUSTOM_FIELD_ID_INFIX = "_CF";

    protected ArrayList<T> workMaxDtoList;

    public Parser(ArrayList<T> workMaxDtoList) {
        // A null list is replaced by an empty one, so a parser built with null still has a list to
        // append to.
        this.workMaxDtoList = workMaxDtoList != null ? workMaxDtoList : new ArrayList<>();
    }

    public ArrayList<T> getWorkMaxDtoList() {
        return this.workMaxDtoList;
    }

    public void setWorkMaxDtoList(ArrayList<T> workMaxDtoList) {
        this.workMaxDtoList = workMaxDtoList;
    }

    public abstract T parseJsonObject(JsonObject jsonObject) throws IOException;

    public abstract T parseImportData(ArrayList<Field> fieldList, String[] fieldValues) throws IOException;

    public abstract JsonObject toJsonObject(T t) throws IOException;

    public abstract Object parseField(Field field, int recordIndex) throws IOException;

    /**
     * No location by default, so callers must accept null from parsers that do not override this.
     */
    public Location getLocationFrom(T t) throws IOException {
        return null;
    }

    public Employee getEmployeeFrom(T t) throws IOException {
        return null;
    }

    /**
     * Parses each object of the array and appends it to the working list.
     */
    public ArrayList<T> parseJsonArray(JsonArray jsonArray) throws IOException {
        // Appends without clearing, so parsing a second array adds to the records already held.
        for (JsonElement jsonElement : jsonArray) {
            // Nulls, primitives and nested arrays in the array are skipped.
            if (jsonElement.isJsonObject()) {
                this.workMaxDtoList.add(parseJsonObject(jsonElement.getAsJsonObject()));
            }
        }
        return this.workMaxDtoList;
    }

    /**
     * The value a template gives its custom field; the same for every record.
     */
    public String getCustomValue(Field field, int recordIndex, int recordCount) {
        // recordIndex and recordCount do not change the value here; a null custom value gives an
        // empty string.
        String customValue = field.getProperties().getCustomValue();
        return customValue != null ? customValue : "";
    }

    /**
     * The status as the field's format writes it: status 1 as active, any other as inactive; ""
     * when the field has no format.
     */
    protected static String getStatusValue(WorkMaxDto workMaxDto, Field field) {
        String statusFieldFormat = field.getProperties().getFieldFormat();
        // A missing format gives an empty cell rather than either status word.
        if (statusFieldFormat == null || statusFieldFormat.isEmpty()) {
            return "";
        }
        return workMaxDto.getStatus() == TemplateConstants.STATUS_ACTIVE ? Template.getActiveStatusStringValue(statusFieldFormat)
                : Template.getInactiveStatusStringValue(statusFieldFormat);
    }

    /**
     * The row's value under the field with the given id; null when no column has that field.
     */
    protected static String getImportValue(ArrayList<Field> fieldList, String[] fieldValues, String fieldId) {
        // Stops at the shorter of field list and row, and the first column with the id wins.
        for (int i = 0; i < fieldList.size() && i < fieldValues.length; i++) {
            if (fieldList.get(i).getId().equals(fieldId)) {
                return fieldValues[i];
            }
        }
        return null;
    }

    /**
     * Reports on the record a row whose column count differs from the field list, or that has no
     * external id; true when it did.
     */
    protected static boolean reportInvalidRow(WorkMaxDto record, ArrayList<Field> fieldList, String[] fieldValues, String externalIdFieldId) {
        // Checked first, so the external id lookup below and callers indexing fieldValues by field
        // position see one value per field.
        if (fieldList.size() != fieldValues.length) {
            record.getParsingErrorReport().addParsingError("Number of fields in 'CSV file' and 'Import Items' is not equal. CSV record has " + fieldValues.length + " fields whreas " + fieldList.size() + " fields are selected in 'Import Items'");
            return true;
        }
        // No column with the external id field gives null, which counts as empty here.
        if (!Utils.notEmpty(getImportValue(fieldList, fieldValues, externalIdFieldId))) {
            record.getParsingErrorReport().addParsingError("External ID is empty!");
            return true;
        }
        return false;
    }

    /**
     * Sets the status a status column gives (Active, Inactive, Deleted or 1, 2, 3); a blank value
     * keeps the record's status and any other is reported.
     */
    protected static void setImportStatus(WorkMaxDto record, String value) {
        if (!Utils.notEmpty(value)) {
            return;
        }
        // Names match in any case and the numbers exactly, both after trimming, so " active " sets
        // active.
        String status = value.trim();
        if (status.equalsIgnoreCase(TemplateConstants.STATUS_ACTIVE_STRING) || status.equals("1")) {
            record.setStatus(TemplateConstants.STATUS_ACTIVE);
        } else if (status.equalsIgnoreCase(TemplateConstants.STATUS_INACTIVE_STRING) || status.equals("2")) {
            record.setStatus(TemplateConstants.STATUS_INACTIVE);
        } else if (status.equalsIgnoreCase(TemplateConstants.STATUS_DELETED_STRING) || status.equals("3")) {
            record.setStatus(TemplateConstants.STATUS_DELETED);
        } else {
            // The message shows the untrimmed value, and the record keeps the status it had.
            record.getParsingErrorReport().addParsingError(value + " is not a valid status.");
        }
    }

    /**
     * The id of the record the manager holds under the value, by name or external id; null for a
     * blank value, and null with a parsing error on the record when no record has the value.
     */
    protected static String getImportReferenceId(WorkMaxDto record, DataManager<?> dataManager, DataManager.ByField byField, String value, String label) throws IOException {
        // A blank cell gives null without an error, so a caller that sets the result clears the
        // reference.
        if (!Utils.notEmpty(value)) {
            return null;
        }
        String id = dataManager.getIdByFieldValue(byField, value);
        if (id == null) {
            record.getParsingErrorReport().addParsingError("No " + label + " is found in WorkMax with "
                    + (byField == DataManager.ByField.NAME ? "name " : "External ID ") + value);
        }
        return id;
    }

    protected static String getStatusString(int status) {
        // Any status other than active or inactive, unknown codes included, is written as Deleted.
        if (status == TemplateConstants.STATUS_ACTIVE) {
            return TemplateConstants.STATUS_ACTIVE_STRING;
        } else if (status == TemplateConstants.STATUS_INACTIVE) {
            return TemplateConstants.STATUS_INACTIVE_STRING;
        }
        return TemplateConstants.STATUS_DELETED_STRING;
    }

    /**
     * One field for each active field of the set, named after the label and the field. Its id is
     * the entity followed by CUSTOM_FIELD_ID_INFIX and the custom field's sort order.
     */
    public static ArrayList<Field> getCustomFieldList(Entity entity, CustomFieldSet customFieldSet, String label) {
        ArrayList<Field> fieldList = new ArrayList<>();
        // A null set or a set with a null field list gives an empty list.
        if (customFieldSet != null && customFieldSet.getFields() != null) {
            for (CustomFieldSet.Field customField : customFieldSet.getFields()) {
                // Inactive custom fields get no column.
                if (customField.isActive()) {
                    fieldList.add(new Field(entity, entity.name() + CUSTOM_FIELD_ID_INFIX + customField.getSortOrder(), label + " " + customField.getName()));
                }
            }
        }
        return fieldList;
    }

    /**
     * The sort order of a custom field made by getCustomFieldList for the entity, or null for any
     * other field.
     */
    public static Integer getCustomFieldSortOrder(Entity entity, Field field) {
        String prefix = entity.name() + CUSTOM_FIELD_ID_INFIX;
        // A suffix that is not a number makes Integer.valueOf throw NumberFormatException;
        // "TASK_CF3" gives 3.
        return field.getId().startsWith(prefix) ? Integer.valueOf(field.getId().substring(prefix.length())) : null;
    }
}
