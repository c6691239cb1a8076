/*
 * Serves the company record through the DataManager base as a lazily created singleton. It
 * supplies the request string and a CompanyParser, and getCompany picks one entry from the
 * inherited getAllData result. The associated-entity and import hooks do nothing, and the entity
 * type is null.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Company;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.parse.CompanyParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class CompanyDataManager extends DataManager<Company> {
    private static volatile CompanyDataManager instance;

    private CompanyDataManager() {}

    public static CompanyDataManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads once it is assigned.
        if (instance == null) {
            synchronized (CompanyDataManager.class) {
                if (instance == null) {
                    instance = new CompanyDataManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void destroy() {
        // Clears the shared reference, so the next getInstance call builds a new manager.
        instance = null;
    }

    public Company getCompany() throws IOException {
        HashSet<Company> companies = getAllData();

        Company company = null;

        if (companies != null && companies.size() > 0) {
            // HashSet order is unspecified, so when the set holds more than one company, which one
            // is returned is arbitrary. A null or empty set gives null.
            company = companies.iterator().next();
        }

        return company;
    }

    @Override
    public String getDataServiceRequestString() {
        return DataEndpoint.COMPANY.getEndpoint() + "includeSensitiveData=true";
    }

    @Override
    public Parser<Company> getParser(ArrayList<Company> companyList) {
        return new CompanyParser(companyList);
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Company> tList, boolean forceReload) {}
    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues) {}
    @Override
    public String getEntityType() {return null;}
}
