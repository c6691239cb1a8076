/*
 * Singleton data manager for unit measures that supplies the endpoint to read them from and a
 * UnitMeasureParser for the results; import is not supported and no related entities are loaded.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.UnitMeasure;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.interfaces.file.parse.UnitMeasureParser;

import java.util.ArrayList;

public class UnitMeasureDataManager extends DataManager<UnitMeasure> {
    private static volatile UnitMeasureDataManager instance;

    private UnitMeasureDataManager() {

    }

    public static UnitMeasureDataManager getInstance() {
        if (instance == null) {
            synchronized (UnitMeasureDataManager.class) {
                if (instance == null) {
                    instance = new UnitMeasureDataManager();
                }
            }
        }

        return instance;
    }

    /**
     * Clearing the instance makes the next getInstance create a new manager.
     */
    @Override
    public void destroy() {
        instance = null;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        return DataEndpoint.UNIT_MEASURE.getEndpoint();
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<UnitMeasure> unitMeasures, boolean forceReload) {
    }

    @Override
    public Parser<UnitMeasure> getParser(ArrayList<UnitMeasure> unitMeasures) {
        return new UnitMeasureParser(unitMeasures);
    }
}
