/*
 * Singleton for devices read from the devices collection with inactive ones included, parsed by
 * DeviceParser. Devices load no associated records, and import preparation throws
 * UnsupportedOperationException.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Device;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.DeviceParser;
import com.galleto.interfaces.file.parse.Parser;

import java.util.ArrayList;

public class DeviceDataManager extends DataManager<Device> {
    /**
     * Shared by every caller until destroy clears it; the double-checked locking in getInstance
     * relies on volatile.
     */
    private static volatile DeviceDataManager instance = null;

    private DeviceDataManager() {}

    public static DeviceDataManager getInstance() {
        if (instance == null) {
            synchronized (DeviceDataManager.class) {
                if (instance == null) {
                    instance = new DeviceDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void destroy() {
        instance = null;
    }

    @Override
    public String getDataServiceRequestString() {
        // Inactive devices are fetched too, so getAllInactiveData has records to filter.
        return DataEndpoint.DEVICE.getEndpoint() + "includeInactiveData=true";
    }

    @Override
    public Parser<Device> getParser(ArrayList<Device> devices) {
        return new DeviceParser(devices);
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getEntityType() {
        // Appears in importData's messages, e.g. "Could not import 2 Device records: ...".
        return "Device";
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Device> devices, boolean forceReload) {
    }
}
