/*
 * Reads a time photo from one JSON object sent by the data service, using one Gson built by
 * WorkMaxDataManager.createGson when the class loads and shared by all instances.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.TimePhoto;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class TimePhotoParser extends DefaultParser<TimePhoto> {

    private static final Gson GSON = WorkMaxDataManager.createGson();

    public TimePhotoParser(ArrayList<TimePhoto> timePhotoList) {
        super(timePhotoList);
    }

    @Override
    public TimePhoto parseJsonObject(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, TimePhoto.class);
    }
}
