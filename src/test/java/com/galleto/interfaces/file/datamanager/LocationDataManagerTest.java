/*
 * Checks that a location fetched by ID from a stub data service comes back with its parent path
 * name, department, address and budgets filled in. Before each test, the stub starts from a seed
 * file and a new WorkMaxManager is pointed at the port it reports; the stub is stopped after each
 * test.
 */
package com.galleto.interfaces.file.datamanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galleto.interfaces.file.dto.Location;
import com.galleto.xpressmax.client.WorkMaxManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.dataservice.DataServiceStub;

import java.nio.file.Paths;

class LocationDataManagerTest {
    private DataServiceStub stub;

    @BeforeEach
    void startService() throws Exception {
        stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
        // The managers are reached through getInstance, so they outlive a single test; destroying
        // all three makes the lookups below go to this test's stub.
        LocationDataManager.getInstance().destroy();
        DepartmentDataManager.getInstance().destroy();
        AddressDataManager.getInstance().destroy();
    }

    @AfterEach
    void stopService() {
        stub.stop();
    }

    @Test
    void locationLoadedAloneGetsItsParentPathDepartmentAndAddress() throws Exception {
        // loc-2 is requested before its parent loc-1, so building "Riverside Plant:Boiler Room"
        // depends on the parent being fetched during this first lookup.
        Location room = LocationDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, "loc-2");
        Location plant = LocationDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, "loc-1");

        assertEquals("Riverside Plant:Boiler Room", room.getFullName());
        assertEquals("Field Operations", room.getDepartment().getName());
        assertEquals("addr-1", plant.getAddress().getId());
        assertEquals(2, plant.getBudgets().size());
    }
}
