/*
 * Singleton data manager for vendors that builds the vendor request string and supplies a
 * VendorParser; it does not support imports or load associated entities.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Vendor;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.interfaces.file.parse.VendorParser;

import java.util.ArrayList;

public class VendorDataManager extends DataManager<Vendor> {
    private static volatile VendorDataManager instance;

    private VendorDataManager() {
    }

    public static VendorDataManager getInstance() {
        if (instance == null) {
            synchronized (VendorDataManager.class) {
                if (instance == null) {
                    instance = new VendorDataManager();
                }
            }
        }

        return instance;
    }

    /**
     * Clearing the instance makes the next getInstance create a new manager.
     */
    @Override
    public void destroy() {
        instance = null;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        return DataEndpoint.VENDOR.getEndpoint() + "includeInactiveData=true&includeDeletedData=true";
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Vendor> vendors, boolean forceReload) {

    }

    @Override
    public Parser<Vendor> getParser(ArrayList<Vendor> vendors) {
        return new VendorParser(vendors);
    }
}
