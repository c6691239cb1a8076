package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.ImportAction;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.WithCode;
import com.galleto.interfaces.file.dto.WithName;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.xpressmax.client.WorkMaxManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.awt.Component;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JOptionPane;

/**
 * Keeps the records of one data service endpoint by id. Records are fetched all at once
 * (loadAllData) or by the values of one field, in chunks of a bounded filter length; lookups are
 * answered from what has been fetched.
 */
public abstract class DataManager<T extends WorkMaxDto> {

    public enum ByField {
        ID("id"),
        EXTERNAL_ID("externalId"),
        CODE("code"),
        NAME("name");

        private final String fieldName;

        ByField(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return this.fieldName;
        }
    }

    /**
     * Records are keyed by id in insertion order, and records without an id are never kept. The
     * store is guarded by its own lock, apart from the manager's.
     */
    private final LinkedHashMap<String, T> dataStore = new LinkedHashMap<>();
    private boolean fullyLoaded = false;

    public abstract void destroy();

    public abstract String getDataServiceRequestString();

    public abstract Parser<T> getParser(ArrayList<T> list);

    public abstract void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) throws IOException;

    public abstract String getEntityType();

    public abstract void loadAssociatedEntities(ArrayList<T> list, boolean forceReload) throws IOException;

    public void loadAssociatedEntitiesFiltered(ArrayList<T> list, boolean forceReload, Predicate<T> removeIfFilter) throws IOException {
        loadAssociatedEntities(list, forceReload);
    }

    /**
     * A manager whose endpoint holds too many records to fetch whole answers only by field values
     * and ranges.
     */
    public boolean disableFullLoading() {
        return false;
    }

    /**
     * The store is cleared only after the request succeeds, so a failed reload keeps the old
     * records.
     */
    public synchronized void loadAllData(boolean forceReload) throws IOException {
        if (disableFullLoading() || (this.fullyLoaded && !forceReload)) {
            return;
        }
        ArrayList<T> list = requestForData(null);
        synchronized (this.dataStore) {
            this.dataStore.clear();
        }
        updateDataStore(list);
        this.fullyLoaded = true;
        // Associated records load after fullyLoaded is set, and forceReload is passed on so they
        // are refetched too.
        loadAssociatedEntities(list, forceReload);
    }

    public HashSet<T> getAllData() throws IOException {
        loadAllData(false);
        synchronized (this.dataStore) {
            return new HashSet<>(this.dataStore.values());
        }
    }

    public HashSet<T> getAllActiveData() throws IOException {
        return getAllDataWithStatus(1);
    }

    public HashSet<T> getAllInactiveData() throws IOException {
        return getAllDataWithStatus(2);
    }

    /**
     * This works on a copy, so removeIf leaves the store untouched.
     */
    private HashSet<T> getAllDataWithStatus(int status) throws IOException {
        HashSet<T> data = getAllData();
        data.removeIf(t -> t.getStatus() != status);
        return data;
    }

    /**
     * Looks the value up among the fetched records and fetches it when it is not there. A blank
     * value gives null.
     */
    public T getDataByFieldValue(ByField byField, String value) throws IOException {
        if (!Utils.notEmpty(value)) {
            return null;
        }
        T t = findByFieldValue(byField, value);
        if (t == null) {
            HashSet<String> values = new HashSet<>();
            values.add(value);
            loadDataByFieldValues(byField, values, false);
            t = findByFieldValue(byField, value);
        }
        return t;
    }

    /**
     * Values never found are left out, so the result can be smaller than values. Records matched
     * by several values appear once.
     */
    public HashSet<T> getDataByFieldValues(ByField byField, Collection<String> values) throws IOException {
        loadDataByFieldValues(byField, values, false);
        HashSet<T> data = new HashSet<>();
        for (String value : values) {
            T t = findByFieldValue(byField, value);
            if (t != null) {
                data.add(t);
            }
        }
        return data;
    }

    public String getIdByFieldValue(ByField byField, String value) throws IOException {
        T t = getDataByFieldValue(byField, value);
        return t != null ? t.getId() : null;
    }

    public void loadDataByFieldValues(ByField byField, Collection<String> values, boolean forceReload) throws IOException {
        loadDataByFieldValuesFiltered(byField, values, forceReload, null);
    }

    /**
     * Fetches the records whose field holds one of the values; without forceReload only the values
     * not found yet are asked for. Records matching removeIfFilter are dropped before they are
     * kept.
     */
    public void loadDataByFieldValuesFiltered(ByField byField, Collection<String> values, boolean forceReload, Predicate<T> removeIfFilter) throws IOException {
        // Once fully loaded, every record is already held, so nothing is fetched unless forced.
        if (values == null || values.isEmpty() || (this.fullyLoaded && !forceReload)) {
            return;
        }
        LinkedList<String> pending = new LinkedList<>();
        for (String value : values) {
            // Blank values are never sent. With forceReload, even known values are fetched again.
            if (Utils.notEmpty(value) && (forceReload || findByFieldValue(byField, value) == null)) {
                pending.add(value);
            }
        }
        if (pending.isEmpty()) {
            return;
        }
        ArrayList<T> loaded = new ArrayList<>();
        // One request is made per chunk, so each filter stays within its length bound.
        ChunkManager chunkManager = new ChunkManager(byField.getFieldName(), pending);
        while (chunkManager.hasMoreData()) {
            loaded.addAll(requestForData("$filter=" + buildFilterString(byField.getFieldName(), chunkManager.nextChunk())));
        }
        if (removeIfFilter != null) {
            // Filtered records are neither stored nor used to load associated records.
            loaded.removeIf(removeIfFilter);
        }
        updateDataStore(loaded);
        loadAssociatedEntitiesFiltered(loaded, forceReload, removeIfFilter);
    }

    /**
     * An URL-encoded filter that matches any of the values, e.g. (code eq 'A' or code eq 'B').
     * Strings are quoted with their quotes doubled; other values are written as they are.
     */
    public static String buildFilterString(String fieldName, ArrayList values) {
        // An empty list gives "()" before encoding.
        StringBuilder filter = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (i > 0) {
                filter.append(" or ");
            }
            filter.append(fieldName).append(" eq ");
            if (value instanceof String) {
                // A quote inside a value is doubled, so it's becomes 'it''s'.
                filter.append("'").append(((String) value).replace("'", "''")).append("'");
            } else {
                filter.append(value);
            }
        }
        filter.append(")");
        return Utils.encodeUrl(filter.toString());
    }

    /**
     * Records whose dateField lies in the range, both ends included, fetched, kept and joined to
     * their associated records.
     */
    public ArrayList<T> getList(LocalDateTime from, LocalDateTime to, String dateField, Function<T, ZonedDateTime> dateFunction) throws IOException {
        String filter = "$filter=" + Utils.encodeUrl("(" + dateField + " ge " + Utils.formatToJsonString(from) +
                " and " + dateField + " le " + Utils.formatToJsonString(to) + ")");
        ArrayList<T> list = requestForData(filter);
        // Records are checked again after the fetch, in local time. Those with no date or outside
        // the range are dropped before they are stored.
        list.removeIf(t -> dateFunction.apply(t) == null ||
                !Utils.isDateBetween(dateFunction.apply(t).toLocalDateTime(), from, to));
        updateDataStore(list);
        // Associated records are not forced, so ones already held are reused.
        loadAssociatedEntities(list, false);
        return list;
    }

    /**
     * Sends the request string of this manager with the query appended and parses the records of
     * the answer.
     */
    public ArrayList<T> requestForData(String query) throws IOException {
        String request = getDataServiceRequestString();
        if (query != null && !query.isEmpty()) {
            // A request string ending in "?" takes the query directly; otherwise it is joined with
            // "&", as in "assets?includeInactiveData=true&includeDeletedData=true&$filter=...".
            request += (request.endsWith("?") ? "" : "&") + query;
        }
        String response = WorkMaxManager.getInstance().get(request);
        JsonArray jsonArray = JsonParser.parseString(response).getAsJsonArray();
        return getParser(new ArrayList<>()).parseJsonArray(jsonArray);
    }

    /**
     * Sends the records by their import action: inserts are POSTed, updates and status changes
     * PUT, records with action NONE are left out. The records the service answers are kept. Returns
     * the errors as text, "" when all went well; with showResultMessage a success is also reported
     * over parentComponent.
     */
    public String importData(ArrayList<T> list, Component parentComponent, boolean showResultMessage) throws IOException {
        Parser<T> parser = getParser(new ArrayList<>());
        JsonArray inserts = new JsonArray();
        JsonArray updates = new JsonArray();
        for (T t : list) {
            if (t.getImportAction() == ImportAction.INSERT) {
                inserts.add(parser.toJsonObject(t));
            } else if (t.getImportAction() != ImportAction.NONE) {
                updates.add(parser.toJsonObject(t));
            }
        }
        // The collection is the request string up to "?", so "assets?..." gives "assets". Every
        // request string must contain "?", or substring is given -1 and throws.
        String collection = getDataServiceRequestString().substring(0, getDataServiceRequestString().indexOf('?'));
        // POST runs before PUT. A failed POST does not stop the PUT, and both messages are joined.
        String debugMessage = sendImport("POST", collection, inserts) + sendImport("PUT", collection, updates);
        if (showResultMessage && debugMessage.isEmpty()) {
            JOptionPane.showMessageDialog(parentComponent, (inserts.size() + updates.size()) + " " + getEntityType() + " records are imported successfully.");
        }
        return debugMessage;
    }

    private String sendImport(String method, String collection, JsonArray records) {
        // Nothing is sent for an empty batch.
        if (records.size() == 0) {
            return "";
        }
        try {
            String response = WorkMaxManager.getInstance().send(method, collection, records.toString());
            ArrayList<T> stored = getParser(new ArrayList<>()).parseJsonArray(JsonParser.parseString(response).getAsJsonArray());
            // The answer is stored, so ids the service gives to inserted records can be looked up.
            updateDataStore(stored);
            loadAssociatedEntities(stored, false);
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "Could not import " + records.size() + " " + getEntityType() + " records: " + e.getMessage() + "\n";
        }
    }

    public void updateDataStore(Collection<T> list) {
        synchronized (this.dataStore) {
            for (T t : list) {
                if (t.getId() != null) {
                    this.dataStore.put(t.getId(), t);
                }
            }
        }
    }

    /**
     * An id is looked up as a key first. Other fields, or an id not found as a key, fall back to a
     * scan of all records.
     */
    private T findByFieldValue(ByField byField, String value) {
        synchronized (this.dataStore) {
            if (byField == ByField.ID) {
                T t = this.dataStore.get(value);
                if (t != null) {
                    return t;
                }
            }
            for (T t : this.dataStore.values()) {
                // The match ignores case, and value is the receiver, so records whose field is
                // null never match.
                if (value.equalsIgnoreCase(getFieldValue(byField, t))) {
                    return t;
                }
            }
        }
        return null;
    }

    private static String getFieldValue(ByField byField, WorkMaxDto t) {
        switch (byField) {
            case ID:
                return t.getId();
            case EXTERNAL_ID:
                return t.getExternalId();
            case CODE:
                return t instanceof WithCode ? ((WithCode) t).getCode() : null;
            default:
                // NAME lands here, and records without a name give null and never match.
                return t instanceof WithName ? ((WithName) t).getName() : null;
        }
    }
}
