/*
 * Reads addresses from JSON through the shared Gson setup; all other parsing is inherited from
 * DefaultParser.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Address;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class AddressParser extends DefaultParser<Address> {

    public AddressParser(ArrayList<Address> list) {
        super(list);
    }

    @Override
    public Address parseJsonObject(JsonObject jsonObject) {
        // A new Gson is built for each call.
        return WorkMaxDataManager.createGson().fromJson(jsonObject, Address.class);
    }
}
