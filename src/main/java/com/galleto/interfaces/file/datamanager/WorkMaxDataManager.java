/*
 * Operations on the data service that span several kinds of records. Status changes are batched
 * into one PUT per call by updateStatus. Closed time records are fetched and filtered, and their
 * related and detail records are loaded. The list of exported ids is cached and kept in a local
 * JSON file. Delimited text import files are split into records, and location-task restrictions
 * are sent grouped by location. The singleton also supplies the Gson that the other managers use
 * for Instant fields. Most calls report failure as returned text rather than by throwing.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.ExportList;
import com.galleto.interfaces.file.dto.ExportSettings;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.LocationTask;
import com.galleto.interfaces.file.dto.LocationTaskRestrictions;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.galleto.interfaces.file.parse.LocationTaskParser;
import com.galleto.timesuite.entity.LiveLocationTask;
import com.galleto.xpressmax.client.WorkMaxManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JOptionPane;

/**
 * The calls to the data service that span several kinds of records: status changes, imports and
 * exports.
 */
public class WorkMaxDataManager {
    /**
     * volatile so the unlocked first check in getInstance never sees a partly built manager.
     */
    private static volatile WorkMaxDataManager instance = null;

    /**
     * A relative path, so the file is read and written in the process's working directory.
     */
    public static final String EXPORT_LIST_FILE = "./exportList.json";

    /**
     * Null until the first getExportList. Only the synchronized accessors touch it, so the
     * instance lock guards it.
     */
    private ExportList exportList;

    private WorkMaxDataManager() {}

    public static WorkMaxDataManager getInstance() {
        if (instance == null) {
            synchronized (WorkMaxDataManager.class) {
                if (instance == null) {
                    instance = new WorkMaxDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each activate and deactivate method passes its list to updateStatus with that kind's
     * endpoint and the status constant, and returns "" on success or the error text.
     */
    public String activateLocations(ArrayList<Location> locationList) {
        return updateStatus(DataEndpoint.LOCATION, locationList, TemplateConstants.STATUS_ACTIVE);
    }

    public String deactivateLocations(ArrayList<Location> locationList) {
        return updateStatus(DataEndpoint.LOCATION, locationList, TemplateConstants.STATUS_INACTIVE);
    }

    public String activateEmployees(ArrayList<Employee> employeeList) {
        return updateStatus(DataEndpoint.EMPLOYEE, employeeList, TemplateConstants.STATUS_ACTIVE);
    }

    /**
     * Administrators are left out: they stay active.
     */
    public String deactivateEmployees(ArrayList<Employee> employeeList) {
        // Administrators are gathered first, so an IOException from isAdministrator returns its
        // message before any status is sent.
        ArrayList<Employee> nonAdministrators = new ArrayList<>();
        try {
            for (Employee employee : employeeList) {
                if (!employee.isAdministrator()) {
                    nonAdministrators.add(employee);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }
        return updateStatus(DataEndpoint.EMPLOYEE, nonAdministrators, TemplateConstants.STATUS_INACTIVE);
    }

    public String activateTasks(ArrayList<Task> taskList) {
        return updateStatus(DataEndpoint.TASK, taskList, TemplateConstants.STATUS_ACTIVE);
    }

    public String deactivateTasks(ArrayList<Task> taskList) {
        return updateStatus(DataEndpoint.TASK, taskList, TemplateConstants.STATUS_INACTIVE);
    }

    public String activateAssets(ArrayList<Asset> assetList) {
        return updateStatus(DataEndpoint.ASSET, assetList, TemplateConstants.STATUS_ACTIVE);
    }

    public String deactivateAssets(ArrayList<Asset> assetList) {
        return updateStatus(DataEndpoint.ASSET, assetList, TemplateConstants.STATUS_INACTIVE);
    }

    /**
     * Sets the status of the records in the service in one request. Returns "" on success, the
     * error text otherwise; the records themselves are not changed.
     */
    private String updateStatus(DataEndpoint dataEndpoint, List<? extends WorkMaxDto> list, int status) {
        // An empty list sends no request and counts as success, e.g. when deactivateEmployees is
        // given only administrators.
        if (list.isEmpty()) {
            return "";
        }
        // The body is an array of objects holding only id and status, one per record, so three
        // records give a three-element array in a single PUT.
        JsonArray jsonArray = new JsonArray();
        for (WorkMaxDto workMaxDto : list) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", workMaxDto.getId());
            jsonObject.addProperty("status", status);
            jsonArray.add(jsonObject);
        }
        try {
            WorkMaxManager.getInstance().send("PUT", dataEndpoint.getPath(), jsonArray.toString());
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * The closed records whose in time lies in the range, of one employee when employeeId is
     * given, without those removeIfFilter matches; their associated records loaded as
     * loadTimeRecordAssociatedEntities does.
     */
    public ArrayList<TimeRecord> getClosedTimeRecordList(LocalDateTime from, LocalDateTime to, String employeeId,
            boolean forceReload, boolean loadDetails, Predicate<TimeRecord> removeIfFilter) throws IOException {
        // The range fetch holds open and closed records of every employee; the filtering below is
        // done locally.
        ArrayList<TimeRecord> timeRecords = TimeRecordDataManager.getInstance().getTimeRecordList(from, to);
        // A record is dropped when it is still open, when an employee is named and it belongs to
        // someone else, or when the caller's filter matches it. A null employeeId or
        // removeIfFilter skips that test.
        timeRecords.removeIf(timeRecord -> !timeRecord.isClosed()
                || (employeeId != null && !employeeId.equals(timeRecord.getEmployee_id()))
                || (removeIfFilter != null && removeIfFilter.test(timeRecord)));
        // Related records are loaded only for the records that remain, so filtered-out records
        // cause no requests.
        loadTimeRecordAssociatedEntities(timeRecords, forceReload, loadDetails);
        return timeRecords;
    }

    /**
     * Loads the employees, locations, tasks and assets of the records and, with loadDetails, their
     * notes, sign-offs and photos, one batched call per kind.
     */
    public void loadTimeRecordAssociatedEntities(ArrayList<TimeRecord> timeRecords, boolean forceReload, boolean loadDetails) throws IOException {
        // Employees, locations, tasks and assets are loaded first; notes, sign-offs and photos
        // follow only when loadDetails asks for them.
        TimeRecordDataManager.getInstance().loadAssociatedEntities(timeRecords, forceReload);
        if (loadDetails) {
            HashSet<String> noteIds = new HashSet<>();
            HashSet<String> signOffIds = new HashSet<>();
            HashSet<String> timePhotoIds = new HashSet<>();
            for (TimeRecord timeRecord : timeRecords) {
                // Note ids come as a list per record and are added unchecked. Sign-off and photo
                // ids go through addId, which drops empty ones, and in and out photos share one
                // set.
                if (timeRecord.getNoteIds() != null) {
                    noteIds.addAll(timeRecord.getNoteIds());
                }
                TimeRecordDataManager.addId(signOffIds, timeRecord.getSignOff_id());
                TimeRecordDataManager.addId(timePhotoIds, timeRecord.getInPhoto_id());
                TimeRecordDataManager.addId(timePhotoIds, timeRecord.getOutPhoto_id());
            }
            NoteDataManager.getInstance().loadDataByFieldValues(DataManager.ByField.ID, noteIds, forceReload);
            SignOffDataManager.getInstance().loadDataByFieldValues(DataManager.ByField.ID, signOffIds, forceReload);
            TimePhotoDataManager.getInstance().loadDataByFieldValues(DataManager.ByField.ID, timePhotoIds, forceReload);
        }
    }

    /**
     * The ids exported so far, read from EXPORT_LIST_FILE on first use.
     */
    public synchronized ExportList getExportList() throws IOException {
        // A missing file gives an empty ExportList. Once read, the cached list is returned on
        // every later call, so the file is not read again.
        if (exportList == null) {
            Path file = Paths.get(EXPORT_LIST_FILE);
            exportList = Files.exists(file) ? createGson().fromJson(Files.readString(file), ExportList.class) : new ExportList();
        }
        return exportList;
    }

    public synchronized void saveExportList() throws IOException {
        // Saves the cached list, reading it first if it was never loaded, and replaces the whole
        // file.
        Files.writeString(Paths.get(EXPORT_LIST_FILE), createGson().toJson(getExportList()));
    }

    /**
     * Pretty-printing Gson that reads and writes instants in the data service's date format.
     */
    public static Gson createGson() {
        // A new Gson on each call. Pretty printing keeps the export list file readable, and the
        // adapter is the only custom type handling.
        return new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Instant.class, new TypeAdapter<Instant>() {
                    @Override
                    public void write(JsonWriter out, Instant value) throws IOException {
                        if (value == null) {
                            out.nullValue();
                        } else {
                            // The instant is written as its UTC local date-time, formatted by
                            // Utils.formatToJsonString; e.g. 12:00 at offset +02:00 is written as
                            // 10:00.
                            out.value(Utils.formatToJsonString(value.atOffset(ZoneOffset.UTC).toLocalDateTime()));
                        }
                    }

                    @Override
                    public Instant read(JsonReader in) throws IOException {
                        // A JSON null must be consumed with nextNull so the reader moves past it.
                        // Any other value must be an ISO-8601 instant for Instant.parse.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            return null;
                        }
                        return Instant.parse(in.nextString());
                    }
                }.nullSafe())
                .create();
    }

    /**
     * The records of a delimited text file, each an array of its values. A record ends at the
     * line ending of the settings; inside escape characters delimiters and line endings are part
     * of the value, and a doubled escape character stands for one. Blank records are left out, and
     * the first record too when the settings say the file has a header.
     */
    public ArrayList<String[]> getCsvImportFileData(Path file, ExportSettings exportSettings) throws IOException {
        String text;
        try (InputStream inputStream = new FileInputStream(file.toFile())) {
            // The whole file is read into memory and decoded as UTF-8.
            text = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A leading byte order mark is dropped so it does not become part of the first value.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        String delimiter = exportSettings.getDelimiterCharacter();
        String lineEnding = exportSettings.getLineEndingCharacters();
        String escape = exportSettings.getEscapeCharacter();

        ArrayList<String[]> dataList = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        // escaped means the reader is inside an escaped value. valueStarted means the current
        // value already has text, after which an escape character no longer opens an escaped
        // value.
        boolean escaped = false;
        boolean valueStarted = false;
        int i = 0;
        // Example with delimiter ",", line ending "\n" and escape "\"": a,"b,c""d" then a newline
        // gives one record [a, b,c"d]. The empty value left after the final newline is dropped by
        // addRecord.
        while (i < text.length()) {
            if (escaped) {
                // The doubled escape is checked before the single one, so "" inside an escaped
                // value adds one quote instead of closing the value.
                if (text.startsWith(escape + escape, i)) {
                    value.append(escape);
                    i += 2 * escape.length();
                } else if (text.startsWith(escape, i)) {
                    escaped = false;
                    i += escape.length();
                } else {
                    value.append(text.charAt(i++));
                }
            } else if (!escape.isEmpty() && !valueStarted && text.startsWith(escape, i)) {
                escaped = true;
                valueStarted = true;
                i += escape.length();
            } else if (!delimiter.isEmpty() && text.startsWith(delimiter, i)) {
                values.add(value.toString());
                value.setLength(0);
                valueStarted = false;
                i += delimiter.length();
            } else if (!lineEnding.isEmpty() && text.startsWith(lineEnding, i)) {
                values.add(value.toString());
                addRecord(dataList, values);
                values = new ArrayList<>();
                value.setLength(0);
                valueStarted = false;
                i += lineEnding.length();
            } else {
                value.append(text.charAt(i++));
                valueStarted = true;
            }
        }
        // The last value is flushed even when the file does not end with a line ending.
        values.add(value.toString());
        addRecord(dataList, values);
        // Blank records are dropped before this step, so the header removed is the first non-blank
        // record.
        if (exportSettings.isIncludeHeader() && !dataList.isEmpty()) {
            dataList.remove(0);
        }
        return dataList;
    }

    private static void addRecord(ArrayList<String[]> dataList, ArrayList<String> values) {
        // A record with two or more values is kept even if all are empty, as with ",,". A single
        // value is kept only when it has non-whitespace text. values always holds at least one
        // value here.
        if (values.size() > 1 || !values.get(0).trim().isEmpty()) {
            dataList.add(values.toArray(new String[0]));
        }
    }

    /**
     * Fetches the locations and tasks the restriction rows name by external id, so the rows parse
     * without a request each.
     */
    public void loadLocationTaskRestrictionsImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) throws IOException {
        HashSet<String> locationExternalIds = new HashSet<>();
        HashSet<String> taskExternalIds = new HashSet<>();
        for (String[] locationTaskData : fieldValues) {
            // Rows whose value count differs from the field count are skipped, because their
            // values cannot be matched to fields by position.
            if (locationTaskData.length != fieldList.size()) {
                continue;
            }
            for (int i = 0; i < fieldList.size(); i++) {
                String fieldId = fieldList.get(i).getId();
                // Only the two external-id columns are collected; empty cells are ignored.
                if (Utils.notEmpty(locationTaskData[i])) {
                    if (fieldId.equals(LocationTaskParser.LOCATION_EXTERNAL_ID_FIELD_ID)) {
                        locationExternalIds.add(locationTaskData[i]);
                    } else if (fieldId.equals(LocationTaskParser.TASK_EXTERNAL_ID_FIELD_ID)) {
                        taskExternalIds.add(locationTaskData[i]);
                    }
                }
            }
        }
        // Each kind is fetched by external id in one call, without forcing a reload.
        LocationDataManager.getInstance().loadDataByFieldValues(DataManager.ByField.EXTERNAL_ID, locationExternalIds, false);
        TaskDataManager.getInstance().loadDataByFieldValues(DataManager.ByField.EXTERNAL_ID, taskExternalIds, false);
    }

    /**
     * Sends one restriction record per location: the tasks permitted there, and the budgets of the
     * rows that give budget hours or units. Returns the error as text, "" when all went well; with
     * showResultMessage a success is also reported over parentComponent.
     */
    public String importLocationTaskRestrictions(ArrayList<LocationTask> locationTaskList, Component parentComponent, boolean showResultMessage) throws IOException {
        // Linked maps keep locations in the order they first appear, so the request lists them in
        // input order; both maps share the same keys.
        LinkedHashMap<String, LocationTaskRestrictions> restrictionsByLocationId = new LinkedHashMap<>();
        LinkedHashMap<String, ArrayList<LiveLocationTask>> budgetsByLocationId = new LinkedHashMap<>();
        for (LocationTask locationTask : locationTaskList) {
            String locationId = locationTask.getLocation().getId();
            LocationTaskRestrictions restrictions = restrictionsByLocationId.get(locationId);
            if (restrictions == null) {
                restrictions = new LocationTaskRestrictions();
                restrictions.setLocation(locationTask.getLocation());
                restrictions.setTasks(new HashSet<>());
                restrictionsByLocationId.put(locationId, restrictions);
                budgetsByLocationId.put(locationId, new ArrayList<>());
            }
            // Every row adds one budget entry, even when its task is already in the location's
            // task set.
            restrictions.getTasks().add(locationTask.getTask());
            LiveLocationTask budget = new LiveLocationTask();
            budget.setExternalId(locationTask.getTask().getExternalId());
            // Missing budget hours or units are sent as 0; a row with 8 hours and no units gives
            // hours 8, units 0.
            budget.setHours(locationTask.getBudgetHours() != null ? locationTask.getBudgetHours() : 0);
            budget.setUnits(locationTask.getBudgetUnits() != null ? locationTask.getBudgetUnits() : 0);
            budgetsByLocationId.get(locationId).add(budget);
        }
        JsonArray jsonArray = new JsonArray();
        for (String locationId : restrictionsByLocationId.keySet()) {
            LocationTaskRestrictions restrictions = restrictionsByLocationId.get(locationId);
            // The budgets are set on the Location object of the location's first row, changing it
            // in place, before toJsonObject serializes the record.
            restrictions.getLocation().setTaskRestrictions(budgetsByLocationId.get(locationId));
            jsonArray.add(restrictions.toJsonObject());
        }
        try {
            WorkMaxManager.getInstance().send("POST", DataEndpoint.LOCATION_TASK_RESTRICTION.getPath(), jsonArray.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // The count in the message is the number of locations, not rows, since one record is
            // sent per location.
            return "Could not import " + jsonArray.size() + " restriction records: " + e.getMessage();
        }
        // Only success is shown in a dialog; errors are just returned.
        if (showResultMessage) {
            JOptionPane.showMessageDialog(parentComponent, jsonArray.size() + " restriction records are imported successfully.");
        }
        return "";
    }
}
