/*
 * Keeps two static lookup tables between internal item ids and the display names shown for them,
 * plus a lazily created singleton holding the translation tables read from and written to
 * translations.json. The static block fills itemIdMap first, from fixed ids whose names take the
 * configured asset, employee, location and task labels and from each entity's custom fields. It
 * then inverts that map into itemNameMap and copies its keys into itemNames, so the three share
 * one order and are built together only once. getItemName and getItemId translate in each
 * direction. The instance loads the file once in its constructor and writes it only when
 * saveTranslationTableList is called.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.Entity;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.TranslationTableList;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TranslationsDataManager {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    public static volatile TranslationsDataManager instance;

    /**
     * A relative path, so both load and save resolve it against the process working directory.
     */
    private static final String TRANSLATIONS_LIST_FILE = "translations.json";
    private TranslationTableList translationTableList;

    /**
     * Id to display name, e.g. "Employee Code" to "Worker Code" when the employee label is
     * "Worker"; it is built once in the static block, so label changes made afterwards are not
     * reflected.
     */
    public static HashMap<String, String> itemIdMap;
    /**
     * Inverse of itemIdMap, display name to id, with "None" and "Result" first and the rest sorted
     * by display name.
     */
    public static LinkedHashMap<String, String> itemNameMap;
    /**
     * Copy of itemNameMap's keys in the same order, taken once after that map is built.
     */
    public static LinkedHashSet<String> itemNames;

    static {
        // If building the id map throws IOException, the trace is printed and loading continues,
        // so the name map is then built from whatever entries were added before the failure.
        try {
            itemIdMap = createItemIdMap();
        } catch (IOException e) {
            e.printStackTrace();
        }
        itemNameMap = createItemNameMap();
        itemNames = new LinkedHashSet<>(itemNameMap.keySet());
    }

    private static HashMap<String, String> createItemIdMap() throws IOException {
        // Assigns the static field directly as well as returning it, so the field is non-null even
        // when a later step throws.
        itemIdMap = new HashMap<>();

        // None and Result map to themselves and are placed first in itemNameMap regardless of sort
        // order.
        itemIdMap.put("None", "None");
        itemIdMap.put("Result", "Result");
        // Keys stay fixed while values take the configured label; with an asset label of "Tool",
        // "Asset Code" shows as "Tool Code".
        itemIdMap.put("Asset Code", CustomLabelManager.getAssetLabel() + " Code");
        itemIdMap.put("Asset Name", CustomLabelManager.getAssetLabel() + " Name");
        itemIdMap.put("Employee Address", CustomLabelManager.getEmployeeLabel() + " Address");
        itemIdMap.put("Employee Cell Phone", CustomLabelManager.getEmployeeLabel() + " Cell Phone");
        itemIdMap.put("Employee City", CustomLabelManager.getEmployeeLabel() + " City");
        itemIdMap.put("Employee Code", CustomLabelManager.getEmployeeLabel() + " Code");
        itemIdMap.put("Employee Country", CustomLabelManager.getEmployeeLabel() + " Country");
        itemIdMap.put("Employee Department", CustomLabelManager.getEmployeeLabel() + " Department");
        itemIdMap.put("Employee Division", CustomLabelManager.getEmployeeLabel() + " Division");
        itemIdMap.put("Employee Email", CustomLabelManager.getEmployeeLabel() + " Email");
        itemIdMap.put("Employee First Name", CustomLabelManager.getEmployeeLabel() + " First Name");
        itemIdMap.put("Employee Home Phone", CustomLabelManager.getEmployeeLabel() + " Home Phone");
        itemIdMap.put("Employee Last Name", CustomLabelManager.getEmployeeLabel() + " Last Name");
        itemIdMap.put("Employee Middle Name", CustomLabelManager.getEmployeeLabel() + " Middle Name");
        itemIdMap.put("Employee Occupation", CustomLabelManager.getEmployeeLabel() + " Occupation");
        itemIdMap.put("Employee Pay Group", CustomLabelManager.getEmployeeLabel() + " Pay Group");
        itemIdMap.put("Employee Pin", CustomLabelManager.getEmployeeLabel() + " Pin");
        itemIdMap.put("Employee State", CustomLabelManager.getEmployeeLabel() + " State");
        itemIdMap.put("Employee Union", CustomLabelManager.getEmployeeLabel() + " Union");
        itemIdMap.put("Employee WC State", CustomLabelManager.getEmployeeLabel() + " WC State");
        itemIdMap.put("Employee Wage", CustomLabelManager.getEmployeeLabel() + " Wage");
        itemIdMap.put("Employee Wage Type", CustomLabelManager.getEmployeeLabel() + " Wage Type");
        itemIdMap.put("Employee Work Phone", CustomLabelManager.getEmployeeLabel() + " Work Phone");
        itemIdMap.put("Employee Worker Class", CustomLabelManager.getEmployeeLabel() + " Worker Class");
        itemIdMap.put("Employee Zip", CustomLabelManager.getEmployeeLabel() + " Zip");
        itemIdMap.put("Location Address", CustomLabelManager.getLocationLabel() + " Address");
        itemIdMap.put("Location City", CustomLabelManager.getLocationLabel() + " City");
        itemIdMap.put("Location Code", CustomLabelManager.getLocationLabel() + " Code");
        itemIdMap.put("Location Contact Name", CustomLabelManager.getLocationLabel() + " Contact Name");
        itemIdMap.put("Location Contact Phone", CustomLabelManager.getLocationLabel() + " Contact Phone");
        itemIdMap.put("Location Country", CustomLabelManager.getLocationLabel() + " Country");
        itemIdMap.put("Location Department", CustomLabelManager.getLocationLabel() + " Department");
        itemIdMap.put("Location Division", CustomLabelManager.getLocationLabel() + " Division");
        itemIdMap.put("Location Name", CustomLabelManager.getLocationLabel() + " Name");
        itemIdMap.put("Location State", CustomLabelManager.getLocationLabel() + " State");
        itemIdMap.put("Location WC Local", CustomLabelManager.getLocationLabel() + " WC Local");
        itemIdMap.put("Location WC State", CustomLabelManager.getLocationLabel() + " WC State");
        itemIdMap.put("Location Zip", CustomLabelManager.getLocationLabel() + " Zip");
        itemIdMap.put("Task Code", CustomLabelManager.getTaskLabel() + " Code");
        itemIdMap.put("Task Division", CustomLabelManager.getTaskLabel() + " Division");
        itemIdMap.put("Task Name", CustomLabelManager.getTaskLabel() + " Name");
        itemIdMap.put("Custom List 1 Name", "Custom List 1 Name");
        itemIdMap.put("Custom List 2 Name", "Custom List 2 Name");
        itemIdMap.put("Custom List 3 Name", "Custom List 3 Name");
        itemIdMap.put("Custom List 1 Code", "Custom List 1 Code");
        itemIdMap.put("Custom List 2 Code", "Custom List 2 Code");
        itemIdMap.put("Custom List 3 Code", "Custom List 3 Code");
        itemIdMap.put("Pay Code", "Pay Code");
        itemIdMap.put("Pay Group", "Pay Group");
        itemIdMap.put("Pay Type", "Pay Type");

        // Custom Fields
        ArrayList<Field> customFields = Parser.getCustomFieldList(Entity.EMPLOYEE, CustomFieldSetDataManager.getEmployeeCustomFieldSet(), CustomLabelManager.getEmployeeLabel());
        customFields.addAll(Parser.getCustomFieldList(Entity.LOCATION, CustomFieldSetDataManager.getLocationCustomFieldSet(), CustomLabelManager.getLocationLabel()));
        customFields.addAll(Parser.getCustomFieldList(Entity.TASK, CustomFieldSetDataManager.getTaskCustomFieldSet(), CustomLabelManager.getTaskLabel()));
        customFields.addAll(Parser.getCustomFieldList(Entity.ASSET, CustomFieldSetDataManager.getAssetCustomFieldSet(), CustomLabelManager.getAssetLabel()));

        // Custom fields come from Parser for employee, location, task and asset in that order; a
        // custom field id equal to one of the fixed keys above replaces that entry's name.
        for (Field field : customFields) {
            itemIdMap.put(field.getId(), field.getName());
        }

        return itemIdMap;
    }

    /**
     * Builds the reverse lookup and must run after itemIdMap is filled, since it reads from it.
     */
    private static LinkedHashMap<String, String> createItemNameMap() {
        itemNameMap = new LinkedHashMap<>();

        // A LinkedHashMap keeps insertion order, and that order is what itemNames later iterates
        // in.
        itemNameMap.put(itemIdMap.get("None"), "None");
        itemNameMap.put(itemIdMap.get("Result"), "Result");

        // The remaining entries are sorted by display name in natural String order, which is
        // case-sensitive, so "Pay Code" comes before "Pay Group" and "Pay Type", and uppercase
        // names sort before lowercase ones.
        List<Map.Entry<String, String>> filteredNameEntries = itemIdMap.entrySet().stream().filter(x -> !x.getKey().equals("None") && !x.getKey().equals("Result")).sorted(Map.Entry.comparingByValue()).collect(Collectors.toList());
        for (Map.Entry<String, String> entry : filteredNameEntries) {
            // When two ids share a display name, the later put overwrites the earlier, so only one
            // id is reachable by that name; which one wins follows HashMap iteration order among
            // equal names.
            itemNameMap.put(entry.getValue(), entry.getKey());
        }

        return itemNameMap;
    }

    /**
     * Returns the shared set itself, so changes made by a caller are seen by every later caller.
     */
    public static LinkedHashSet<String> getItemNames() {
        return itemNames;
    }

    /**
     * Takes a display name and returns its id, or null when the name is unknown.
     */
    public static String getItemId(String name) {
        return itemNameMap.get(name);
    }

    /**
     * Takes an id and returns its display name, falling back to "None" for ids not in the map.
     */
    public static String getItemName(String id) {
        return itemIdMap.getOrDefault(id, "None");
    }

    private TranslationsDataManager() {
        // Reads translations.json once, when the singleton is first created.
        translationTableList = loadTranslationsList();
    }

    /**
     * The unsynchronized first check avoids taking the lock after creation; the second check stops
     * two threads that both saw null from each constructing an instance and reading the file.
     */
    public static TranslationsDataManager getInstance() {
        if (instance == null) {
            synchronized (TranslationsDataManager.class) {
                if (instance == null) {
                    instance = new TranslationsDataManager();
                }
            }
        }

        return instance;
    }

    private Gson createGson() {
        // Pretty printing only affects the layout of the saved file, not loading.
        return new GsonBuilder().setPrettyPrinting().create();
    }

    public TranslationTableList getTranslationTableList() {
        return translationTableList;
    }

    /**
     * Serializes the current in-memory table list and overwrites translations.json entirely;
     * IOExceptions reach the caller, unlike in loadTranslationsList.
     */
    public void saveTranslationTableList() throws IOException {
        Gson gson = createGson();

        String translationsListJson = gson.toJson(translationTableList);

        final File file = new File(TRANSLATIONS_LIST_FILE);
        // try-with-resources closes both writers even when the write fails.
        try (FileWriter fileWriter = new FileWriter(file); BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
            bufferedWriter.write(translationsListJson);
            bufferedWriter.flush();
        }
    }

    /**
     * Returns an empty TranslationTableList when the file does not exist yet, so a first run
     * starts blank; any other IO failure is rethrown unchecked because the constructor declares no
     * exceptions.
     */
    public TranslationTableList loadTranslationsList() {
        try {
            Gson gson = createGson();

            final File file = new File(TRANSLATIONS_LIST_FILE);
            try (JsonReader jsonReader = new JsonReader(new FileReader(file))) {

                return gson.fromJson(jsonReader, TranslationTableList.class);
            }
        } catch (FileNotFoundException ex) {
            return new TranslationTableList();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
