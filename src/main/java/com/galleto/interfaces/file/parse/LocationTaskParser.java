/*
 * Imports location-task rows from CSV records and renders them back as cells. The static
 * parseLocationTask walks the user-selected column list alongside one record's values. It resolves
 * location and task external IDs to existing records through their data managers and parses budget
 * hours and units; parseImportData delegates to it. parseField then reads the resulting
 * LocationTask by field ID for display. Problems are written to the task's parsing error report
 * rather than thrown, and JSON conversion in either direction is unsupported.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.LocationTask;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * LocationTaskParser which extends com.galleto.interfaces.file.parse.DefaultParser class.
 * 
 */
public class LocationTaskParser extends DefaultParser<LocationTask> {

    /**
     * The same ID constants drive both import in parseLocationTask and display in parseField.
     */
    public static final String LOCATION_EXTERNAL_ID_FIELD_ID = "3";    
    public static final String TASK_EXTERNAL_ID_FIELD_ID = "4";
    public static final String BUDGET_HOURS_FIELD_ID = "5";
    public static final String BUDGET_UNITS_FIELD_ID = "6";

    /**
     * "Required" is only display text. parseLocationTask rejects a blank value only for columns
     * that appear in the selected field list, so a list without the location or task column
     * produces no error for it.
     */
    public static final String LOCATION_EXTERNAL_ID_FIELD_NAME = CustomLabelManager.getLocationLabel() + " External ID (Required)";
    public static final String TASK_EXTERNAL_ID_FIELD_NAME = CustomLabelManager.getTaskLabel() + " External ID (Required)";
    public static final String BUDGET_HOURS_FIELD_NAME = "Budget Hours";
    public static final String BUDGET_UNITS_FIELD_NAME = "Budget Units";
    
    private static final Field IGNORED_FIELD = new Field(Entity.LOCATION_TASK_RESTRICTIONS, TemplateConstants.IGNORED_FIELD_ID, TemplateConstants.IGNORED_FIELD_NAME);
    private static final Field LOCATION_EXTERNAL_ID_FIELD = new Field(Entity.LOCATION_TASK_RESTRICTIONS, LOCATION_EXTERNAL_ID_FIELD_ID, LOCATION_EXTERNAL_ID_FIELD_NAME);
    private static final Field TASK_EXTERNAL_ID_FIELD = new Field(Entity.LOCATION_TASK_RESTRICTIONS, TASK_EXTERNAL_ID_FIELD_ID, TASK_EXTERNAL_ID_FIELD_NAME);
    private static final Field BUDGET_HOURS_FIELD = new Field(Entity.LOCATION_TASK_RESTRICTIONS, BUDGET_HOURS_FIELD_ID, BUDGET_HOURS_FIELD_NAME);
    private static final Field BUDGET_UNITS_FIELD = new Field(Entity.LOCATION_TASK_RESTRICTIONS, BUDGET_UNITS_FIELD_ID, BUDGET_UNITS_FIELD_NAME);

    /**
     * Constructor
     * 
     * @param locationTaskList - list of LocationTask objects
     */
    public LocationTaskParser(ArrayList<LocationTask> locationTaskList) {
        super(locationTaskList);
    }

    /**
     * Returns a list of importable fields 
     * 
     * @return list of importable fields
     */
    public static ArrayList<Field> getImportFieldList() {
        // A fresh list is built on each call, so a caller may change it without affecting other
        // callers. Its order is the order of the add calls, with no sorting.
        ArrayList<Field> fieldList = new ArrayList<Field>();

        fieldList.add(IGNORED_FIELD);
        fieldList.add(LOCATION_EXTERNAL_ID_FIELD);
        fieldList.add(TASK_EXTERNAL_ID_FIELD);
        fieldList.add(BUDGET_HOURS_FIELD);
        fieldList.add(BUDGET_UNITS_FIELD);
        
        return fieldList;
    }

    /**
     * Parses given field list, field values to create a LocationTask object. Returns created location task object.
     * 
     * @param fieldList - list of Field objects which is filled while parsing CSV file.
     * @param fieldValues - list of String objects which fields are filled with while parsing each record of import file.
     * @return LocationTask which created by parsing the field values with the structure defined with fieldList values.
     * @throws IOException
     */
    public static LocationTask parseLocationTask(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        // The task starts selected. Every failure below returns the partly filled task with an
        // entry in its parsing error report instead of throwing, so callers must check that
        // report.
        LocationTask locationTask = new LocationTask();
        locationTask.setSelected(true);

        // Values are matched to fields by position, so the counts must agree. For example, 4
        // selected fields and a record with 5 values add one error and return before any value is
        // read.
        if (fieldList.size() != fieldValues.length) {
            locationTask.getParsingErrorReport().addParsingError("Number of fields in 'CSV file' and 'Import Items' is not equal. CSV record has " + fieldValues.length + " fields whreas " + fieldList.size() + " fields are selected in 'Import Items'");
            return locationTask;
        }
            
        // The loop stops at the first error, so later columns are not read. If a field ID repeats,
        // the later column overwrites the earlier one's result.
        for (int i = 0; i < fieldList.size(); i++) {
            Field field = fieldList.get(i);
            if (field.getId().equals(LOCATION_EXTERNAL_ID_FIELD_ID)) {
                String locationExternalId = fieldValues[i];
                // A null, blank or whitespace-only external ID is an error for a selected location
                // column.
                if ((locationExternalId == null) || (locationExternalId.trim().isEmpty())) {
                    locationTask.getParsingErrorReport().addParsingError(CustomLabelManager.getLocationLabel() + " External ID is empty!");
                    return locationTask;
                }
                // The existing location is looked up by external ID. Only its ID and the external
                // ID from the file are copied into a new Location, so the task holds a minimal
                // reference rather than the stored object.
                Location location = LocationDataManager.getInstance().getDataByFieldValue(DataManager.ByField.EXTERNAL_ID, locationExternalId);
                if (location == null) {
                    locationTask.getParsingErrorReport().addParsingError("No " + CustomLabelManager.getLocationLabel() + " is found in WorkMax with External ID " + locationExternalId);
                    return locationTask;
                } else {
                    Location newLocation = new Location();
                    newLocation.setId(location.getId());
                    newLocation.setExternalId(locationExternalId);
                    locationTask.setLocation(newLocation);
                }
            } else if (field.getId().equals(TASK_EXTERNAL_ID_FIELD_ID)) {
                String taskExternalId = fieldValues[i];
                if ((taskExternalId == null) || (taskExternalId.trim().isEmpty())) {
                    locationTask.getParsingErrorReport().addParsingError(CustomLabelManager.getTaskLabel() + " External ID is empty!");
                    return locationTask;
                }
                // Task lookup mirrors the location handling: the external ID is looked up, and
                // only the found ID and the file's external ID are copied into a new Task.
                Task task = TaskDataManager.getInstance().getDataByFieldValue(DataManager.ByField.EXTERNAL_ID, taskExternalId);
                if (task == null) {
                    locationTask.getParsingErrorReport().addParsingError("No " + CustomLabelManager.getTaskLabel() + " is found in WorkMax with External ID " + taskExternalId);
                    return locationTask;
                } else {
                    Task newTask = new Task();
                    newTask.setId(task.getId());
                    newTask.setExternalId(taskExternalId);
                    locationTask.setTask(newTask);
                }   
            } else if (field.getId().equals(BUDGET_HOURS_FIELD_ID)) {
                String hoursString = fieldValues[i];
                // A blank budget cell is skipped, leaving the LocationTask default.
                // Double.parseDouble ignores surrounding whitespace, so " 7.5 " gives 7.5, while
                // "7,5" throws and records an error.
                if ((hoursString != null) && (!hoursString.trim().isEmpty())) {
                    try {
                        locationTask.setBudgetHours(Double.parseDouble(hoursString));
                    } catch (NumberFormatException nfe) {
                        locationTask.getParsingErrorReport().addParsingError(hoursString + " is not a valid budget hours."); 
                        return locationTask;                       
                    }
                }
            } else if (field.getId().equals(BUDGET_UNITS_FIELD_ID)) {
                String unitsString = fieldValues[i];
                if ((unitsString != null) && (!unitsString.trim().isEmpty())) {
                    try {
                        // Budget units follow the same rules as hours; for example, "12" becomes
                        // 12.0.
                        locationTask.setBudgetUnits(Double.parseDouble(unitsString));
                    } catch (NumberFormatException nfe) {
                        locationTask.getParsingErrorReport().addParsingError(unitsString + " is not a valid budget units."); 
                        return locationTask;                       
                    }
                }
            }            
        }
        
        return locationTask;
    }

    /**
     * Returns a cell value for display. An index outside 0 to size minus one gives an empty
     * string, as does a location or task column whose reference is null. An external ID that is
     * itself null is returned as null.
     */
    @Override
    public Object parseField(Field field, int recordIndex) {
        Object fieldValue = "";
        if ((recordIndex >= 0) && (recordIndex < workMaxDtoList.size())) {
            LocationTask locationTask = workMaxDtoList.get(recordIndex);
            switch (field.getId()) {
                case TemplateConstants.SELECT_COLUMN_FIELD_ID:
                    fieldValue = Boolean.valueOf(locationTask.isSelected());
                    break;
                case LOCATION_EXTERNAL_ID_FIELD_ID:
                    if (locationTask.getLocation() != null) {
                        fieldValue = locationTask.getLocation().getExternalId();
                    }
                    break;
                case TASK_EXTERNAL_ID_FIELD_ID:
                    if (locationTask.getTask() != null) {
                        fieldValue = locationTask.getTask().getExternalId();
                    }
                    break;
                case BUDGET_HOURS_FIELD_ID:
                    // Budget values are returned as their getters supply them, not as formatted
                    // text.
                    fieldValue = locationTask.getBudgetHours();
                    break;
                case BUDGET_UNITS_FIELD_ID:
                    fieldValue = locationTask.getBudgetUnits();
                    break;
            }
        }

        return fieldValue;
    }

    /**
     * Reports the location set during import.
     */
    @Override
    public Location getLocationFrom(LocationTask t) {
        return t.getLocation();
    }

    /**
     * Location tasks cannot be read from JSON; every call throws.
     */
    @Override
    public LocationTask parseJsonObject(JsonObject jsonObject) {
        throw new UnsupportedOperationException();
    }

    /**
     * CSV import delegates to the static parser, so both entry points share the same validation.
     */
    @Override
    public LocationTask parseImportData(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        return parseLocationTask(fieldList, fieldValues);
    }

    /**
     * Converting a location task to JSON is not supported, and every call throws.
     */
    @Override
    public JsonObject toJsonObject(LocationTask t) {
        throw new UnsupportedOperationException();
    }
}
