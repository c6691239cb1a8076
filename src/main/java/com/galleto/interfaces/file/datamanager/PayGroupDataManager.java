/*
 * Singleton manager for pay groups, read from the PAY_GROUP endpoint with inactive ones included
 * and parsed by PayGroupParser. getInstance builds the instance lazily under a class lock, and
 * destroy clears it so the next call rebuilds it. Import throws UnsupportedOperationException,
 * getEntityType gives null, and loading pay groups pulls in no other records.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.PayGroup;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.PayGroupParser;
import com.galleto.interfaces.file.parse.Parser;

import java.util.ArrayList;

/**
 * Singleton manager for pay groups. They are read only and have no associated entities.
 */
public class PayGroupDataManager extends DataManager<PayGroup> {
    /**
     * volatile so the unlocked first check in getInstance never sees a partly built manager.
     */
    private static volatile PayGroupDataManager instance;

    private PayGroupDataManager() {
    }

    public static PayGroupDataManager getInstance() {
        if (instance == null) {
            synchronized (PayGroupDataManager.class) {
                // Second check under the lock keeps two racing threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new PayGroupDataManager();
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
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        // The query text is appended directly to the endpoint string, with no separator added
        // here.
        return DataEndpoint.PAY_GROUP.getEndpoint() + "includeInactiveData=true";
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<PayGroup> list, boolean forceReload) {
    }

    @Override
    public Parser<PayGroup> getParser(ArrayList<PayGroup> list) {
        return new PayGroupParser(list);
    }
}
