/*
 * Converts assets between the data service's JSON and Asset objects. Reading uses the shared Gson
 * setup from WorkMaxDataManager; writing builds the six import members by hand.
 */
package com.galleto.interfaces.file.json;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Asset;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class AssetJson {
    private static final Gson GSON = WorkMaxDataManager.createGson();

    public static Asset getAssetFromJson(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, Asset.class);
    }

    /**
     * The values an import sends, without id and status; also what decides whether an asset needs
     * an update.
     */
    public static JsonObject toJsonObjectForImport(Asset asset) {
        // Null values are written as JSON null members and kept, so two objects for the same asset
        // always have the same member names and compare value by value.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("externalId", asset.getExternalId());
        jsonObject.addProperty("code", asset.getCode());
        jsonObject.addProperty("name", asset.getName());
        jsonObject.addProperty("barcode", asset.getBarcode());
        jsonObject.addProperty("model", asset.getModel());
        jsonObject.addProperty("serial", asset.getSerial());
        return jsonObject;
    }
}
