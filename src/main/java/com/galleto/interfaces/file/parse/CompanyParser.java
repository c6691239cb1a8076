/*
 * Turns one JSON object from the data service into a Company using the Gson from
 * WorkMaxDataManager.createGson, which is fetched on every call; all other behaviour comes from
 * DefaultParser.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Company;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class CompanyParser extends DefaultParser<Company> {

    public CompanyParser(ArrayList<Company> companies) {
        super(companies);
    }

    @Override
    public Company parseJsonObject(JsonObject jsonObject) {
        return WorkMaxDataManager.createGson().fromJson(jsonObject, Company.class);
    }
}
