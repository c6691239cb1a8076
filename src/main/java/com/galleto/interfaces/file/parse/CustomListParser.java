/*
 * Turns one JSON object from the data service into a CustomList using the Gson from
 * WorkMaxDataManager.createGson, which is fetched on every call; all other behaviour comes from
 * DefaultParser.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.CustomList;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class CustomListParser extends DefaultParser<CustomList> {

    public CustomListParser(ArrayList<CustomList> customLists) {
        super(customLists);
    }

    @Override
    public CustomList parseJsonObject(JsonObject jsonObject) {
        return WorkMaxDataManager.createGson().fromJson(jsonObject, CustomList.class);
    }
}
