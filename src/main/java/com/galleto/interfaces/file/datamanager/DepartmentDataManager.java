/*
 * Keeps departments from the departments collection, inactive ones included but deleted ones not,
 * in DataManager's shared store, parsed with DepartmentParser. Loading happens on demand through
 * the inherited getAllData or field-value lookups. Import preparation throws
 * UnsupportedOperationException.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Department;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.DepartmentParser;
import com.galleto.interfaces.file.parse.Parser;

import java.util.ArrayList;

/**
 * Singleton manager for departments. They are read only and have no associated entities.
 */
public class DepartmentDataManager extends DataManager<Department> {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile DepartmentDataManager instance;

    private DepartmentDataManager() {
    }

    public static DepartmentDataManager getInstance() {
        if (instance == null) {
            synchronized (DepartmentDataManager.class) {
                if (instance == null) {
                    instance = new DepartmentDataManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void destroy() {
        // Only the static reference is cleared; any caller still holding the old manager keeps its
        // store.
        instance = null;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        // The parameter follows the query mark directly, so requestForData joins a later filter
        // with an ampersand.
        return DataEndpoint.DEPARTMENT.getEndpoint() + "includeInactiveData=true";
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Department> list, boolean forceReload) {
    }

    @Override
    public Parser<Department> getParser(ArrayList<Department> list) {
        return new DepartmentParser(list);
    }
}
