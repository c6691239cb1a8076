/*
 * Singleton manager for form submissions, which are never loaded in full, only by id or through
 * getList. getList asks the FORM_SUBMISSION endpoint for one form's submissions over an
 * edited-time range with an OData-style $filter. It stores the result and then loads the records
 * the submissions point to. loadAssociatedEntities gathers the distinct form, employee, location,
 * device, task and asset ids and passes each set to that kind's manager in one call. Parsing is
 * done by FormSubmissionParser, and import is refused.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.FormSubmission;
import com.galleto.interfaces.file.parse.FormSubmissionParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;

public class FormSubmissionDataManager extends DataManager<FormSubmission> {
    /**
     * volatile for the unlocked first read in the double-checked getInstance.
     */
    private static volatile FormSubmissionDataManager instance = null;

    private FormSubmissionDataManager() {}

    public static FormSubmissionDataManager getInstance() {
        if (instance == null) {
            synchronized (FormSubmissionDataManager.class) {
                if (instance == null) {
                    instance = new FormSubmissionDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * The submissions of one form last submitted (edited) within the range, both ends included.
     */
    public ArrayList<FormSubmission> getList(String formId, LocalDateTime from, LocalDateTime to) throws IOException {
        // Single quotes in the form id are doubled so the id stays one string literal, e.g. o'k is
        // sent as 'o''k'. The whole expression is then URL-encoded. ge and le make both bounds
        // inclusive, so a submission edited exactly at from or at to is returned.
        ArrayList<FormSubmission> list = requestForData("$filter=" + Utils.encodeUrl("(form_id eq '" + formId.replace("'", "''") +
                "' and editedTimestamp ge " + Utils.formatToJsonString(from) + " and editedTimestamp le " + Utils.formatToJsonString(to) + ")"));
        // The fetched submissions are stored first, then their forms, employees and the rest are
        // loaded with forceReload false.
        updateDataStore(list);
        loadAssociatedEntities(list, false);
        return list;
    }

    /**
     * Submissions are many, so they are only fetched by id or by form and date range.
     */
    @Override
    public boolean disableFullLoading() {
        return true;
    }

    @Override
    public void destroy() {
        instance = null;
    }

    @Override
    public String getDataServiceRequestString() {
        return DataEndpoint.FORM_SUBMISSION.getEndpoint();
    }

    @Override
    public Parser<FormSubmission> getParser(ArrayList<FormSubmission> formSubmissions) {
        return new FormSubmissionParser(formSubmissions);
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getEntityType() {
        return "Forms";
    }

    /**
     * Fetches the forms and records the submissions refer to, each kind in one go.
     */
    @Override
    public void loadAssociatedEntities(ArrayList<FormSubmission> formSubmissions, boolean forceReload) throws IOException {
        // One set per kind of reference, so each id is requested once however many submissions
        // share it.
        HashSet<String> formIds = new HashSet<>();
        HashSet<String> employeeIds = new HashSet<>();
        HashSet<String> locationIds = new HashSet<>();
        HashSet<String> deviceIds = new HashSet<>();
        HashSet<String> taskIds = new HashSet<>();
        HashSet<String> assetIds = new HashSet<>();
        // Ids are added without the emptiness check that TimeRecordDataManager.addId applies, so a
        // submission lacking a reference adds a null to that set.
        for (FormSubmission formSubmission : formSubmissions) {
            formIds.add(formSubmission.getForm_id());
            employeeIds.add(formSubmission.getEmployee_id());
            locationIds.add(formSubmission.getLocation_id());
            deviceIds.add(formSubmission.getDevice_id());
            taskIds.add(formSubmission.getTask_id());
            assetIds.add(formSubmission.getAsset_id());
        }
        // Forms are loaded first, then the other kinds in this order; an IOException from any call
        // stops the remaining loads.
        FormDataManager.getInstance().loadDataByFieldValues(ByField.ID, formIds, forceReload);
        EmployeeDataManager.getInstance().loadDataByFieldValues(ByField.ID, employeeIds, forceReload);
        LocationDataManager.getInstance().loadDataByFieldValues(ByField.ID, locationIds, forceReload);
        DeviceDataManager.getInstance().loadDataByFieldValues(ByField.ID, deviceIds, forceReload);
        TaskDataManager.getInstance().loadDataByFieldValues(ByField.ID, taskIds, forceReload);
        AssetDataManager.getInstance().loadDataByFieldValues(ByField.ID, assetIds, forceReload);
    }
}
