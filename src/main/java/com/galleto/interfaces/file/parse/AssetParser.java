/*
 * Handles assets for both import and display. Import rows arrive as a field list and a parallel
 * array of values. parseAsset starts from a copy of the asset the service holds under the same
 * external id, applies the row's columns, checks the name, and sets the import action and the
 * initial tick. parseField gives the table's cell values from the list held by the base class, and
 * toJsonObject builds the record that is sent.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;
import com.galleto.enums.ImportAction;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.AssetDataManager;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.json.AssetJson;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads assets from the data service and from import rows.
 */
public class AssetParser extends Parser<Asset> {

    /**
     * Ids are compared as strings against Field.getId in the switches below, so each one ties an
     * import column and a table column to one asset property.
     */
    public static final String STATUS_FIELD_ID = "3";
    public static final String EXTERNAL_ID_FIELD_ID = "5";
    public static final String CODE_FIELD_ID = "8";
    public static final String NAME_FIELD_ID = "9";
    public static final String BARCODE_FIELD_ID = "10";
    public static final String MODEL_FIELD_ID = "11";
    public static final String SERIAL_FIELD_ID = "12";

    /**
     * Shared Field instances: every call of getImportFieldList returns a new list that holds these
     * same objects.
     */
    private static final Field ignoredField = new Field(Entity.ASSET, TemplateConstants.IGNORED_FIELD_ID, TemplateConstants.IGNORED_FIELD_NAME);
    private static final Field statusField = new Field(Entity.ASSET, STATUS_FIELD_ID, "Status", FieldType.STATUS);
    private static final Field externalIdField = new Field(Entity.ASSET, EXTERNAL_ID_FIELD_ID, "External ID (Required)");
    private static final Field codeField = new Field(Entity.ASSET, CODE_FIELD_ID, "Code");
    private static final Field nameField = new Field(Entity.ASSET, NAME_FIELD_ID, "Name (Required)");
    private static final Field barcodeField = new Field(Entity.ASSET, BARCODE_FIELD_ID, "Barcode");
    private static final Field modelField = new Field(Entity.ASSET, MODEL_FIELD_ID, "Model");
    private static final Field serialField = new Field(Entity.ASSET, SERIAL_FIELD_ID, "Serial");

    private static final Gson GSON = WorkMaxDataManager.createGson();

    public AssetParser(ArrayList<Asset> assetList) {
        super(assetList);
    }

    public static ArrayList<Field> getImportFieldList() {
        ArrayList<Field> fieldList = new ArrayList<Field>();
        fieldList.add(ignoredField);
        fieldList.add(statusField);
        fieldList.add(externalIdField);
        fieldList.add(codeField);
        fieldList.add(nameField);
        fieldList.add(barcodeField);
        fieldList.add(modelField);
        fieldList.add(serialField);
        return fieldList;
    }

    /**
     * Builds the asset of one import row and its import action against the asset with the same
     * external id. Columns the row does not have keep the values the service holds.
     */
    public static Asset parseAsset(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        Asset asset = new Asset();
        // When reportInvalidRow returns true, the fresh asset is returned as it is, with no lookup
        // and no import action.
        if (reportInvalidRow(asset, fieldList, fieldValues, EXTERNAL_ID_FIELD_ID)) {
            return asset;
        }
        String externalId = getImportValue(fieldList, fieldValues, EXTERNAL_ID_FIELD_ID);
        // The existing asset, or null when no asset has this external id.
        Asset wmAsset = AssetDataManager.getInstance().getDataByFieldValue(DataManager.ByField.EXTERNAL_ID, externalId);
        if (wmAsset != null) {
            // A copy made by a Gson round trip, so the row's values below change the copy and
            // wmAsset keeps the service's values for the comparison at the end.
            asset = AssetJson.getAssetFromJson(GSON.toJsonTree(wmAsset).getAsJsonObject());
        }
        asset.setExternalId(externalId);
        // fieldValues is indexed in step with fieldList and needs at least as many entries.
        // Columns whose ids no case matches, such as the ignored and external id columns, are
        // skipped.
        for (int i = 0; i < fieldList.size(); i++) {
            String value = fieldValues[i];
            switch (fieldList.get(i).getId()) {
                case STATUS_FIELD_ID:
                    setImportStatus(asset, value);
                    break;
                case CODE_FIELD_ID:
                    asset.setCode(value);
                    break;
                case NAME_FIELD_ID:
                    asset.setName(value);
                    break;
                case BARCODE_FIELD_ID:
                    asset.setBarcode(value);
                    break;
                case MODEL_FIELD_ID:
                    asset.setModel(value);
                    break;
                case SERIAL_FIELD_ID:
                    asset.setSerial(value);
                    break;
            }
        }
        // Checked after all columns are applied, so an existing asset keeps its name when the row
        // has no name column, while an empty name cell still fails.
        if (!Utils.notEmpty(asset.getName())) {
            asset.getParsingErrorReport().addParsingError("Name is empty!");
        }
        // Only error-free rows get an import action; rows whose action is NONE start unticked.
        if (!asset.getParsingErrorReport().parsingErrorExists()) {
            asset.setImportAction(Utils.determineAssetImportAction(wmAsset, asset));
            asset.setSelected(asset.getImportAction() != ImportAction.NONE);
        }
        return asset;
    }

    @Override
    public Object parseField(Field field, int recordIndex) {
        Object fieldValue = "";
        // An index outside the list gives an empty cell.
        if ((recordIndex >= 0) && (recordIndex < workMaxDtoList.size())) {
            Asset asset = workMaxDtoList.get(recordIndex);
            switch (field.getId()) {
                case TemplateConstants.SELECT_COLUMN_FIELD_ID:
                    fieldValue = Boolean.valueOf(asset.isSelected());
                    break;
                case STATUS_FIELD_ID:
                    fieldValue = getStatusString(asset.getStatus());
                    break;
                case EXTERNAL_ID_FIELD_ID:
                    fieldValue = asset.getExternalId();
                    break;
                case CODE_FIELD_ID:
                    fieldValue = asset.getCode();
                    break;
                case NAME_FIELD_ID:
                    fieldValue = asset.getName();
                    break;
                case BARCODE_FIELD_ID:
                    fieldValue = asset.getBarcode();
                    break;
                case MODEL_FIELD_ID:
                    fieldValue = asset.getModel();
                    break;
                case SERIAL_FIELD_ID:
                    fieldValue = asset.getSerial();
                    break;
            }
            // Null values are shown as empty text.
            if (fieldValue == null) {
                fieldValue = "";
            }
        }
        return fieldValue;
    }

    @Override
    public Asset parseJsonObject(JsonObject jsonObject) {
        return AssetJson.getAssetFromJson(jsonObject);
    }

    @Override
    public Asset parseImportData(ArrayList<Field> fieldList, String[] fieldValues) throws IOException {
        return parseAsset(fieldList, fieldValues);
    }

    /**
     * The record an import sends: the import values with the id, when the asset exists, and the
     * status.
     */
    @Override
    public JsonObject toJsonObject(Asset asset) {
        // The id is added only for an asset the service already has, so new assets are sent
        // without one; the status is always sent.
        JsonObject jsonObject = AssetJson.toJsonObjectForImport(asset);
        if (asset.getId() != null) {
            jsonObject.addProperty("id", asset.getId());
        }
        jsonObject.addProperty("status", asset.getStatus());
        return jsonObject;
    }
}
