package com.galleto.interfaces.file.json;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Location;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class LocationJson {
    private static final Gson GSON = WorkMaxDataManager.createGson();

    public static Location getLocationFromJson(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, Location.class);
    }

    /**
     * The values an import sends, without status. For a comparison every member is there, null or
     * not, and the id is left out; otherwise the id is sent and null members are left out, so the
     * service keeps what the record does not give (a restriction import sends a location that has
     * only its ids).
     */
    public static JsonObject toJsonObjectForImport(Location location, boolean forComparison) {
        JsonObject jsonObject = new JsonObject();
        if (!forComparison) {
            // A null id, as for a location not yet created, is removed below when not comparing.
            jsonObject.addProperty("id", location.getId());
        }
        jsonObject.addProperty("externalId", location.getExternalId());
        jsonObject.addProperty("code", location.getCode());
        jsonObject.addProperty("name", location.getName());
        jsonObject.addProperty("parent_id", location.getParent_id());
        jsonObject.addProperty("department_id", location.getDepartment_id());
        jsonObject.addProperty("division_id", location.getDivision_id());
        jsonObject.addProperty("payGroupId", location.getPayGroupId());
        // Custom fields and budgets go as nested JSON trees; null lists become JSON null members.
        jsonObject.add("customFields", GSON.toJsonTree(location.getCustomFields()));
        jsonObject.add("budgets", GSON.toJsonTree(location.getBudgets()));
        // This removes every null member at once, so only what the location has is sent.
        if (!forComparison) {
            jsonObject.entrySet().removeIf(member -> member.getValue().isJsonNull());
        }
        return jsonObject;
    }
}
