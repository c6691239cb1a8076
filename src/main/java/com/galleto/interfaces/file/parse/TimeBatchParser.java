/*
 * Reads a time batch from one data service JSON object with a single Gson made by
 * WorkMaxDataManager.createGson at class load and shared by every instance.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.TimeBatch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class TimeBatchParser extends DefaultParser<TimeBatch> {

    private static final Gson GSON = WorkMaxDataManager.createGson();

    public TimeBatchParser(ArrayList<TimeBatch> timeBatchList) {
        super(timeBatchList);
    }

    @Override
    public TimeBatch parseJsonObject(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, TimeBatch.class);
    }
}
