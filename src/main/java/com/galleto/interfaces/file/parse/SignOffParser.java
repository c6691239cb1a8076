/*
 * Reads a sign-off from one data service JSON object using one Gson, made by
 * WorkMaxDataManager.createGson when the class loads and shared by all instances.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.SignOff;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class SignOffParser extends DefaultParser<SignOff> {

    private static final Gson GSON = WorkMaxDataManager.createGson();

    public SignOffParser(ArrayList<SignOff> signOffList) {
        super(signOffList);
    }

    @Override
    public SignOff parseJsonObject(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, SignOff.class);
    }
}
