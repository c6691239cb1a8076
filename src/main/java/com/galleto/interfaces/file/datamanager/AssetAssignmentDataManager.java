/*
 * Fetches asset assignments from the assetAssignments collection with their notes expanded inline,
 * only through getAssetAssignmentList's time-range filter, since disableFullLoading makes
 * loadAllData return at once. Each fetched batch goes to loadAssociatedEntities, which gathers
 * asset, employee and location ids through TimeRecordDataManager.addId and hands them to those
 * managers' singletons. After a range load, lookups of the related assets, employees and locations
 * can be answered from their stores.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.AssetAssignment;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Note;
import com.galleto.interfaces.file.parse.AssetAssignmentParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Asset assignments, with their notes, are loaded only by assignment time range, never in full,
 * and cannot be imported.
 */
public class AssetAssignmentDataManager extends DataManager<AssetAssignment> {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile AssetAssignmentDataManager instance = null;

    private AssetAssignmentDataManager() {}

    public static AssetAssignmentDataManager getInstance() {
        if (instance == null) {
            synchronized (AssetAssignmentDataManager.class) {
                if (instance == null) {
                    instance = new AssetAssignmentDataManager();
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
        // loadAllData then returns without a request and never sets fullyLoaded, so getAllData
        // answers only what range loads have stored, and loads by field value are never cut short.
        return true;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        // The expansion follows the query mark directly, so requestForData joins any filter with
        // an ampersand; the notes come back inline with each assignment.
        return DataEndpoint.ASSET_ASSIGNMENT.getEndpoint() + "$expand=notes";
    }

    @Override
    public String getEntityType() {
        return null;
    }

    /**
     * Loads the assets, the employees (assigned by, from and to, and the note authors) and the
     * locations (current and previous), one batched call per kind.
     */
    @Override
    public void loadAssociatedEntities(ArrayList<AssetAssignment> assetAssignments, boolean forceReload) throws IOException {
        // Sets so an id shared by several assignments, e.g. one employee who both assigns and
        // receives, is requested once.
        HashSet<String> assetIds = new HashSet<>();
        HashSet<String> employeeIds = new HashSet<>();
        HashSet<String> locationIds = new HashSet<>();
        for (AssetAssignment assetAssignment : assetAssignments) {
            TimeRecordDataManager.addId(assetIds, assetAssignment.getAsset_id());
            TimeRecordDataManager.addId(employeeIds, assetAssignment.getAssignedBy_id());
            TimeRecordDataManager.addId(employeeIds, assetAssignment.getAssignedFrom_id());
            TimeRecordDataManager.addId(employeeIds, assetAssignment.getAssignedTo_id());
            TimeRecordDataManager.addId(locationIds, assetAssignment.getLocation_id());
            TimeRecordDataManager.addId(locationIds, assetAssignment.getPreviousLocation_id());
            // getNotes can be null, and iterating it would throw.
            if (assetAssignment.getNotes() != null) {
                for (Note note : assetAssignment.getNotes()) {
                    TimeRecordDataManager.addId(employeeIds, note.getAuthorId());
                }
            }
        }
        // Each call skips ids already stored unless forceReload is set, and returns at once on an
        // empty set or a fully loaded manager.
        AssetDataManager.getInstance().loadDataByFieldValues(ByField.ID, assetIds, forceReload);
        EmployeeDataManager.getInstance().loadDataByFieldValues(ByField.ID, employeeIds, forceReload);
        LocationDataManager.getInstance().loadDataByFieldValues(ByField.ID, locationIds, forceReload);
    }

    @Override
    public Parser<AssetAssignment> getParser(ArrayList<AssetAssignment> assetAssignments) {
        return new AssetAssignmentParser(assetAssignments);
    }

    public ArrayList<AssetAssignment> getAssetAssignmentList(LocalDateTime from, LocalDateTime to) throws IOException {
        // The service filters on assignedTimeStamp with ge and le, then getList drops any record
        // whose assigned timestamp is missing or falls outside from and to.
        return getList(from, to, "assignedTimeStamp", assetAssignment -> assetAssignment.getAssignedTimestampAsZonedDateTime());
    }
}
