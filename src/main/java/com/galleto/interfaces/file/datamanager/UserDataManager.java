/*
 * Singleton data manager for users: it names the user endpoint, supplies a UserParser and refuses
 * imports, and once users are loaded it loads the roles they reference through RoleDataManager.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.User;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.interfaces.file.parse.UserParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class UserDataManager extends DataManager<User> {
    private static volatile UserDataManager instance;

    private UserDataManager() {
    }

    public static UserDataManager getInstance() {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new UserDataManager();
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
        return DataEndpoint.USER.getEndpoint();
    }

    @Override
    public String getEntityType() {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<User> users, boolean forceReload) throws IOException {
        if (users != null && users.size() > 0) {
            HashSet<String> roleIds = new HashSet<>();

            for (User user : users) {
                // Users with null or empty role lists add nothing.
                if (user.getRoleIds() != null && !user.getRoleIds().isEmpty()) {
                    roleIds.addAll(user.getRoleIds());
                }
            }

            RoleDataManager.getInstance().loadDataByFieldValues(RoleDataManager.ByField.ID, roleIds, forceReload);
        }
    }

    @Override
    public Parser<User> getParser(ArrayList<User> users) {
        return new UserParser(users);
    }

}
