/*
 * Reads a role from a data service JSON object with Gson, then sets its role option from the
 * moduleId value.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.enums.RoleOption;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Role;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public class RoleParser extends DefaultParser<Role> {

    public RoleParser(ArrayList<Role> roles) {
        super(roles);
    }

    /**
     * The service names a role's module by its id, e.g. "system-Time".
     */
    @Override
    public Role parseJsonObject(JsonObject jsonObject) {
        Role role = WorkMaxDataManager.createGson().fromJson(jsonObject, Role.class);
        // Only a primitive moduleId is read; when it is absent, JSON null, an object or an array,
        // the role keeps what Gson gave it.
        if (jsonObject.get("moduleId") instanceof JsonPrimitive) {
            role.setRoleOption(RoleOption.ofModuleId(jsonObject.get("moduleId").getAsString()));
        }
        return role;
    }
}
