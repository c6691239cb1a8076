/*
 * Converts employees between three forms: service JSON read through EmployeeJson, one import row
 * of text values, and export cells read by record index. An import row is matched by external id
 * against the employee that EmployeeDataManager holds. The stored values are copied, the row's
 * columns are written over them, and the required names are checked. Only a result without parsing
 * errors gets an import action and a selected flag, and toJsonObject then builds the record sent
 * for the import. The id constants link the import field list to the switches in parseEmployee and
 * parseField.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;
import com.galleto.enums.ImportAction;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.CustomFieldSetDataManager;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.json.EmployeeJson;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads employees from the data service and from import rows. The external id field id is the
 * one EmployeeDataManager.loadImportData reads.
 */
public class EmployeeParser extends Parser<Employee> {

    /**
     * These ids are matched as strings in both switches below, so each id must stay unique within
     * this class.
     */
    public static final String STATUS_FIELD_ID = "3";
    public static final String EXTERNAL_ID_FIELD_ID = "5";
    public static final String CODE_FIELD_ID = "8";
    public static final String FIRST_NAME_FIELD_ID = "9";
    public static final String MIDDLE_NAME_FIELD_ID = "10";
    public static final String LAST_NAME_FIELD_ID = "11";
    public static final String PIN_FIELD_ID = "12";

    /**
     * These static Field instances are shared by every list that getImportFieldList returns.
     */
    private static final Field ignoredField = new Field(Entity.EMPLOYEE, TemplateConstants.IGNORED_FIELD_ID, TemplateConstants.IGNORED_FIELD_NAME);
    private static final Field statusField = new Field(Entity.EMPLOYEE, STATUS_FIELD_ID, "Status", FieldType.STATUS);
    private static final Field externalIdField = new Field(Entity.EMPLOYEE, EXTERNAL_ID_FIELD_ID, "External ID (Required)");
    private static final Field codeField = new Field(Entity.EMPLOYEE, CODE_FIELD_ID, "Code");
    private static final Field firstNameField = new Field(Entity.EMPLOYEE, FIRST_NAME_FIELD_ID, "First Name (Required)");
    private static final Field middleNameField = new Field(Entity.EMPLOYEE, MIDDLE_NAME_FIELD_ID, "Middle Name");
    private static final Field lastNameField = new Field(Entity.EMPLOYEE, LAST_NAME_FIELD_ID, "Last Name (Required)");
    private static final Field pinField = new Field(Entity.EMPLOYEE, PIN_FIELD_ID, "Pin");

    private static final Gson GSON = WorkMaxDataManager.createGson();

    public EmployeeParser(ArrayList<Employee> employeeList) {
        super(employeeList);
    }

    /**
     * The import fields, followed by one for each active employee custom field.
     */
    public static ArrayList<Field> getImportFieldList() throws IOException {
        // The ignored field comes first and the custom fields are appended last. Row values are
        // matched by field id, not by position in this list.
        ArrayList<Field> fieldList = new ArrayList<Field>();
        fieldList.add(ignoredField);
        fieldList.add(statusField);
        fieldList.add(externalIdField);
        fieldList.add(codeField);
        fieldList.add(firstNameField);
        fieldList.add(middleNameField);
        fieldList.add(lastNameField);
        fieldList.add(pinField);
        fieldList.addAll(getCustomFieldList(Entity.EMPLOYEE, CustomFieldSetDataManager.getEmployeeCustomFieldSet(), CustomLabelManager.getEmployeeLabel()));
        return fieldList;
    }

    /**
     * Builds the employee of one import row and its import action against the employee with the
     * same external id. Columns the row does not have keep the values the service holds.
     */
    public static Employee parseEmployee(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        Employee employee = new Employee();
        // When reportInvalidRow returns true, the bare employee is returned at once, with no
        // lookup, no import action and selected left unset.
        if (reportInvalidRow(employee, fieldList, fieldValues, EXTERNAL_ID_FIELD_ID)) {
            return employee;
        }
        String externalId = getImportValue(fieldList, fieldValues, EXTERNAL_ID_FIELD_ID);
        // A null result means no employee with this external id exists, and wmEmployee then stays
        // null as the baseline for the import action.
        Employee wmEmployee = EmployeeDataManager.getInstance().getDataByFieldValue(DataManager.ByField.EXTERNAL_ID, externalId);
        if (wmEmployee != null) {
            // The row is applied to an employee rebuilt from wmEmployee's JSON rather than to
            // wmEmployee itself, which is kept unchanged for the comparison that decides the
            // import action.
            employee = EmployeeJson.getEmployeeFromJson(GSON.toJsonTree(wmEmployee).getAsJsonObject());
        }
        // Set after the copy so that a new employee also carries the row's external id.
        employee.setExternalId(externalId);
        // fieldValues[i] is paired with fieldList.get(i), so the row must have at least as many
        // values as fieldList has fields.
        for (int i = 0; i < fieldList.size(); i++) {
            String value = fieldValues[i];
            // Fields without a case, such as the ignored and external id columns, go to default
            // and change the employee only when getCustomFieldSortOrder returns a sort order.
            switch (fieldList.get(i).getId()) {
                case STATUS_FIELD_ID:
                    setImportStatus(employee, value);
                    break;
                case CODE_FIELD_ID:
                    employee.setCode(value);
                    break;
                case FIRST_NAME_FIELD_ID:
                    employee.setFirstName(value);
                    break;
                case MIDDLE_NAME_FIELD_ID:
                    employee.setMiddleName(value);
                    break;
                case LAST_NAME_FIELD_ID:
                    employee.setLastName(value);
                    break;
                case PIN_FIELD_ID:
                    employee.setPin(value);
                    break;
                default:
                    Integer sortOrder = getCustomFieldSortOrder(Entity.EMPLOYEE, fieldList.get(i));
                    if (sortOrder != null) {
                        employee.setCustomFieldValue(value, sortOrder);
                    }
            }
        }
        // The checks run after the loop, so stored values count: a row with no First Name column
        // still passes when the existing employee has a first name.
        if (!Utils.notEmpty(employee.getFirstName())) {
            employee.getParsingErrorReport().addParsingError("First Name is empty!");
        }
        if (!Utils.notEmpty(employee.getLastName())) {
            employee.getParsingErrorReport().addParsingError("Last Name is empty!");
        }
        // Only an error-free row gets an action. Selected is true only when the action is not
        // NONE, so rows that change nothing start unselected.
        if (!employee.getParsingErrorReport().parsingErrorExists()) {
            employee.setImportAction(Utils.determineEmployeeImportAction(wmEmployee, employee));
            employee.setSelected(employee.getImportAction() != ImportAction.NONE);
        }
        return employee;
    }

    @Override
    public Object parseField(Field field, int recordIndex) throws IOException {
        // An index outside the list leaves this "" as the result.
        Object fieldValue = "";
        if ((recordIndex >= 0) && (recordIndex < workMaxDtoList.size())) {
            Employee employee = workMaxDtoList.get(recordIndex);
            switch (field.getId()) {
                case TemplateConstants.SELECT_COLUMN_FIELD_ID:
                    fieldValue = Boolean.valueOf(employee.isSelected());
                    break;
                case STATUS_FIELD_ID:
                    // The stored status is turned into its text form here, rather than returned
                    // raw.
                    fieldValue = getStatusString(employee.getStatus());
                    break;
                case EXTERNAL_ID_FIELD_ID:
                    fieldValue = employee.getExternalId();
                    break;
                case CODE_FIELD_ID:
                    fieldValue = employee.getCode();
                    break;
                case FIRST_NAME_FIELD_ID:
                    fieldValue = employee.getFirstName();
                    break;
                case MIDDLE_NAME_FIELD_ID:
                    fieldValue = employee.getMiddleName();
                    break;
                case LAST_NAME_FIELD_ID:
                    fieldValue = employee.getLastName();
                    break;
                case PIN_FIELD_ID:
                    fieldValue = employee.getPin();
                    break;
                default:
                    Integer sortOrder = getCustomFieldSortOrder(Entity.EMPLOYEE, field);
                    if (sortOrder != null) {
                        fieldValue = employee.getCustomFieldValue(sortOrder);
                    }
            }
            // A null getter or custom value becomes "", while an id with no matching case and no
            // custom sort order keeps the initial "".
            if (fieldValue == null) {
                fieldValue = "";
            }
        }
        return fieldValue;
    }

    @Override
    public Employee parseJsonObject(JsonObject jsonObject) {
        return EmployeeJson.getEmployeeFromJson(jsonObject);
    }

    @Override
    public Employee parseImportData(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        return parseEmployee(fieldList, fieldValues);
    }

    /**
     * The record an import sends: the import values with the id, when the employee exists, and
     * the status.
     */
    @Override
    public JsonObject toJsonObject(Employee employee) {
        JsonObject jsonObject = EmployeeJson.toJsonObjectForImport(employee, false);
        // Gson's addProperty replaces any status member the import builder already wrote, so this
        // status always wins.
        jsonObject.addProperty("status", employee.getStatus());
        return jsonObject;
    }
}
