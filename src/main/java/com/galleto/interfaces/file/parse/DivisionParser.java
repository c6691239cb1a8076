/*
 * Turns one JSON object from the data service into a Division using the Gson from
 * WorkMaxDataManager.createGson, which is fetched on every call; all other behaviour comes from
 * DefaultParser.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Division;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DivisionParser extends DefaultParser<Division> {

    public DivisionParser(ArrayList<Division> list) {
        super(list);
    }

    @Override
    public Division parseJsonObject(JsonObject jsonObject) {
        return WorkMaxDataManager.createGson().fromJson(jsonObject, Division.class);
    }
}
