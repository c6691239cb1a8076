/*
 * Turns one JSON object from the data service into a CustomFieldSet using the Gson from
 * WorkMaxDataManager.createGson, which is fetched on every call; all other behaviour comes from
 * DefaultParser.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.CustomFieldSet;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class CustomFieldSetParser extends DefaultParser<CustomFieldSet> {

    public CustomFieldSetParser(ArrayList<CustomFieldSet> list) {
        super(list);
    }

    @Override
    public CustomFieldSet parseJsonObject(JsonObject jsonObject) {
        return WorkMaxDataManager.createGson().fromJson(jsonObject, CustomFieldSet.class);
    }
}
