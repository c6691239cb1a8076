/*
 * Singleton manager for Task records with two jobs. Before an import it scans the raw rows,
 * collects the task external IDs and codes and the division and unit-of-measure names, and
 * requests each set in one batch by field value. After tasks are loaded it gathers their division,
 * parent and unit-measure IDs, loads those by ID, and then builds each task's colon-joined path
 * name from its parent chain. The only state kept here is the shared instance, which destroy
 * clears.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.interfaces.file.parse.TaskParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class TaskDataManager extends DataManager<Task> {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile TaskDataManager instance = null;

    private TaskDataManager() {}

    public static TaskDataManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (TaskDataManager.class) {
                if (instance == null) {
                    instance = new TaskDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void destroy() {
        // After this, the next getInstance call builds a new manager rather than returning this
        // one.
        instance = null;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) throws IOException {
        HashSet<String> divisionNames = new HashSet<>();
        HashSet<String> unitMeasureNames = new HashSet<>();
        HashSet<String> taskExternalIds = new HashSet<>();
        HashSet<String> taskCodes = new HashSet<>();

        // Values are matched to fields by position, so taskData[i] belongs to fieldList.get(i). A
        // row whose length differs from the field count is skipped whole: with 5 fields, a 4-value
        // row adds nothing.
        for (String[] taskData : fieldValues) {
            if (taskData.length == fieldList.size()) {
                for (int i = 0; i < fieldList.size(); i++) {
                    Field field = fieldList.get(i);
                    // The external ID and parent external ID fields both feed the external ID set;
                    // blank or null values are never collected.
                    if (field.getId().equals(TaskParser.EXTERNAL_ID_FIELD_ID) || field.getId().equals(TaskParser.PARENT_EXTERNAL_ID_FIELD_ID)) {
                        String externalId = taskData[i];
                        if (externalId != null && !externalId.trim().isEmpty()) {
                            // Values are stored untrimmed; trim is used only for the blank test,
                            // so " A1" and "A1" are two entries. The set keeps an ID that appears
                            // in many rows, or in both ID columns, once.
                            taskExternalIds.add(externalId);
                        }
                    } else if (field.getId().equals(TaskParser.CODE_FIELD_ID)) {
                        String code = taskData[i];
                        if (code != null && !code.trim().isEmpty()) {
                            taskCodes.add(code);
                        }
                    } else if (field.getId().equals(TaskParser.DIVISION_FIELD_ID)) {
                        String division = taskData[i];
                        if (division != null && !division.trim().isEmpty()) {
                            divisionNames.add(division);
                        }
                    } else if (field.getId().equals(TaskParser.UNIT_MEASURE_FIELD_ID)) {
                        String unitMeasure = taskData[i];
                        if (unitMeasure != null && !unitMeasure.trim().isEmpty()) {
                            unitMeasureNames.add(unitMeasure);
                        }
                    }
                }
            }
        }

        // Each batch runs only when its set is non-empty, and passes false where
        // loadAssociatedEntities passes forceReload.
        if (taskExternalIds.size() > 0) {
            loadDataByFieldValues(ByField.EXTERNAL_ID, taskExternalIds, false);
        }

        if (taskCodes.size() > 0) {
            loadDataByFieldValues(ByField.CODE, taskCodes, false);
        }

        if (divisionNames.size() > 0) {
            // Divisions and units of measure are looked up by NAME through their own managers,
            // while task IDs and codes go through this manager.
            DivisionDataManager.getInstance().loadDataByFieldValues(ByField.NAME, divisionNames, false);
        }

        if (unitMeasureNames.size() > 0) {
            UnitMeasureDataManager.getInstance().loadDataByFieldValues(ByField.NAME, unitMeasureNames, false);
        }
    }

    @Override
    public String getDataServiceRequestString() {
        // Inactive and deleted tasks are requested too. The query is appended straight after the
        // endpoint, since no separator is added here.
        return DataEndpoint.TASK.getEndpoint() + "includeInactiveData=true&includeDeletedData=true";
    }

    @Override
    public String getEntityType() {
        return "Task";
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Task> taskList, boolean forceReload) throws IOException {
        HashSet<String> divisionIds = new HashSet<>();
        HashSet<String> parentTaskIds = new HashSet<>();
        HashSet<String> unitMeasureIds = new HashSet<>();
        // processedTaskIds keeps parents that are already in the list from being fetched. For [B
        // (parent A), A], B adds A, then A's own turn removes it. For [A, B (parent A)], B's
        // parent is never added.
        HashSet<String> processedTaskIds = new HashSet<>();
        for (Task task : taskList) {
            String task_id = task.getId();
            processedTaskIds.add(task_id);
            if (parentTaskIds.contains(task_id)) {
                parentTaskIds.remove(task_id);
            }
            if (task.getDivision_id() != null && !task.getDivision_id().trim().isEmpty()) {
                divisionIds.add(task.getDivision_id());
            }
            String parent_id = task.getParent_id();
            if (Utils.notEmpty(parent_id) && !processedTaskIds.contains(parent_id)) {
                parentTaskIds.add(parent_id);
            }
            if (task.getUnitMeasureId() != null && !task.getUnitMeasureId().trim().isEmpty()) {
                unitMeasureIds.add(task.getUnitMeasureId());
            }
        }

        if (divisionIds.size() > 0) {
            DivisionDataManager.getInstance().loadDataByFieldValues(ByField.ID, divisionIds, forceReload);
        }

        // Only parents missing from taskList are fetched, by ID and with the caller's forceReload.
        if (parentTaskIds.size() > 0) {
            loadDataByFieldValues(ByField.ID, parentTaskIds, forceReload);
        }

        if (unitMeasureIds.size() > 0) {
            UnitMeasureDataManager.getInstance().loadDataByFieldValues(ByField.ID, unitMeasureIds, forceReload);
        }

        // Runs after every load above, because getFullPathName looks up each parent by ID.
        for(Task task : taskList) {
            task.setFullName(getFullPathName(task));
        }
    }

    /**
     * Recursively prefixes each ancestor's name. Paint under Walls under House, which has no
     * parent, gives "House:Walls:Paint". The chain stops when the parent ID is null or the lookup
     * returns null, and the result keeps the names found up to that point.
     */
    private String getFullPathName(Task task) throws IOException {
        String fullPathName = task.getName();
        if (task.getParentId() != null) {
            Task parent = getDataByFieldValue(ByField.ID, task.getParentId());
            if (parent != null) {
                fullPathName = getFullPathName(parent) + ":" + fullPathName;
            }
        }
        return fullPathName;
    }

    @Override
    public Parser<Task> getParser(ArrayList<Task> taskList) {
        // Each call builds a new TaskParser over the given list.
        return new TaskParser(taskList);
    }
}
