/*
 * Fetches asset usage records from the assetUsages collection only through getAssetUsageList's
 * start-time range, because disableFullLoading stops loadAllData. Every range load stores the
 * records and then calls loadAssociatedEntities. That method gathers each usage's asset, employee
 * and location ids into sets and loads them through the matching singleton managers, one batched
 * call per kind.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.AssetUsage;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.AssetUsageParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Asset usage is loaded only by start time range, never in full, and cannot be imported.
 */
public class AssetUsageDataManager extends DataManager<AssetUsage> {
    /**
     * volatile for the double-checked locking in getInstance; destroy resets it so the next call
     * starts with an empty store.
     */
    private static volatile AssetUsageDataManager instance = null;

    private AssetUsageDataManager() {}

    public static AssetUsageDataManager getInstance() {
        if (instance == null) {
            synchronized (AssetUsageDataManager.class) {
                if (instance == null) {
                    instance = new AssetUsageDataManager();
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
    public boolean disableFullLoading() {
        // loadAllData therefore never sets fullyLoaded here, so loads by field value are never
        // short-circuited by it.
        return true;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        // No extra parameters: the string ends with the query mark, so requestForData appends the
        // filter with no ampersand.
        return DataEndpoint.ASSET_USAGE.getEndpoint();
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<AssetUsage> assetUsages, boolean forceReload) throws IOException {
        // Sets drop duplicate ids, e.g. ten usages of one asset add a single asset id.
        HashSet<String> assetIds = new HashSet<>();
        HashSet<String> employeeIds = new HashSet<>();
        HashSet<String> locationIds = new HashSet<>();
        for (AssetUsage assetUsage : assetUsages) {
            TimeRecordDataManager.addId(assetIds, assetUsage.getAsset_id());
            TimeRecordDataManager.addId(employeeIds, assetUsage.getEmployee_id());
            TimeRecordDataManager.addId(locationIds, assetUsage.getLocation_id());
        }
        // forceReload passes through, so a forced reload of usages also refetches their assets,
        // employees and locations; range loads through getList pass false.
        AssetDataManager.getInstance().loadDataByFieldValues(ByField.ID, assetIds, forceReload);
        EmployeeDataManager.getInstance().loadDataByFieldValues(ByField.ID, employeeIds, forceReload);
        LocationDataManager.getInstance().loadDataByFieldValues(ByField.ID, locationIds, forceReload);
    }

    @Override
    public Parser<AssetUsage> getParser(ArrayList<AssetUsage> assetUsages) {
        return new AssetUsageParser(assetUsages);
    }

    public ArrayList<AssetUsage> getAssetUsageList(LocalDateTime from, LocalDateTime to) throws IOException {
        // The service filter uses ge and le, so a usage starting exactly at the to bound is kept;
        // a usage with no start timestamp is dropped.
        return getList(from, to, "startTimeStamp", assetUsage -> assetUsage.getStartTimeStampAsZonedDateTime());
    }
}
