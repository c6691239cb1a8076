/*
 * Checks which ImportAction EmployeeParser picks for an import row, compared with the matching
 * employee held by a stub service. action builds the five fields in a fixed order so each row
 * value lines up with its field. Each row is parsed on its own and only the resulting action is
 * returned.
 */
package com.galleto.interfaces.file.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galleto.enums.ImportAction;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.xpressmax.client.WorkMaxManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.dataservice.DataServiceStub;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class EmployeeParserTest {
    private DataServiceStub stub;

    @BeforeEach
    void startService() throws Exception {
        stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
        EmployeeDataManager.getInstance().destroy();
    }

    @AfterEach
    void stopService() {
        stub.stop();
    }

    /**
     * The field IDs also serve as names, and the entity is left null; row values are matched to
     * fields by position.
     */
    private static ImportAction action(String... row) throws Exception {
        ArrayList<Field> fields = new ArrayList<>();
        for (String id : List.of(EmployeeParser.EXTERNAL_ID_FIELD_ID, EmployeeParser.FIRST_NAME_FIELD_ID, EmployeeParser.LAST_NAME_FIELD_ID, EmployeeParser.PIN_FIELD_ID, EmployeeParser.STATUS_FIELD_ID)) {
            fields.add(new Field(null, id, id));
        }
        return EmployeeParser.parseEmployee(fields, row).getImportAction();
    }

    @Test
    void eachRowGetsItsActionAgainstTheServiceRecord() throws Exception {
        // E777 has no record, so INSERT; a changed last name or a differing PIN on E002 gives
        // UPDATE. An empty PIN with matching names and status Active gives NONE. E004 and E005
        // both ask for Active yet get ACTIVATE and RESTORE, so the action depends on each record's
        // state in the service.
        assertEquals(ImportAction.INSERT, action("E777", "Lena", "Fischer", "2468", ""));
        assertEquals(ImportAction.UPDATE, action("E002", "James", "Okafor-Reid", "", ""));
        assertEquals(ImportAction.UPDATE, action("E002", "James", "Okafor", "9999", ""));
        assertEquals(ImportAction.NONE, action("E002", "James", "Okafor", "", "Active"));
        assertEquals(ImportAction.ACTIVATE, action("E004", "Tom", "Becker", "", "Active"));
        assertEquals(ImportAction.DEACTIVATE, action("E002", "James", "Okafor", "", "Inactive"));
        assertEquals(ImportAction.RESTORE, action("E005", "Ruth", "Moreau", "", "Active"));
    }
}
