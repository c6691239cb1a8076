/*
 * Singleton manager for forms, read from the FORM endpoint with inactive forms included, each JSON
 * object parsed by the shared Gson from WorkMaxDataManager. getInstance builds the one instance
 * lazily with double-checked locking, and destroy clears it so the next call builds a new one.
 * containsField looks a form up by id and then asks the form about the control. Forms cannot be
 * imported, and loading them pulls in no other records.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Form;
import com.galleto.interfaces.file.parse.DefaultParser;
import com.galleto.interfaces.file.parse.Parser;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

public class FormDataManager extends DataManager<Form> {
    /**
     * volatile so a thread that reads it outside the lock in getInstance sees a fully built
     * manager, not a half-constructed one.
     */
    private static volatile FormDataManager instance = null;

    private FormDataManager() {}

    public static FormDataManager getInstance() {
        if (instance == null) {
            synchronized (FormDataManager.class) {
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    instance = new FormDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the form has a control with the field's id; false for an unknown form.
     */
    public boolean containsField(String formId, String fieldId) throws IOException {
        // A form id not among the loaded or fetched forms gives null here, which the next line
        // turns into false.
        Form form = getDataByFieldValue(ByField.ID, formId);
        return form != null && form.containsField(fieldId);
    }

    @Override
    public void destroy() {
        instance = null;
    }

    @Override
    public String getDataServiceRequestString() {
        // Inactive forms too, so older submissions still find their form.
        return DataEndpoint.FORM.getEndpoint() + "includeInactiveData=true";
    }

    @Override
    public Parser<Form> getParser(ArrayList<Form> forms) {
        return new DefaultParser<Form>(forms) {
            @Override
            public Form parseJsonObject(JsonObject jsonObject) {
                // A new Gson is built for every object; its Instant adapter uses Instant.parse, so
                // timestamps in the form JSON must be ISO-8601 instants.
                return WorkMaxDataManager.createGson().fromJson(jsonObject, Form.class);
            }
        };
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getEntityType() {
        return "Form";
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Form> forms, boolean forceReload) {
    }
}
