/*
 * Singleton manager for pay periods from the PAY_PERIOD endpoint, without the inactive-data flag
 * the pay group and form requests add. Each JSON object becomes a PayPeriod through one Gson built
 * when the class loads and shared by every parser this manager returns. getInstance creates the
 * instance lazily with double-checked locking, and destroy clears it for the next call to rebuild.
 * Import is refused, getEntityType gives null, and there are no related records to load.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.PayPeriod;
import com.galleto.interfaces.file.parse.DefaultParser;
import com.galleto.interfaces.file.parse.Parser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Pay periods are loaded by id for the time batches that name them; they cannot be imported.
 */
public class PayPeriodDataManager extends DataManager<PayPeriod> {
    /**
     * volatile for the unlocked first read in getInstance.
     */
    private static volatile PayPeriodDataManager instance = null;

    /**
     * Built once, unlike FormDataManager, which builds a Gson for every parsed form; Instant
     * fields are read with Instant.parse.
     */
    private static final Gson GSON = WorkMaxDataManager.createGson();

    private PayPeriodDataManager() {}

    public static PayPeriodDataManager getInstance() {
        if (instance == null) {
            synchronized (PayPeriodDataManager.class) {
                // Checked again under the lock because another thread may have created it
                // meanwhile.
                if (instance == null) {
                    instance = new PayPeriodDataManager();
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
        return DataEndpoint.PAY_PERIOD.getEndpoint();
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<PayPeriod> payPeriods, boolean forceReload) {}

    @Override
    public Parser<PayPeriod> getParser(ArrayList<PayPeriod> payPeriods) {
        return new DefaultParser<PayPeriod>(payPeriods) {
            @Override
            public PayPeriod parseJsonObject(JsonObject jsonObject) {
                return GSON.fromJson(jsonObject, PayPeriod.class);
            }
        };
    }
}
