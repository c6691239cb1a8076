/*
 * Checks SimplyAccountingExporter in two ways. The first is a full export of time records read
 * from a local HTTP data service, checked through the one file written under a temporary
 * directory, its exact text, and the ids added to the export list file. The second uses no service
 * and checks the header written for region code zero and the string each line ending setting maps
 * to. The export list file sits outside the temporary directory, so the first test saves its
 * content beforehand and in finally puts it back, or deletes it.
 */
package com.galleto.interfaces.simplyaccounting.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.TimeRecordDataManager;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.simplyaccounting.datamanager.SimplyAccountingTemplateDataManager;
import com.galleto.interfaces.simplyaccounting.dto.SimplyAccountingSettings;
import com.galleto.interfaces.simplyaccounting.dto.SimplyAccountingTemplate;
import com.galleto.xpressmax.client.WorkMaxManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.dataservice.DataServiceStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class SimplyAccountingExporterTest {

    /**
     * JUnit gives each test a new empty directory, so the count of regular files found after the
     * export covers only that export.
     */
    @TempDir
    Path exportDir;

    /**
     * The export writes into a folder inside exportDir named "Payroll" plus a 17-digit suffix, in
     * a file named timeslips.imp, as the first test asserts.
     */
    private SimplyAccountingTemplate template(String lineEnding, int regionCode) {
        return new SimplyAccountingTemplate("Payroll", new SimplyAccountingSettings(exportDir.toString(), "timeslips", lineEnding, regionCode));
    }

    @Test
    void writesOneTimeslipPerEmployeeSortedByNameAndSavesTheExportedIds() throws Exception {
        Path exportListFile = Paths.get(SimplyAccountingTemplateDataManager.EXPORT_LIST_FILE);
        // Null records that the file did not exist, which tells finally to delete it rather than
        // rewrite it.
        String savedExportList = Files.exists(exportListFile) ? Files.readString(exportListFile) : null;
        // Port 0 lets the server take any free port, which is read back through getPort.
        DataServiceStub stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        try {
            // The instance is not kept; only the effect of constructing it with the local address
            // is needed.
            new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
            // Both singletons are destroyed so the records below are fetched from the service just
            // started, not from state an earlier test left.
            EmployeeDataManager.getInstance().destroy();
            TimeRecordDataManager.getInstance().destroy();
            // The range runs from midnight on the first day of the month to the last second of its
            // last day.
            ArrayList<TimeRecord> timeRecords = TimeRecordDataManager.getInstance().getTimeRecordList(
                    LocalDateTime.of(2026, 11, 1, 0, 0), LocalDateTime.of(2026, 11, 30, 23, 59, 59));

            // Region code 2 shows up as the second field of the Version line, and CRLF separates
            // every line.
            new SimplyAccountingExporter(timeRecords, template(TemplateConstants.CARRIAGE_RETURN_LINE_FEED_STRING, 2)).export();

            List<Path> files;
            // A recursive walk is needed because the file sits one folder down; try-with-resources
            // closes the stream the walk holds open.
            try (Stream<Path> walk = Files.walk(exportDir)) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            assertEquals(1, files.size());
            assertEquals("timeslips.imp", files.get(0).getFileName().toString());
            // The suffix differs on each run, so only its shape is checked.
            assertEquals(true, files.get(0).getParent().getFileName().toString().matches("Payroll-\\d{17}"));
            // Blocks follow the last word of each name, not the first. The count line gives how
            // many entry lines follow: 2 in the first block, 1 in the others. Dates read
            // month-day-year, hours read HH:MM:SS, and a zero duration is written as 00:00:00. The
            // trailing empty element makes the text end with CRLF.
            assertEquals(String.join("\r\n",
                    "<Version>", "\"12001\", \"2\"", "</Version>",
                    "<Timeslip>", "\"Maria L Alvarez\"", "\"2\",,\"11-04-2026\"",
                    "\"Riverside Plant\", \"110\", \"08:30:00\"", "\"Riverside Plant\", \"100\", \"04:15:00\"", "</Timeslip>",
                    "<Timeslip>", "\"Priya Nair\"", "\"1\",,\"11-05-2026\"", "\"Warehouse 7\", \"110\", \"00:00:00\"", "</Timeslip>",
                    "<Timeslip>", "\"James Okafor\"", "\"1\",,\"11-03-2026\"", "\"Warehouse 7\", \"200\", \"08:00:00\"", "</Timeslip>", ""),
                    Files.readString(files.get(0)));

            String exportList = Files.readString(exportListFile);
            // Quotes around each id keep tr-1 from matching inside a longer id such as tr-10.
            // There are four ids, matching the four entry lines above, and tr-5 must stay out.
            for (String id : new String[] { "tr-1", "tr-2", "tr-3", "tr-4" }) {
                assertEquals(true, exportList.contains("\"" + id + "\""), id);
            }
            assertEquals(false, exportList.contains("\"tr-5\""));
        } finally {
            stub.stop();
            if (savedExportList != null) {
                Files.writeString(exportListFile, savedExportList);
            } else {
                Files.deleteIfExists(exportListFile);
            }
        }
    }

    @Test
    void regionCodeZeroIsLeftBlankAndEachLineEndingIsWritten() throws Exception {
        // With no records, parse gives only the Version block; region code 0 writes an empty
        // quoted field, and LF ends each line.
        assertEquals("<Version>\n\"12001\", \"\"\n</Version>\n",
                new SimplyAccountingExporter(new ArrayList<>(), template(TemplateConstants.LINE_FEED_STRING, 0)).parse(""));
        // A plain string, not a constant, selects the carriage return. The LF-CR setting gives LF
        // before CR, and the no-ending setting gives the empty string.
        assertEquals("\r", new SimplyAccountingExporter(null, template("carriage return", 0)).getLineEndingValue());
        assertEquals("\n\r", new SimplyAccountingExporter(null, template(TemplateConstants.LINE_FEED_CARRIAGE_RETURN_STRING, 0)).getLineEndingValue());
        assertEquals("", new SimplyAccountingExporter(null, template(TemplateConstants.NO_LINE_ENDING_STRING, 0)).getLineEndingValue());
    }
}
