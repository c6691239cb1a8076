/*
 * Converts tasks between the data service's JSON and Task objects. Reading uses the shared Gson
 * setup; writing builds the six import members by hand.
 */
package com.galleto.interfaces.file.json;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class TaskJson {
    private static final Gson GSON = WorkMaxDataManager.createGson();

    public static Task getTaskFromJson(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, Task.class);
    }

    /**
     * The values an import sends, without id and status; also what decides whether a task needs
     * an update.
     */
    public static JsonObject toJsonObjectForImport(Task task) {
        // Null values are written as JSON null members and kept, so two objects built here always
        // have the same member names and compare value by value.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("externalId", task.getExternalId());
        jsonObject.addProperty("code", task.getCode());
        jsonObject.addProperty("name", task.getName());
        jsonObject.addProperty("parent_id", task.getParent_id());
        jsonObject.addProperty("division_id", task.getDivision_id());
        jsonObject.addProperty("unitMeasureId", task.getUnitMeasureId());
        return jsonObject;
    }
}
