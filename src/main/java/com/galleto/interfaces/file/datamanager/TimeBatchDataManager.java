/*
 * Singleton manager for time batches, with full loading turned off and import unsupported. Batches
 * are fetched either by a pay-period overlap query or through getList on the approval timestamp.
 * For each fetched set it loads the employees named as approvers and the referenced pay periods by
 * ID. getPayPeriodTimeBatches requests the data, updates the store and then loads the associated
 * records, in that order. getEntityType returns null.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.TimeBatch;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.interfaces.file.parse.TimeBatchParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;

public class TimeBatchDataManager extends DataManager<TimeBatch> {
    private static volatile TimeBatchDataManager instance = null;

    private TimeBatchDataManager() {}

    public static TimeBatchDataManager getInstance() {
        if (instance == null) {
            synchronized (TimeBatchDataManager.class) {
                if (instance == null) {
                    instance = new TimeBatchDataManager();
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
        return true;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        // Any import call fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        return DataEndpoint.TIME_BATCH.getEndpoint();
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<TimeBatch> timeBatches, boolean forceReload) throws IOException {
        // A null or empty list loads nothing.
        if (timeBatches != null && timeBatches.size() > 0) {
            HashSet<String> employeeIds = new HashSet<>();
            HashSet<String> payPeriodIds = new HashSet<>();

            for (TimeBatch timeBatch : timeBatches) {
                // The approver ID is resolved through EmployeeDataManager; blank values are
                // skipped and repeats collapse in the set.
                if (timeBatch.getApprovedById() != null && !timeBatch.getApprovedById().trim().isEmpty()) {
                    employeeIds.add(timeBatch.getApprovedById());
                }
                if (timeBatch.getPayPeriodId() != null && !timeBatch.getPayPeriodId().trim().isEmpty()) {
                    payPeriodIds.add(timeBatch.getPayPeriodId());
                }
            }

            if (employeeIds.size() > 0) {
                EmployeeDataManager.getInstance().loadDataByFieldValues(ByField.ID, employeeIds, forceReload);
            }

            if (payPeriodIds.size() > 0) {
                PayPeriodDataManager.getInstance().loadDataByFieldValues(ByField.ID, payPeriodIds, forceReload);
            }
        }
    }

    @Override
    public Parser<TimeBatch> getParser(ArrayList<TimeBatch> timeBatches) {
        return new TimeBatchParser(timeBatches);
    }

    public ArrayList<TimeBatch> getPayPeriodTimeBatches(String payPeriodId, Instant from, Instant to) throws IOException {
        ArrayList<TimeBatch> timeBatches = new ArrayList<>();
        try {
            String periodFilter = "";
            if (payPeriodId != null && !payPeriodId.trim().isEmpty()) {
                // Single quotes are doubled so the ID stays inside its quoted literal: O'Neil
                // becomes 'O''Neil'. Every fixed piece is URL-encoded as UTF-8, and a null or
                // blank ID adds no period condition.
                periodFilter = URLEncoder.encode(" and payPeriod_id eq '", "UTF-8") + URLEncoder.encode(payPeriodId.replace("'", "''"), "UTF-8") + URLEncoder.encode("'", "UTF-8");
            }
            // batches whose pay period overlaps the range [from, to]
            String filter = "$filter=(" +
                    URLEncoder.encode("((payPeriodStartDate le ", "UTF-8") + from + URLEncoder.encode(" and payPeriodEndDate ge ", "UTF-8") + from + URLEncoder.encode(") or ", "UTF-8") +
                    URLEncoder.encode("(payPeriodStartDate le ", "UTF-8") + to + URLEncoder.encode(" and payPeriodEndDate ge ", "UTF-8") + to + URLEncoder.encode(") or (", "UTF-8") +
                    from + URLEncoder.encode(" le payPeriodStartDate and ", "UTF-8") + to + URLEncoder.encode(" ge payPeriodEndDate))", "UTF-8") +
                    periodFilter +
                    ")";

            // The filter ORs three cases: the period contains from, the period contains to, or the
            // period lies within [from, to]. A period ending one day after from matches the first.
            // from and to are inserted through Instant.toString, and periodFilter is ANDed onto
            // the whole group.
            timeBatches = requestForData(filter);
            updateDataStore(timeBatches);
            loadAssociatedEntities(timeBatches, false);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return timeBatches;
    }

    public ArrayList<TimeBatch> getTimeBatchList(LocalDateTime from, LocalDateTime to) throws IOException {
        // Passes the approvedTimeStamp field name and a getter for each batch's approval time as a
        // ZonedDateTime to getList.
        return getList(from, to, "approvedTimeStamp", timeBatch -> timeBatch.getApprovedTimestampAsZonedDateTime());
    }
}
