/*
 * Checks that a task fetched on its own by ID gets its parent loaded and a colon-joined full path
 * name. Each test runs against a freshly started stub service, with the task manager cleared
 * first.
 */
package com.galleto.interfaces.file.datamanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galleto.interfaces.file.dto.Task;
import com.galleto.xpressmax.client.WorkMaxManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.dataservice.DataServiceStub;

import java.nio.file.Paths;

class TaskDataManagerTest {
    private DataServiceStub stub;

    @BeforeEach
    void startService() throws Exception {
        stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
        TaskDataManager.getInstance().destroy();
    }

    @AfterEach
    void stopService() {
        stub.stop();
    }

    @Test
    void taskLoadedAloneGetsItsParentFetchedAndFullPathName() throws Exception {
        // task-2 is looked up before task-1, so the "Site Work" part of its name must come from
        // fetching the parent.
        Task task = TaskDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, "task-2");

        assertEquals("Site Work:Excavation", task.getFullName());
        // A task with no parent has just its own name as its full name.
        assertEquals("Site Work", TaskDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, "task-1").getFullName());
    }
}
