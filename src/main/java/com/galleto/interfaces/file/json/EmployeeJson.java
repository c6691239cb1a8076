package com.galleto.interfaces.file.json;

import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Employee;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class EmployeeJson {
    private static final Gson GSON = WorkMaxDataManager.createGson();

    public static Employee getEmployeeFromJson(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, Employee.class);
    }

    /**
     * The values an import sends, without status. For a comparison every member is there, null or
     * not, and the id is left out; otherwise the id is sent and null members are left out, so the
     * service keeps what the record does not give.
     */
    public static JsonObject toJsonObjectForImport(Employee employee, boolean forComparison) {
        JsonObject jsonObject = new JsonObject();
        if (!forComparison) {
            jsonObject.addProperty("id", employee.getId());
        }
        jsonObject.addProperty("externalId", employee.getExternalId());
        jsonObject.addProperty("code", employee.getCode());
        jsonObject.addProperty("firstName", employee.getFirstName());
        jsonObject.addProperty("middleName", employee.getMiddleName());
        jsonObject.addProperty("lastName", employee.getLastName());
        jsonObject.addProperty("pin", employee.getPin());
        // A null custom field list becomes a JSON null member.
        jsonObject.add("customFields", GSON.toJsonTree(employee.getCustomFields()));
        if (!forComparison) {
            // This runs after every member is added, so a null id is dropped too; an employee
            // without an id is sent without one.
            jsonObject.entrySet().removeIf(member -> member.getValue().isJsonNull());
        }
        return jsonObject;
    }

    /**
     * Only a pin the import gives, differing from the one the service holds, is to be sent.
     */
    public static boolean isPinUpdateNeeded(Employee wmEmployee, Employee liveEmployee) {
        // True only when livePin is non-empty and there is no wmEmployee or its pin differs. For
        // example, "12" against "12" gives false, and an empty livePin always gives false.
        String livePin = liveEmployee != null ? liveEmployee.getPin() : null;
        return Utils.notEmpty(livePin) && (wmEmployee == null || !livePin.equals(wmEmployee.getPin()));
    }
}
