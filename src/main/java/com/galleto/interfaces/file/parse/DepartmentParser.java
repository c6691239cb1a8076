/*
 * Turns one JSON object from the data service into a Department using the Gson from
 * WorkMaxDataManager.createGson, which is fetched on every call; all other behaviour comes from
 * DefaultParser.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Department;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DepartmentParser extends DefaultParser<Department> {

    public DepartmentParser(ArrayList<Department> list) {
        super(list);
    }

    @Override
    public Department parseJsonObject(JsonObject jsonObject) {
        return WorkMaxDataManager.createGson().fromJson(jsonObject, Department.class);
    }
}
