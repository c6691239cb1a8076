/*
 * Holds divisions from the divisions collection, inactive ones included but deleted ones not,
 * using DataManager's shared store and DivisionParser. Records arrive through the inherited full
 * or field-value loads. Import preparation throws UnsupportedOperationException.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Division;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.DivisionParser;
import com.galleto.interfaces.file.parse.Parser;

import java.util.ArrayList;

/**
 * Singleton manager for divisions. They are read only and have no associated entities.
 */
public class DivisionDataManager extends DataManager<Division> {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built manager to
     * every thread.
     */
    private static volatile DivisionDataManager instance;

    private DivisionDataManager() {
    }

    public static DivisionDataManager getInstance() {
        if (instance == null) {
            synchronized (DivisionDataManager.class) {
                if (instance == null) {
                    instance = new DivisionDataManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void destroy() {
        // After this the next getInstance creates a new manager with an empty store that must load
        // again.
        instance = null;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        // Any filter is appended after this parameter with an ampersand, since the string no
        // longer ends with the query mark.
        return DataEndpoint.DIVISION.getEndpoint() + "includeInactiveData=true";
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Division> list, boolean forceReload) {
    }

    @Override
    public Parser<Division> getParser(ArrayList<Division> list) {
        return new DivisionParser(list);
    }
}
