/*
 * Loads custom lists through the DataManager base as a lazily created singleton, requesting them
 * with their options expanded. Its lookups walk the inherited getAllData result. Two of them find
 * an option by id across every list and return either the option or the list that owns it. The
 * priority lookup returns an active list, and getCustomList1 to getCustomList3 fix the priority at
 * 1, 2 or 3.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.CustomList;
import com.galleto.interfaces.file.dto.CustomListOption;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.CustomListParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class CustomListDataManager extends DataManager<CustomList> {
    private static volatile CustomListDataManager instance;

    private CustomListDataManager() {}

    public static CustomListDataManager getInstance() {
        // Double-checked locking; the volatile field lets other threads see the instance only once
        // it is fully built.
        if (instance == null) {
            synchronized (CustomListDataManager.class) {
                if (instance == null) {
                    instance = new CustomListDataManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void destroy() {
        // Clears the reference, so the next getInstance call builds a fresh manager.
        instance = null;
    }

    @Override
    public String getDataServiceRequestString() {
        // Asks for inactive and deleted lists as well; the priority lookup below checks active
        // status itself.
        return DataEndpoint.CUSTOM_LIST.getEndpoint() + "$expand=options&includeInactiveData=true&includeDeletedData=true";
    }

    @Override
    public Parser<CustomList> getParser(ArrayList<CustomList> customLists) {
        return new CustomListParser(customLists);
    }

    @Override
    public void loadAssociatedEntities(ArrayList<CustomList> customLists, boolean forceReload) { }
    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {throw new UnsupportedOperationException();}
    @Override
    public String getEntityType() {return null;}

    // helpers
    public CustomListOption getCustomListOption(String customListOptionId) throws IOException {
        // A null or blank id returns null without reading any data.
        if (customListOptionId != null && !customListOptionId.trim().isEmpty()) {
            HashSet<CustomList> customLists = getAllData();
    
            for (CustomList customList : customLists) {
                if (customList.getCustomListOptions() != null) {
                    for (CustomListOption customListOption : customList.getCustomListOptions()) {
                        // Ids are compared case-insensitively, and the first match in HashSet
                        // iteration order wins. If two lists held the same option id, which one is
                        // used would be arbitrary.
                        if (customListOption.getId().equalsIgnoreCase(customListOptionId)) {
                            return customListOption;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the same search as getCustomListOption but returns the list that owns the matching
     * option instead of the option.
     */
    public CustomList getCustomListByCustomListOption(String customListOptionId) throws IOException {
        if (customListOptionId != null && !customListOptionId.trim().isEmpty()) {
            HashSet<CustomList> customLists = getAllData();
    
            for (CustomList customList : customLists) {
                if (customList.getCustomListOptions() != null) {
                    for (CustomListOption customListOption : customList.getCustomListOptions()) {
                        if (customListOption.getId().equalsIgnoreCase(customListOptionId)) {
                            return customList;
                        }
                    }
                }
            }
        }
        return null;
    }

    public CustomList getCustomListByPriority(int priority) throws IOException {
        HashSet<CustomList> customLists = getAllData();
        for (CustomList customList : customLists) {
            // Only active lists count. If several active lists share a priority, the one returned
            // depends on HashSet order, and the result is null when none matches.
            if (customList.getStatus() == TemplateConstants.STATUS_ACTIVE && customList.getPriority() == priority) {
                return customList;
            }
        }

        return null;
    }

    /**
     * Shortcuts for priorities 1 to 3; each returns null when no active list has that priority.
     */
    public CustomList getCustomList1() throws IOException {
        return getCustomListByPriority(1);
    }

    public CustomList getCustomList2() throws IOException {
        return getCustomListByPriority(2);
    }

    public CustomList getCustomList3() throws IOException {
        return getCustomListByPriority(3);
    }
}
