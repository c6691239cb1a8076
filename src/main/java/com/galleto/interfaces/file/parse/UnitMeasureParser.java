/*
 * Parses one JSON object into a UnitMeasure with the Gson from WorkMaxDataManager.createGson; the
 * list given to the constructor is handed unchanged to DefaultParser.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.UnitMeasure;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class UnitMeasureParser extends DefaultParser<UnitMeasure> {

    public UnitMeasureParser(ArrayList<UnitMeasure> unitMeasures) {
        super(unitMeasures);
    }

    @Override
    public UnitMeasure parseJsonObject(JsonObject jsonObject) {
        return WorkMaxDataManager.createGson().fromJson(jsonObject, UnitMeasure.class);
    }
}
