/*
 * Tests DataManager's filter building, ChunkManager's splitting and LocationDataManager's lookups
 * against a local DataServiceStub seeded from a JSON file. The stub is started once for the class,
 * and a WorkMaxManager is built with its URL; the test relies on that constructor sending later
 * requests to the stub, since the object is not kept. The LocationDataManager singleton is
 * destroyed before and after the tests, so cached locations neither leak in from other tests nor
 * out to them.
 */
package com.galleto.interfaces.file.datamanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galleto.interfaces.file.datamanager.DataManager.ByField;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.xpressmax.client.WorkMaxManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.dataservice.DataServiceStub;

class DataManagerTest {

    private static DataServiceStub stub;

    @BeforeAll
    static void startService() throws Exception {
        // Port 0 lets the stub choose a free port, which is then read back with getPort.
        stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
        LocationDataManager.getInstance().destroy();
    }

    @AfterAll
    static void stopService() {
        LocationDataManager.getInstance().destroy();
        stub.stop();
    }

    @Test
    void filterQuotesStringsAndLeavesNumbersBare() {
        ArrayList<Object> values = new ArrayList<>(Arrays.asList("O'Hara", "L1"));
        // buildFilterString returns URL-encoded text, so it is decoded before comparing; a single
        // quote inside a string value is doubled, while a number is left unquoted.
        assertEquals("(externalId eq 'O''Hara' or externalId eq 'L1')",
                URLDecoder.decode(DataManager.buildFilterString("externalId", values), StandardCharsets.UTF_8));
        assertEquals("(value eq 7)", URLDecoder.decode(DataManager.buildFilterString("value", new ArrayList<>(List.of(7))), StandardCharsets.UTF_8));
    }

    @Test
    void chunksKeepEveryValueOnceAndStayBounded() {
        LinkedList<String> values = new LinkedList<>();
        for (int i = 0; i < 200; i++) {
            // Each value is long enough that the 200 of them can't fit one filter under the
            // 2000-character bound, which forces more than one chunk.
            values.add("110-0100-10009:30-100:30-100-002" + i);
        }
        ChunkManager chunkManager = new ChunkManager("externalId", values);
        List<Object> seen = new ArrayList<>();
        int chunks = 0;
        while (chunkManager.hasMoreData()) {
            ArrayList chunk = chunkManager.nextChunk();
            chunks++;
            assertTrue(DataManager.buildFilterString("externalId", chunk).length() < 2000);
            seen.addAll(chunk);
        }
        assertTrue(chunks > 1);
        // Comparing against the full list in order shows that no value was lost, repeated or
        // reordered, and the size check shows the source list still holds all 200 items.
        assertEquals(values, seen);
        assertEquals(200, values.size());
    }

    @Test
    void lookupsByFieldFetchOnlyWhatIsAskedAndSplitByStatus() throws Exception {
        LocationDataManager manager = LocationDataManager.getInstance();
        // Asks for l900 in lower case, and the lookup by code below expects the location whose
        // external id is L900 to have been loaded all the same; the name lookup expects null when
        // nothing matches.
        manager.loadDataByFieldValues(ByField.EXTERNAL_ID, new HashSet<>(List.of("L200", "l900")), false);
        assertEquals("Warehouse 7", manager.getDataByFieldValue(ByField.EXTERNAL_ID, "L200").getName());
        assertEquals("L900", manager.getDataByFieldValue(ByField.CODE, "old").getExternalId());
        assertNull(manager.getDataByFieldValue(ByField.NAME, "No Such Place"));

        // loadAllData(true) then loads every location, and the seed is expected to hold L900 as
        // the only inactive one, with active and inactive together making up all the data.
        manager.loadAllData(true);
        HashSet<Location> active = manager.getAllActiveData();
        HashSet<Location> inactive = manager.getAllInactiveData();
        assertEquals(List.of("L900"), inactive.stream().map(Location::getExternalId).collect(Collectors.toList()));
        assertEquals(manager.getAllData().size(), active.size() + inactive.size());
        assertTrue(active.stream().allMatch(Location::isActive));
    }
}
