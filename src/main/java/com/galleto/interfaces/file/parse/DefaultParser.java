package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A parser for records that are only read from the data service: no import, no JSON output, and
 * only the selection column as a field.
 */
public abstract class DefaultParser<T extends WorkMaxDto> extends Parser<T> {

    public DefaultParser(ArrayList<T> workMaxDtoList) {
        super(workMaxDtoList);
    }

    @Override
    public T parseImportData(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        // These records are never imported, so any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonObject toJsonObject(T t) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object parseField(Field field, int recordIndex) throws IOException {
        // An index outside the list, or any field other than the selection column, gives an empty
        // string rather than null.
        if (recordIndex >= 0 && recordIndex < workMaxDtoList.size() && field.getId().equals(TemplateConstants.SELECT_COLUMN_FIELD_ID)) {
            return Boolean.valueOf(workMaxDtoList.get(recordIndex).isSelected());
        }
        return "";
    }
}
