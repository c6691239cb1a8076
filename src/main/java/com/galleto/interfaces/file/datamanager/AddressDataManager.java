/*
 * Lazily created single instance that fetches addresses from the addresses collection with no
 * extra query parameters and parses them with AddressParser. Storage, lookups and chunked loading
 * come from DataManager; import preparation throws UnsupportedOperationException.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Address;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.AddressParser;
import com.galleto.interfaces.file.parse.Parser;

import java.util.ArrayList;

/**
 * Singleton manager for addresses. They are read only and have no associated entities.
 */
public class AddressDataManager extends DataManager<Address> {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile AddressDataManager instance;

    private AddressDataManager() {
    }

    public static AddressDataManager getInstance() {
        if (instance == null) {
            synchronized (AddressDataManager.class) {
                if (instance == null) {
                    instance = new AddressDataManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void destroy() {
        // Clears only the static reference: the next getInstance builds a fresh manager with an
        // empty store, while callers still holding the old one keep its data.
        instance = null;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        return DataEndpoint.ADDRESS.getEndpoint();
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Address> list, boolean forceReload) {
    }

    @Override
    public Parser<Address> getParser(ArrayList<Address> list) {
        return new AddressParser(list);
    }
}
