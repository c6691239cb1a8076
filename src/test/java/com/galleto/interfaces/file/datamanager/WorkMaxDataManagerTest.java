/*
 * Checks deactivating tasks and employees through WorkMaxDataManager against a stub data service.
 * Each test reads the stub's stored records directly through storedStatus, so it sees what the
 * service holds rather than what the client believes. Task and employee managers are cleared
 * before each test so lookups load from the fresh stub.
 */
package com.galleto.interfaces.file.datamanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.xpressmax.client.WorkMaxManager;
import com.google.gson.JsonElement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.dataservice.DataServiceStub;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class WorkMaxDataManagerTest {
    private DataServiceStub stub;

    @BeforeEach
    void startService() throws Exception {
        stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
        TaskDataManager.getInstance().destroy();
        EmployeeDataManager.getInstance().destroy();
    }

    @AfterEach
    void stopService() {
        stub.stop();
    }

    /**
     * Scans the stub's raw JSON collection for the record whose "id" matches and returns its
     * "status" as an int; a missing record fails the test with an AssertionError naming the id and
     * collection.
     */
    private int storedStatus(String collection, String id) {
        for (JsonElement record : stub.getCollection(collection)) {
            if (record.getAsJsonObject().get("id").getAsString().equals(id)) {
                return record.getAsJsonObject().get("status").getAsInt();
            }
        }
        throw new AssertionError("no " + id + " in " + collection);
    }

    @Test
    void deactivatedTasksAreInactiveInTheServiceAndAfterReload() throws Exception {
        ArrayList<Task> tasks = new ArrayList<>();
        tasks.add(TaskDataManager.getInstance().getDataByFieldValue(DataManager.ByField.CODE, "100"));
        tasks.add(TaskDataManager.getInstance().getDataByFieldValue(DataManager.ByField.CODE, "200"));

        // An empty string is the result when neither deactivation reported an error.
        assertEquals("", WorkMaxDataManager.getInstance().deactivateTasks(tasks));

        // Both deactivated tasks are checked for status 2 in the stored record.
        assertEquals(2, storedStatus("tasks", tasks.get(0).getId()));
        assertEquals(2, storedStatus("tasks", tasks.get(1).getId()));
        // Reloading with true brings the manager's cache back in line with the service before the
        // inactive set is read.
        TaskDataManager.getInstance().loadAllData(true);
        HashSet<String> inactiveCodes = new HashSet<>();
        TaskDataManager.getInstance().getAllInactiveData().forEach(task -> inactiveCodes.add(task.getCode()));
        // The expected set also holds code 300, which was not passed to deactivateTasks.
        assertEquals(new HashSet<>(List.of("100", "200", "300")), inactiveCodes);
    }

    @Test
    void deactivatingEmployeesLeavesAdministratorsActive() throws Exception {
        ArrayList<Employee> employees = new ArrayList<>(EmployeeDataManager.getInstance().getAllActiveData());
        Employee administrator = null;
        Employee other = null;
        // If there are several of either kind, the last administrator and the last other employee
        // are the ones kept.
        for (Employee employee : employees) {
            if (employee.isAdministrator()) {
                administrator = employee;
            } else {
                other = employee;
            }
        }

        assertEquals("", WorkMaxDataManager.getInstance().deactivateEmployees(new ArrayList<>(List.of(administrator, other))));

        // The administrator's stored status stays 1 even though it was in the list; only the other
        // employee moves to 2.
        assertEquals(1, storedStatus("employees", administrator.getId()));
        assertEquals(2, storedStatus("employees", other.getId()));
    }
}
