/*
 * Reads a pay group from one data service JSON object, building a new Gson through
 * WorkMaxDataManager.createGson on every call instead of keeping one.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.PayGroup;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class PayGroupParser extends DefaultParser<PayGroup> {

    public PayGroupParser(ArrayList<PayGroup> list) {
        super(list);
    }

    @Override
    public PayGroup parseJsonObject(JsonObject jsonObject) {
        return WorkMaxDataManager.createGson().fromJson(jsonObject, PayGroup.class);
    }
}
