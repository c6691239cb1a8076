/*
 * Singleton manager for time photos that only supplies the endpoint and a parser. Import throws,
 * the entity type is null, and loading associated records does nothing. getInstance uses
 * double-checked locking on a volatile field, and destroy clears that field so the next call
 * builds a fresh manager.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.TimePhoto;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.interfaces.file.parse.TimePhotoParser;

import java.util.ArrayList;

public class TimePhotoDataManager extends DataManager<TimePhoto> {
    private static volatile TimePhotoDataManager instance = null;

    private TimePhotoDataManager() {}

    public static TimePhotoDataManager getInstance() {
        if (instance == null) {
            synchronized (TimePhotoDataManager.class) {
                if (instance == null) {
                    instance = new TimePhotoDataManager();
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
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        // Any import call fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        return DataEndpoint.TIME_PHOTO.getEndpoint();
    }

    @Override
    public String getEntityType() {
        return null;
    }

    /**
     * Time photos pull in no related records, so forceReload has no effect here.
     */
    @Override
    public void loadAssociatedEntities(ArrayList<TimePhoto> timePhotos, boolean forceReload) {}

    @Override
    public Parser<TimePhoto> getParser(ArrayList<TimePhoto> timePhotos) {
        // Each call builds a new TimePhotoParser over the given list.
        return new TimePhotoParser(timePhotos);
    }
}
