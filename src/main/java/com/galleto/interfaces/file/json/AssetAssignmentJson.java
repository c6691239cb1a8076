/*
 * Reads an asset assignment from the data service's JSON with the program's shared Gson setup.
 */
package com.galleto.interfaces.file.json;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.AssetAssignment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class AssetAssignmentJson {
    /**
     * Built once and reused by every call of this class.
     */
    private static final Gson GSON = WorkMaxDataManager.createGson();

    /**
     * The notes come embedded in the assignment.
     */
    public static AssetAssignment getAssetAssignmentFromJson(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, AssetAssignment.class);
    }
}
