/*
 * Reads each JSON object as a Vendor using WorkMaxDataManager.createGson; the vendor list given at
 * construction goes to the DefaultParser constructor as is.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Vendor;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class VendorParser extends DefaultParser<Vendor> {

    public VendorParser(ArrayList<Vendor> vendors) {
        super(vendors);
    }

    @Override
    public Vendor parseJsonObject(JsonObject jsonObject) {
        return WorkMaxDataManager.createGson().fromJson(jsonObject, Vendor.class);
    }
}
