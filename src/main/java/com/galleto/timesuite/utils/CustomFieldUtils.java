package com.galleto.timesuite.utils;

import com.galleto.interfaces.file.dto.CustomField;
import com.galleto.interfaces.file.dto.CustomFieldSet;

import java.util.ArrayList;

/**
 * Reads and writes a record's custom field values by the sort order of the active field in the
 * record's custom field set; the values are held under the field's name.
 */
public class CustomFieldUtils {

    /**
     * The value, or null when the set has no active field at the sort order or the record holds
     * no value for it.
     */
    public static String getCustomFieldValue(Integer sortOrder, ArrayList<CustomField> customFields, CustomFieldSet customFieldSet) {
        CustomFieldSet.Field field = customFieldSet != null ? customFieldSet.getActiveField(sortOrder) : null;
        if (field != null && customFields != null) {
            for (CustomField customField : customFields) {
                // The first value stored under the field's name is returned.
                if (field.getName().equals(customField.getName())) {
                    return customField.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Sets the value of the field at the sort order and returns the list, created when a value is
     * added to none. A blank value for a field the record holds no value for adds nothing; an
     * unknown or inactive sort order changes nothing.
     */
    public static ArrayList<CustomField> setCustomFieldValue(String value, Integer sortOrder, ArrayList<CustomField> customFields, CustomFieldSet customFieldSet) {
        // The same active-field lookup as getCustomFieldValue, so a value written here reads back
        // there.
        CustomFieldSet.Field field = customFieldSet != null ? customFieldSet.getActiveField(sortOrder) : null;
        if (field == null) {
            return customFields;
        }
        if (customFields != null) {
            for (CustomField customField : customFields) {
                if (field.getName().equals(customField.getName())) {
                    // An existing value is overwritten, even with a blank or null one; this is how
                    // a value is cleared.
                    customField.setValue(value);
                    return customFields;
                }
            }
        }
        if (value == null || value.trim().isEmpty()) {
            return customFields;
        }
        // The list is created only when there is something to add, so callers must keep the
        // returned list.
        ArrayList<CustomField> list = customFields != null ? customFields : new ArrayList<>();
        list.add(new CustomField(field.getName(), value));
        return list;
    }
}
