/*
 * Singleton manager for roles, read from the ROLE endpoint and parsed by RoleParser. getInstance
 * builds the instance lazily with double-checked locking, and destroy clears it so a later call
 * starts with a new one. Roles cannot be imported, getEntityType gives null, and loading roles
 * pulls in no other records.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Role;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.interfaces.file.parse.RoleParser;

import java.util.ArrayList;

public class RoleDataManager extends DataManager<Role> {
    /**
     * volatile so the check outside the lock in getInstance sees a fully built manager.
     */
    private static volatile RoleDataManager instance;

    private RoleDataManager() {
    }

    public static RoleDataManager getInstance() {
        if (instance == null) {
            synchronized (RoleDataManager.class) {
                // Second check under the lock keeps two racing threads from both creating one.
                if (instance == null) {
                    instance = new RoleDataManager();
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
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString() {
        return DataEndpoint.ROLE.getEndpoint();
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Role> roles, boolean forceReload) {
    }

    @Override
    public Parser<Role> getParser(ArrayList<Role> roles) {
        return new RoleParser(roles);
    }
}
