/*
 * Singleton manager for time records, which are fetched only by id or by an in-time range, never
 * in full, and are parsed by TimeRecordParser with a null second argument. getTimeRecordList
 * passes the range to the inherited getList together with the inTimeStamp field and an accessor
 * for each record's in time. loadAssociatedEntities collects the distinct employee, location, task
 * and asset ids and passes each set to its manager in one call. addId is package-visible, and
 * WorkMaxDataManager uses it for sign-off and photo ids.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.interfaces.file.parse.TimeRecordParser;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Time records are loaded only by in time range or by id, never in full, and cannot be imported.
 */
public class TimeRecordDataManager extends DataManager<TimeRecord> {
    /**
     * volatile for the unlocked first read in the double-checked getInstance.
     */
    private static volatile TimeRecordDataManager instance = null;

    private TimeRecordDataManager() {}

    public static TimeRecordDataManager getInstance() {
        if (instance == null) {
            synchronized (TimeRecordDataManager.class) {
                if (instance == null) {
                    instance = new TimeRecordDataManager();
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
        // true marks time records as a kind not to be loaded in full.
        return true;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        return DataEndpoint.TIME_RECORD.getEndpoint();
    }

    @Override
    public String getEntityType() {
        return null;
    }

    /**
     * Loads the employees, locations, tasks and assets of the records, one batched call per kind.
     */
    @Override
    public void loadAssociatedEntities(ArrayList<TimeRecord> timeRecords, boolean forceReload) throws IOException {
        HashSet<String> employeeIds = new HashSet<>();
        HashSet<String> locationIds = new HashSet<>();
        HashSet<String> taskIds = new HashSet<>();
        HashSet<String> assetIds = new HashSet<>();
        for (TimeRecord timeRecord : timeRecords) {
            // Ids that Utils.notEmpty rejects are left out, so a record without a location or task
            // adds nothing to that set.
            addId(employeeIds, timeRecord.getEmployee_id());
            addId(locationIds, timeRecord.getLocation_id());
            addId(taskIds, timeRecord.getTask_id());
            // A record may have no asset list. When it has one, its ids are added as they are,
            // without the emptiness check the single ids get.
            if (timeRecord.getAssetIds() != null) {
                assetIds.addAll(timeRecord.getAssetIds());
            }
        }
        // Employees are loaded first; an IOException from any call stops the loads after it.
        EmployeeDataManager.getInstance().loadDataByFieldValues(ByField.ID, employeeIds, forceReload);
        LocationDataManager.getInstance().loadDataByFieldValues(ByField.ID, locationIds, forceReload);
        TaskDataManager.getInstance().loadDataByFieldValues(ByField.ID, taskIds, forceReload);
        AssetDataManager.getInstance().loadDataByFieldValues(ByField.ID, assetIds, forceReload);
    }

    static void addId(HashSet<String> ids, String id) {
        if (Utils.notEmpty(id)) {
            ids.add(id);
        }
    }

    @Override
    public Parser<TimeRecord> getParser(ArrayList<TimeRecord> timeRecords) {
        return new TimeRecordParser(timeRecords, null);
    }

    /**
     * Open and closed records whose in time lies in the range.
     */
    public ArrayList<TimeRecord> getTimeRecordList(LocalDateTime from, LocalDateTime to) throws IOException {
        // Gives inTimeStamp as the field to range over, and an accessor that returns each record's
        // in time as a ZonedDateTime.
        return getList(from, to, "inTimeStamp", timeRecord -> timeRecord.getInTimeStampAsZonedDateTime());
    }
}
