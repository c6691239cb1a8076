/*
 * Loads all users from a stub service and checks that the roles the users refer to were fetched
 * along the way. The stub is stopped before the role lookups, so those lookups can only be
 * answered from what user loading already cached.
 */
package com.galleto.interfaces.file.datamanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galleto.enums.RoleOption;
import com.galleto.interfaces.file.dto.Role;
import com.galleto.interfaces.file.dto.User;
import com.galleto.xpressmax.client.WorkMaxManager;
import org.junit.jupiter.api.Test;
import stubs.dataservice.DataServiceStub;

import java.nio.file.Paths;
import java.util.TreeSet;

class UserDataManagerTest {

    @Test
    void loadsTheActiveUsersAndTheRolesTheyName() throws Exception {
        DataServiceStub stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        try {
            new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
            // Both managers are cleared first, so the role cache below holds only what this test's
            // user load brought in.
            UserDataManager.getInstance().destroy();
            RoleDataManager.getInstance().destroy();

            // A TreeSet sorts the IDs, which makes the string comparison independent of the order
            // the service returns users in.
            TreeSet<String> userIds = new TreeSet<>();
            for (User user : UserDataManager.getInstance().getAllData()) {
                userIds.add(user.getId());
            }
            assertEquals("[user-admin, user-field]", userIds.toString());
        } finally {
            stub.stop();
        }
        // The service is gone: the roles come from what loading the users fetched.
        Role timeKeeper = RoleDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, "role-time");
        assertEquals("Time Keeper", timeKeeper.getName());
        assertEquals(RoleOption.TIME, timeKeeper.getRoleOption());
        // The role lookup by NAME uses the same cache as the lookup by ID.
        assertEquals(RoleOption.SYSTEM, RoleDataManager.getInstance().getDataByFieldValue(DataManager.ByField.NAME, "Administrator").getRoleOption());
    }
}
