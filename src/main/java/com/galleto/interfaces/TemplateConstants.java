/*
 * Constants shared by import and export templates: labels for line endings, delimiters, escape
 * characters, entity types, status and boolean formats, regions and units, plus the int codes used
 * with them. As interface fields, all are implicitly public static final, reachable by simple name
 * from implementing classes. Entity constants come in pairs: a fixed key string and a display
 * string. Several display strings pull labels from CustomLabelManager once, when this interface is
 * first initialised.
 */
package com.galleto.interfaces;

import com.galleto.xpressmax.datamanagers.CustomLabelManager;

public interface TemplateConstants {
	// Import global settings
    //Line ending
	String CARRIAGE_RETURN_LINE_FEED_STRING = "Carriage Return/Line Feed";
    /**
     * Line-ending choices are identified by these display strings, not by the characters they
     * stand for.
     */
    String CARRIAGE_RETURN_STRING = "Carriage Return";
    String LINE_FEED_STRING = "Line Feed";
    String LINE_FEED_CARRIAGE_RETURN_STRING = "Line Feed/Carriage Return";
    String NO_LINE_ENDING_STRING = "No Line Ending";
    // Delimiter
    String DELIMITER_COMMA_STRING = "Comma";
    /**
     * Delimiter labels. "Other" carries no delimiter character of its own here.
     */
    String DELIMITER_TAB_STRING = "Tab";
    String DELIMITER_PIPE_STRING = "Pipe";
    String DELIMITER_OTHER_STRING = "Other";
    String DELIMITER_NONE_STRING = "None";
    // Escape Character
    String ESCAPE_CHARACTER_DOUBLE_QUOTE_STRING = "Double Quote";
    String ESCAPE_CHARACTER_SINGLE_QUOTE_STRING = "Single Quote";
    String ESCAPE_CHARACTER_NO_STRING = "No Escape Character";
    // Import objects
    String ENTITY_FORMS_STRING = "Forms";
    /**
     * Fixed entity keys. Unlike the display strings below, these never vary with custom labels.
     */
    String ENTITY_TIME_RECORDS_STRING = "Time Records";
    String ENTITY_EMPLOYEE_STRING = "Employee";
    String ENTITY_LOCATION_STRING = "Location";
    String ENTITY_DEVICE_STRING = "Device";
    String ENTITY_TASK_STRING = "Task";
    String ENTITY_ASSET_STRING = "Asset";
    String ENTITY_ASSET_USAGE_STRING = "Asset Usage";
    String ENTITY_ASSET_ASSIGNMENT_STRING = "Asset Assignment";
    String ENTITY_MULTIPLE_STRING = "Multiple";
    String ENTITY_DEPARTMENT_STRING = "Department";
    String ENTITY_DIVISION_STRING = "Division";
    String ENTITY_LOCATION_TASK_RESTRICTIONS_STRING = "Location/Task Restrictions";
    String ENTITY_GROUPING_STRING = "Grouping";
    // DISPLAY_STRING
    String ENTITY_FORMS_DISPLAY_STRING = "Forms";
    String ENTITY_TIME_RECORDS_DISPLAY_STRING = "Time Records";
    /**
     * Evaluated once at interface initialisation. A label changed in CustomLabelManager later
     * leaves this value as it was.
     */
    String ENTITY_EMPLOYEE_DISPLAY_STRING = CustomLabelManager.getEmployeeLabel();
    String ENTITY_LOCATION_DISPLAY_STRING = CustomLabelManager.getLocationLabel();
    String ENTITY_DEVICE_DISPLAY_STRING = "Device";
    String ENTITY_TASK_DISPLAY_STRING = CustomLabelManager.getTaskLabel();
    /**
     * Asset has three display strings that share the custom label with different suffixes. For
     * example, a label "Tool" gives "Tool Inventory", "Tool Usage" and "Tool Assignment".
     */
    String ENTITY_ASSET_DISPLAY_STRING = CustomLabelManager.getAssetLabel() + " Inventory";
    String ENTITY_ASSET_USAGE_DISPLAY_STRING = CustomLabelManager.getAssetLabel() + " Usage";
    String ENTITY_ASSET_ASSIGNMENT_DISPLAY_STRING = CustomLabelManager.getAssetLabel() + " Assignment";
    String ENTITY_MULTIPLE_DISPLAY_STRING = "Multiple Sheets";
    String ENTITY_DEPARTMENT_DISPLAY_STRING = "Department";
    String ENTITY_DIVISION_DISPLAY_STRING = "Division";
    /**
     * Joins two custom labels, so with "Site" and "Job" it reads "Site/Job Restrictions".
     */
    String ENTITY_LOCATION_TASK_RESTRICTIONS_DISPLAY_STRING = CustomLabelManager.getLocationLabel() + "/"
    																	+ CustomLabelManager.getTaskLabel() + " Restrictions";
    String ENTITY_GROUPING_DISPLAY_STRING = "Grouping";
    
    // Export global settings
    int DEFINITION_EXPORT_TYPE = 1;
    int DEFINITION_IMPORT_TYPE = 2; // Definition type used to get either import or export definitions.
    /**
     * Status format labels. Each names the active value first and the inactive one second.
     */
    String STATUS_1_0 = "1 / 0 (Active / Inactive)";
    String STATUS_TRUE_FALSE = "True / False (Active / Inactive)";
    String STATUS_T_F = "T / F (Active / Inactive)";
    String STATUS_YES_NO = "Yes / No (Active / Inactive)";
    String STATUS_Y_N = "Y / N (Active / Inactive)";
    String STATUS_X_BLANK = "X / [Blank] (Active / Inactive)";
    /**
     * Boolean format labels. They mirror the status ones but without Active/Inactive wording, and
     * have no X/blank variant.
     */
    String BOOLEAN_TRUE_FALSE = "True / False";
    String BOOLEAN_T_F = "T / F (True / False)";
    String BOOLEAN_1_0 = "1 / 0 (True / False)";
    String BOOLEAN_YES_NO = "Yes / No (True / False)";
    String BOOLEAN_Y_N = "Y / N (True / False)";
    /**
     * OPEN and CLOSED share values 0 and 1 with other int constants here. Only the context of use
     * tells them apart.
     */
    int OPEN = 0;
    int CLOSED = 1;
    // Time Format
    int TIME_FORMAT_DECIMAL = 1;
    /**
     * Decimal versus minute time formats, coded 1 and 2.
     */
    int TIME_FORMAT_MINUTE = 2;
    /**
     * Status codes run 1 to 3, paired by order with the three status strings below.
     */
    int STATUS_ACTIVE = 1;
    int STATUS_INACTIVE = 2;
    int STATUS_DELETED = 3;
    String STATUS_ACTIVE_STRING = "Active";
    String STATUS_INACTIVE_STRING = "Inactive";
    String STATUS_DELETED_STRING = "Deleted";
    String JSON_FILE_EXTENSION = ".json";
    
    
    // Regional settings
    String REGION_CANADA_STRING = "Canada";
    String REGION_USA_STRING = "USA";
    String REGION_FRENCH_STRING = "French";
    String REGION_AUSTRALIA_STRING = "Australia";
    String REGION_INTERNATIONAL_STRING = "International";
    /**
     * Region codes are not contiguous: 4 and 6 are unused, so no code can be derived from a list
     * position.
     */
    int REGION_CANADA_CODE = 1;
    int REGION_USA_CODE = 2;
    int REGION_FRENCH_CODE = 3;
    int REGION_AUSTRALIA_CODE = 5;
    int REGION_INTERNATIONAL_CODE = 7;
    
    // Unit System (Imperial or Metric)
    int UNIT_SYSTEM_IMPERIAL = 1;
    /**
     * Unit system codes: 1 is imperial, 2 is metric.
     */
    int UNIT_SYSTEM_METRIC = 2;

    // Used to identify import actions 0 = insert, 1 = update
    int IMPORT_ACTION_INSERT = 0;
    /**
     * Insert and update are coded 0 and 1.
     */
    int IMPORT_ACTION_UPDATE = 1;
    String CHECK_MARK = "\u2713"; // Unicode character point that displays as a check-mark
    /**
     * Pseudo-columns use negative string ids: -1 for an ignored field, -2 for the selection column
     * and -3 for the action column.
     */
    String IGNORED_FIELD_ID = "-1";
    String IGNORED_FIELD_NAME = "Ignored Field";
    String SELECT_COLUMN_FIELD_ID = "-2";
    /**
     * The selection column header is just the check mark character.
     */
    String SELECT_COLUMN_FIELD_NAME = CHECK_MARK;
    String IMPORT_ACTION_FIELD_ID = "-3"; // Static field id used for import action (insert/update)
    String IMPORT_ACTION_FIELD_NAME = "Action";
    
    /**
     * Fixed index 1 for the action column, as opposed to its string field id "-3".
     */
    int IMPORT_ACTION_COLUMN_INDEX = 1;
    String GOOGLE_MAP_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
}
