/*
 * Serves employees, inactive and deleted included, to the asset managers, which load them by id in
 * batches. Import preparation scans rows for the external id column and fetches the matching
 * employees in one call. getEmployeeByUserId instead loads the whole collection once through
 * getAllData and searches it linearly.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.EmployeeParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Singleton manager for employees. Employees have no associated entities to load.
 */
public class EmployeeDataManager extends DataManager<Employee> {
    /**
     * volatile so the double-checked locking in getInstance hands out a fully constructed manager.
     */
    private static volatile EmployeeDataManager instance;

    private EmployeeDataManager() {
    }

    public static EmployeeDataManager getInstance() {
        if (instance == null) {
            synchronized (EmployeeDataManager.class) {
                if (instance == null) {
                    instance = new EmployeeDataManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void destroy() {
        instance = null;
    }

    /**
     * Loads the employees the import rows name by external id in one batched call, so each row can
     * be matched against the service.
     */
    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) throws IOException {
        HashSet<String> employeeExternalIds = new HashSet<>();

        for (String[] employeeData : fieldValues) {
            // A row whose length differs from the field list is ignored, since a short row would
            // index past its end.
            if (employeeData.length == fieldList.size()) {
                for (int i = 0; i < fieldList.size(); i++) {
                    // Only the external id column counts; Utils.notEmpty drops blank cells before
                    // they reach the filter.
                    if (fieldList.get(i).getId().equals(EmployeeParser.EXTERNAL_ID_FIELD_ID) && Utils.notEmpty(employeeData[i])) {
                        employeeExternalIds.add(employeeData[i]);
                    }
                }
            }
        }

        // No request when no row carried an external id; with forceReload false, ids already
        // stored are not refetched.
        if (employeeExternalIds.size() > 0) {
            loadDataByFieldValues(ByField.EXTERNAL_ID, employeeExternalIds, false);
        }
    }

    @Override
    public String getDataServiceRequestString() {
        // Deleted and inactive records are included, so lookups by external id find them as well.
        return DataEndpoint.EMPLOYEE.getEndpoint() + "includeInactiveData=true&includeDeletedData=true";
    }

    @Override
    public String getEntityType() {
        return "Employee";
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Employee> employeeList, boolean forceReload) {
    }

    @Override
    public Parser<Employee> getParser(ArrayList<Employee> employeeList) {
        return new EmployeeParser(employeeList);
    }

    /**
     * The employee whose user has the id, from all employees. A blank id gives null.
     */
    public Employee getEmployeeByUserId(String userId) throws IOException {
        if (Utils.notEmpty(userId)) {
            // getAllData fully loads on first use and returns a copy, so each call scans every
            // employee; a set has no fixed order, so if two employees share a user id either may
            // be returned.
            for (Employee employee : getAllData()) {
                // Exact, case-sensitive match, unlike the case-insensitive field lookups of
                // DataManager.
                if (userId.equals(employee.getUser_id())) {
                    return employee;
                }
            }
        }
        return null;
    }
}
