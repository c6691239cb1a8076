/*
 * Gives access to custom field sets through the DataManager base as a lazily created singleton. It
 * requests the sets with their fields expanded and parses them with CustomFieldSetParser.
 * getCustomFieldSet picks, from the inherited active data, the set whose entity type matches, and
 * getActiveField asks that set for the field at a given sort order. The static helpers fix the
 * entity type and route each call through getInstance, so they all act on the current single
 * instance.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.CustomFieldEntity;
import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.CustomFieldSet;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.CustomFieldSetParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

public class CustomFieldSetDataManager extends DataManager<CustomFieldSet> {
    private static volatile CustomFieldSetDataManager instance;
    
    private CustomFieldSetDataManager() {}

    public static CustomFieldSetDataManager getInstance() {
        // Same double-checked locking as the other managers; volatile makes the fully built
        // instance visible to other threads.
        if (instance == null) {
            synchronized (CustomFieldSetDataManager.class) {
                if (instance == null) {
                    instance = new CustomFieldSetDataManager();
                }
            }
        }
        
        return instance;
    }

    @Override
    public void destroy() {
        // Dropping the reference makes the next getInstance create a new manager, and the static
        // helpers below then use that new one.
        instance = null;
    }

    @Override
    public String getDataServiceRequestString() {
        // The suffix is appended directly to the endpoint string, so any separator before it must
        // already be part of the endpoint value.
        return DataEndpoint.CUSTOM_FIELD_SET.getEndpoint() + "$expand=fields";
    }

    @Override
    public Parser<CustomFieldSet> getParser(ArrayList<CustomFieldSet> customFieldSets) {
        return new CustomFieldSetParser(customFieldSets);
    }

    @Override
    public void loadAssociatedEntities(ArrayList<CustomFieldSet> customFieldSets, boolean forceReload) { }
    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {throw new UnsupportedOperationException();}
    @Override
    public String getEntityType() {return null;}

    // Helpers
    public CustomFieldSet getCustomFieldSet(CustomFieldEntity customFieldEntity) throws IOException {
        // Enum constants are singletons, so == compares by identity. If several active sets share
        // the type, findFirst returns the first one in stream order.
        Optional<CustomFieldSet> optional = getAllActiveData().stream().filter(c->c.getEntityType() == customFieldEntity).findFirst();
        
        if (optional.isPresent()) {
            return optional.get();
        }

        // Returns null when no active set exists for that entity type.
        return null;
    }

    public CustomFieldSet.Field getActiveField(CustomFieldEntity customFieldEntity, Integer sortOrder) throws IOException  {
        // Returns null at once when the set is missing, so callers see null both for a missing set
        // and for whatever getActiveField returns on a missing field.
        CustomFieldSet customFieldSet = getCustomFieldSet(customFieldEntity);
        if (customFieldSet != null) {
            return customFieldSet.getActiveField(sortOrder);
        }

        return null;
    }

    // static helpers
    public static CustomFieldSet getAssetCustomFieldSet() throws IOException {
        // Each static helper passes one fixed entity type to the singleton. The active-field
        // variants below also pass the sort order through unchanged.
        return getInstance().getCustomFieldSet(CustomFieldEntity.ASSET);
    }

    public static CustomFieldSet getCompanyCustomFieldSet() throws IOException {
        return getInstance().getCustomFieldSet(CustomFieldEntity.COMPANY);
    }

    public static CustomFieldSet getEmployeeCustomFieldSet() throws IOException {
        return getInstance().getCustomFieldSet(CustomFieldEntity.EMPLOYEE);
    }

    public static CustomFieldSet getLocationCustomFieldSet() throws IOException {
        return getInstance().getCustomFieldSet(CustomFieldEntity.LOCATION);
    }

    public static CustomFieldSet getTaskCustomFieldSet() throws IOException {
        return getInstance().getCustomFieldSet(CustomFieldEntity.TASK);
    }

    public static CustomFieldSet getTimeCustomFieldSet() throws IOException {
        return getInstance().getCustomFieldSet(CustomFieldEntity.TIME);
    }

    public static CustomFieldSet.Field getAssetActiveField(Integer sortOrder) throws IOException {
        return getInstance().getActiveField(CustomFieldEntity.ASSET, sortOrder);
    }

    /**
     * Uses the COMPANY entity type.
     */
    public static CustomFieldSet.Field getCompnayActiveField(Integer sortOrder) throws IOException {
        return getInstance().getActiveField(CustomFieldEntity.COMPANY, sortOrder);
    }

    public static CustomFieldSet.Field getEmployeeActiveField(Integer sortOrder) throws IOException {
        return getInstance().getActiveField(CustomFieldEntity.EMPLOYEE, sortOrder);
    }

    public static CustomFieldSet.Field getLocationActiveField(Integer sortOrder) throws IOException {
        return getInstance().getActiveField(CustomFieldEntity.LOCATION, sortOrder);
    }

    public static CustomFieldSet.Field getTaskActiveField(Integer sortOrder) throws IOException {
        return getInstance().getActiveField(CustomFieldEntity.TASK, sortOrder);
    }
    
    public static CustomFieldSet.Field getTimeActiveField(Integer sortOrder) throws IOException {
        return getInstance().getActiveField(CustomFieldEntity.TIME, sortOrder);
    }

}
