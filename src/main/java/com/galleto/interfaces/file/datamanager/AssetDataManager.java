/*
 * Singleton holding assets read from the assets collection, inactive and deleted ones included.
 * Before an import, loadImportData collects the external ids and codes present in the rows and
 * fetches the matching assets in at most two batched lookups, so later lookups by those values hit
 * the store. Assets load no associated records.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.AssetParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class AssetDataManager extends DataManager<Asset> {
    private static volatile AssetDataManager instance = null;

    private AssetDataManager() {}

    public static AssetDataManager getInstance() {
        if (instance == null) {
            synchronized (AssetDataManager.class) {
                if (instance == null) {
                    instance = new AssetDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void destroy() {
        instance = null;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) throws IOException {
        HashSet<String> assetExternalIds = new HashSet<>();
        HashSet<String> assetCodes = new HashSet<>();

        for (String[] assetData : fieldValues) {
            // Rows whose length differs from the field list are skipped whole, since cell i must
            // line up with fieldList.get(i).
            if (assetData.length == fieldList.size()) {
                for (int i = 0; i < fieldList.size(); i++) {
                    String value = assetData[i];
                    // Blank cells are skipped, but the kept value is untrimmed, e.g. " A1 " is
                    // sent with its spaces.
                    if (value == null || value.trim().isEmpty()) {
                        continue;
                    }
                    if (fieldList.get(i).getId().equals(AssetParser.EXTERNAL_ID_FIELD_ID)) {
                        assetExternalIds.add(value);
                    } else if (fieldList.get(i).getId().equals(AssetParser.CODE_FIELD_ID)) {
                        assetCodes.add(value);
                    }
                }
            }
        }

        // No request is made when no row had a value; with forceReload false, values already in
        // the store are not fetched again.
        if (assetExternalIds.size() > 0) {
            loadDataByFieldValues(ByField.EXTERNAL_ID, assetExternalIds, false);
        }

        // An asset fetched by external id whose code is also in the set is found in the store
        // (case-insensitively), so the code pass does not request it again.
        if (assetCodes.size() > 0) {
            loadDataByFieldValues(ByField.CODE, assetCodes, false);
        }
    }

    @Override
    public String getDataServiceRequestString() {
        // Inactive and deleted assets too, so imports can match against every existing record.
        return DataEndpoint.ASSET.getEndpoint() + "includeInactiveData=true&includeDeletedData=true";
    }

    @Override
    public String getEntityType() {
        // Used in importData's messages, e.g. "3 Asset records are imported successfully."
        return "Asset";
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Asset> assetList, boolean forceReload) {
    }

    @Override
    public Parser<Asset> getParser(ArrayList<Asset> assetList) {
        return new AssetParser(assetList);
    }
}
