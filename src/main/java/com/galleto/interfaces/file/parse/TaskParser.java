/*
 * Turns import rows into tasks, weighed against the tasks the service already holds, and turns
 * tasks back into grid values and import payloads. parseImportData hands a row to parseTask, which
 * rejects malformed rows, starts from the service task with the same external id, and overlays the
 * row's columns. It resolves division, unit measure and parent through the singleton data
 * managers. parseField reads the working list by index and turns stored ids back into the names
 * and external ids a row gives, so grid values line up with the import columns.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;
import com.galleto.enums.ImportAction;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.DivisionDataManager;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.interfaces.file.datamanager.UnitMeasureDataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Division;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.dto.UnitMeasure;
import com.galleto.interfaces.file.json.TaskJson;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads tasks from the data service and from import rows. The import field ids are the ones
 * TaskDataManager.loadImportData reads.
 */
public class TaskParser extends Parser<Task> {

    /**
     * parseTask and parseField both switch on these ids, so they must differ from one another and
     * match the Field objects below.
     */
    public static final String STATUS_FIELD_ID = "3";
    public static final String EXTERNAL_ID_FIELD_ID = "5";
    public static final String CODE_FIELD_ID = "8";
    public static final String NAME_FIELD_ID = "9";
    public static final String DIVISION_FIELD_ID = "10";
    public static final String UNIT_MEASURE_FIELD_ID = "17";
    public static final String PARENT_EXTERNAL_ID_FIELD_ID = "25";

    /**
     * The fields are shared static objects; every list from getImportFieldList holds these same
     * instances.
     */
    private static final Field ignoredField = new Field(Entity.TASK, TemplateConstants.IGNORED_FIELD_ID, TemplateConstants.IGNORED_FIELD_NAME);
    private static final Field statusField = new Field(Entity.TASK, STATUS_FIELD_ID, "Status", FieldType.STATUS);
    private static final Field externalIdField = new Field(Entity.TASK, EXTERNAL_ID_FIELD_ID, "External ID (Required)");
    private static final Field codeField = new Field(Entity.TASK, CODE_FIELD_ID, "Code");
    private static final Field nameField = new Field(Entity.TASK, NAME_FIELD_ID, "Name (Required)");
    private static final Field divisionField = new Field(Entity.TASK, DIVISION_FIELD_ID, "Division");
    private static final Field unitMeasureField = new Field(Entity.TASK, UNIT_MEASURE_FIELD_ID, "Unit Measure");
    private static final Field parentExternalIdField = new Field(Entity.TASK, PARENT_EXTERNAL_ID_FIELD_ID, "Parent External ID");

    private static final Gson GSON = WorkMaxDataManager.createGson();

    public TaskParser(ArrayList<Task> taskList) {
        super(taskList);
    }

    public static ArrayList<Field> getImportFieldList() {
        // A new list on each call, so a caller may add to or reorder it without affecting other
        // callers.
        ArrayList<Field> fieldList = new ArrayList<Field>();
        fieldList.add(ignoredField);
        fieldList.add(statusField);
        fieldList.add(externalIdField);
        fieldList.add(codeField);
        fieldList.add(nameField);
        fieldList.add(divisionField);
        fieldList.add(unitMeasureField);
        fieldList.add(parentExternalIdField);
        return fieldList;
    }

    /**
     * Builds the task of one import row and its import action against the task with the same
     * external id. Columns the row does not have keep the values the service holds; division,
     * unit measure and parent are given by name, name and external id and must exist.
     */
    public static Task parseTask(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        Task task = new Task();
        // A row whose length differs from the field list, or whose external id is blank, comes
        // back as an empty task carrying that error; the loop below reads fieldValues[i] for every
        // field index and relies on this check for equal lengths.
        if (reportInvalidRow(task, fieldList, fieldValues, EXTERNAL_ID_FIELD_ID)) {
            return task;
        }
        String externalId = getImportValue(fieldList, fieldValues, EXTERNAL_ID_FIELD_ID);
        // The service's task with this external id, or null for an id it does not hold.
        Task wmTask = TaskDataManager.getInstance().getDataByFieldValue(DataManager.ByField.EXTERNAL_ID, externalId);
        if (wmTask != null) {
            // Starting from the service task's values, taken through JSON, lets columns absent
            // from the row keep them; wmTask itself is still what determineTaskImportAction
            // receives below.
            task = TaskJson.getTaskFromJson(GSON.toJsonTree(wmTask).getAsJsonObject());
        }
        task.setExternalId(externalId);
        for (int i = 0; i < fieldList.size(); i++) {
            // Code and name take the column value as given, even when it is empty.
            String value = fieldValues[i];
            switch (fieldList.get(i).getId()) {
                case STATUS_FIELD_ID:
                    // A blank status keeps the status the task already had; an unknown one adds a
                    // parsing error.
                    setImportStatus(task, value);
                    break;
                case CODE_FIELD_ID:
                    task.setCode(value);
                    break;
                case NAME_FIELD_ID:
                    task.setName(value);
                    break;
                case DIVISION_FIELD_ID:
                    // A blank column gives null and so clears the division; an unknown name gives
                    // null plus a parsing error.
                    task.setDivision_id(getImportReferenceId(task, DivisionDataManager.getInstance(), DataManager.ByField.NAME, value, "Division"));
                    break;
                case UNIT_MEASURE_FIELD_ID:
                    task.setUnitMeasureId(getImportReferenceId(task, UnitMeasureDataManager.getInstance(), DataManager.ByField.NAME, value, "Unit Measure"));
                    break;
                case PARENT_EXTERNAL_ID_FIELD_ID:
                    // The parent is looked up by external id among the service's tasks; the error
                    // text uses the custom task label.
                    task.setParent_id(getImportReferenceId(task, TaskDataManager.getInstance(), DataManager.ByField.EXTERNAL_ID, value, CustomLabelManager.getTaskLabel()));
                    break;
            }
        }
        // Checked after every column is applied, so it judges the final name, whether it came from
        // the row or from the service task.
        if (!Utils.notEmpty(task.getName())) {
            task.getParsingErrorReport().addParsingError("Name is empty!");
        }
        // Tasks with any parsing error keep the import action and selection they already had;
        // otherwise a task is selected exactly when its action is not NONE.
        if (!task.getParsingErrorReport().parsingErrorExists()) {
            task.setImportAction(Utils.determineTaskImportAction(wmTask, task));
            task.setSelected(task.getImportAction() != ImportAction.NONE);
        }
        return task;
    }

    /**
     * The status of an import value: "Active", "Inactive" or "Deleted" in any case, or 1, 2 or 3.
     * Anything else gives 0.
     */
    @Override
    public Object parseField(Field field, int recordIndex) throws IOException {
        // The value stays "" for an index outside the working list and for field ids without a
        // case.
        Object fieldValue = "";
        if ((recordIndex >= 0) && (recordIndex < workMaxDtoList.size())) {
            Task task = workMaxDtoList.get(recordIndex);
            switch (field.getId()) {
                case TemplateConstants.SELECT_COLUMN_FIELD_ID:
                    fieldValue = Boolean.valueOf(task.isSelected());
                    break;
                case STATUS_FIELD_ID:
                    // Active and inactive give their names; any other status, deleted included,
                    // gives the deleted name.
                    fieldValue = getStatusString(task.getStatus());
                    break;
                case EXTERNAL_ID_FIELD_ID:
                    fieldValue = task.getExternalId();
                    break;
                case CODE_FIELD_ID:
                    fieldValue = task.getCode();
                    break;
                case NAME_FIELD_ID:
                    fieldValue = task.getName();
                    break;
                case DIVISION_FIELD_ID: {
                    // Stored ids are shown as the name or external id a row uses for the same
                    // column, so an exported value reads back through parseTask.
                    Division division = DivisionDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, task.getDivision_id());
                    if (division != null) {
                        fieldValue = division.getName();
                    }
                    break;
                }
                case UNIT_MEASURE_FIELD_ID: {
                    UnitMeasure unitMeasure = UnitMeasureDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, task.getUnitMeasureId());
                    if (unitMeasure != null) {
                        fieldValue = unitMeasure.getName();
                    }
                    break;
                }
                case PARENT_EXTERNAL_ID_FIELD_ID: {
                    Task parent = TaskDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, task.getParent_id());
                    if (parent != null) {
                        fieldValue = parent.getExternalId();
                    }
                    break;
                }
            }
            if (fieldValue == null) {
                fieldValue = "";
            }
        }
        return fieldValue;
    }

    @Override
    public Task parseJsonObject(JsonObject jsonObject) {
        // Goes through TaskJson, the same reader parseTask uses for the service's task.
        return TaskJson.getTaskFromJson(jsonObject);
    }

    @Override
    public Task parseImportData(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        // parseTask is static and does not add the task to the working list.
        return parseTask(fieldList, fieldValues);
    }

    /**
     * The record an import sends: the import values with the id, when the task exists, and the
     * status.
     */
    @Override
    public JsonObject toJsonObject(Task task) {
        JsonObject jsonObject = TaskJson.toJsonObjectForImport(task);
        // Only a task with an id gets an id property; one with a null id is sent without it.
        if (task.getId() != null) {
            jsonObject.addProperty("id", task.getId());
        }
        // Status is added in every case, as the task's number.
        jsonObject.addProperty("status", task.getStatus());
        return jsonObject;
    }
}
