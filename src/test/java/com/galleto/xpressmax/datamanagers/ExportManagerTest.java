/*
 * Exercises ExportManager end to end against three local targets: the HTTP data service started
 * from the seed file, the company JSON reached through QBRequestProcessorStub.getCompany, and a
 * JDBC database at MBApiStub.getUrl. Each test connects through a template file, which also clears
 * exported flags. It then loads closed time records in a fixed range, selects some rows and sends
 * them with a StatusDialog. Finally it inspects the target data, the dialog's styled text and the
 * exported flags. Records pile up in these targets across tests, so checks count from a size or
 * record number taken before each export.
 */
package com.galleto.xpressmax.datamanagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galleto.interfaces.quickbooks.QBRecord;
import com.galleto.xpressmax.prefs.XPressPrefs;
import com.galleto.xpressmax.sage100.Sage100Record;
import com.galleto.xpressmax.ui.ExportRecordSelect;
import com.galleto.xpressmax.ui.StatusDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.dataservice.DataServiceStub;
import stubs.quickbooks.QBRequestProcessorStub;
import stubs.sage100.MBApiStub;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

class ExportManagerTest {
    /**
     * The range is five days, from midnight on the first to the last second of the fifth; loading
     * it lists tr-11 to tr-14.
     */
    private static final LocalDateTime FROM = LocalDateTime.of(2026, 12, 7, 0, 0);
    private static final LocalDateTime THROUGH = LocalDateTime.of(2026, 12, 11, 23, 59, 59);
    /**
     * XPressPrefs is one shared instance, so every setProperty here outlives the test that made
     * it; that is why tests turn their options back off in finally.
     */
    private static final XPressPrefs PREFS = XPressPrefs.getInstance();
    private static DataServiceStub stub;
    private static String serviceUrl;

    @BeforeAll
    static void startService() throws Exception {
        stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        // The current URL is kept so stopService can put it back after the last test.
        serviceUrl = PREFS.getServiceUrl();
        PREFS.setProperty("serviceUrl", "http://127.0.0.1:" + stub.getPort() + "/api/");
    }

    @AfterAll
    static void stopService() throws Exception {
        stub.stop();
        PREFS.setProperty("serviceUrl", serviceUrl);
        // Removes the exportedTime file that the exports wrote in the working directory.
        Files.deleteIfExists(Paths.get("exportedTime"));
    }

    private static ExportManager connect(String template) throws Exception {
        ExportManager exportManager = ExportManager.getInstance();
        // A null message counts as a successful connect; a failure returns the error text instead,
        // as aFailedSageConnectionIsReported shows.
        assertNull(exportManager.loadTemplateAndConnect(new File("AccountingTemplates/" + template)));
        // Clearing the flags lets every test see all records in the range again, whatever earlier
        // tests exported.
        exportManager.clearAllExportedFlags();
        // The extra data is loaded only for the account type that isAcctType_Quickbooks reports.
        if (exportManager.isAcctType_Quickbooks()) {
            exportManager.loadQuickbooksData();
        }
        return exportManager;
    }

    private static String id(ExportRecordSelect row) {
        Object record = row.getAbttRec();
        // Anything that is not a QBRecord is cast to Sage100Record, so a row of any other type
        // would throw ClassCastException.
        return record instanceof QBRecord ? ((QBRecord) record).getTimeRecordUUId() : ((Sage100Record) record).getTimeRecordUUId();
    }

    private static ArrayList<ExportRecordSelect> load(ExportManager exportManager, String... selectedIds) throws Exception {
        ArrayList<ExportRecordSelect> rows = exportManager.loadExportClosedTimeRecords(FROM, THROUGH);
        // With no ids, every listed row is selected. Otherwise only the named rows are selected,
        // and the others stay in the list unselected, which lets later checks see a listed but
        // unselected record.
        rows.forEach(row -> row.setSelected(selectedIds.length == 0 || List.of(selectedIds).contains(id(row))));
        return rows;
    }

    private static StatusDialog export(ExportManager exportManager, ArrayList<ExportRecordSelect> rows) throws Exception {
        StatusDialog statusDialog = new StatusDialog();
        exportManager.sendSelectedExportTimeRecords(rows, statusDialog);
        // An empty task run through invokeAndWait returns only after the events queued before it
        // on the event dispatch thread have run, so text the export posted there is in the dialog
        // before it is read.
        SwingUtilities.invokeAndWait(() -> {});
        return statusDialog;
    }

    private static Color colorOf(StatusDialog statusDialog, String text) throws Exception {
        StyledDocument document = statusDialog.getTextPane().getStyledDocument();
        // Only the first occurrence counts, and the full dialog text serves as the failure
        // message.
        int index = document.getText(0, document.getLength()).indexOf(text);
        assertTrue(index >= 0, text + " in " + document.getText(0, document.getLength()));
        // Gives the foreground color of the first character of the match.
        return StyleConstants.getForeground(document.getCharacterElement(index).getAttributes());
    }

    /** The rows of the company database that the query finds, their columns joined by "|". */
    private static List<String> sage(String sql, Object... parameters) throws Exception {
        ArrayList<String> rows = new ArrayList<>();
        // Each query opens its own connection to the "Riverside" database with admin/admin, and
        // try-with-resources closes it and the statement afterwards.
        try (Connection connection = DriverManager.getConnection(MBApiStub.getUrl("Riverside"), "admin", "admin");
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameters count from 1, so parameters[0] fills the first placeholder.
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    ArrayList<String> columns = new ArrayList<>();
                    for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                        // A SQL NULL comes back from getString as null, which String.join writes
                        // as "null"; that is why the expected rows contain "null".
                        columns.add(resultSet.getString(i));
                    }
                    rows.add(String.join("|", columns));
                }
            }
        }
        return rows;
    }

    @Test
    void quickBooksGetsTheSelectedRecordsOnceAndReportsAnUnknownEmployee() throws Exception {
        ExportManager exportManager = connect("QuickBooks.xmgson");
        // The size checks below rely on this array growing as the export adds entries.
        JsonArray entries = QBRequestProcessorStub.getCompany().getAsJsonArray("timeTracking");
        int before = entries.size();
        // Three of the four listed records are selected; tr-14 is listed too but left unselected.
        ArrayList<ExportRecordSelect> rows = load(exportManager, "tr-11", "tr-12", "tr-13");
        assertEquals(List.of("tr-11", "tr-12", "tr-13", "tr-14"), rows.stream().map(ExportManagerTest::id).collect(Collectors.toList()));

        // The count covers only the three selected rows.
        assertTrue(export(exportManager, rows).getTextPane().getText().contains("Exported 3 of 3"));
        assertEquals(before + 3, entries.size());
        // The new entries follow the old ones, so index before holds the first entry this export
        // added.
        JsonObject maria = entries.get(before).getAsJsonObject();
        assertEquals("Maria L Alvarez", maria.get("EntityRef").getAsString());
        assertEquals("Riverside Plant:Boiler Room", maria.get("CustomerRef").getAsString());
        assertEquals("Site Work:Excavation", maria.get("ItemServiceRef").getAsString());
        assertFalse(maria.has("ClassRef"));
        assertEquals("2026-12-07", maria.get("TxnDate").getAsString());
        // This is an ISO-8601 duration: PT8H30M is 8 hours 30 minutes, or 8.5 hours.
        assertEquals("PT8H30M", maria.get("Duration").getAsString());
        // The ampersand and angle brackets are stored as written, with no escaping.
        assertEquals("Valves & pumps <B-2> checked", maria.get("Notes").getAsString());
        assertEquals("Hourly Overtime", entries.get(before + 1).getAsJsonObject().get("PayrollItemWageRef").getAsString());
        // The exported flags land in this file, with the time record id as the key before "=".
        assertTrue(Files.readString(Paths.get("exportedTime")).contains("tr-13="));

        // Reloading with every row selected lists only tr-14, since the three records sent are now
        // flagged.
        rows = load(exportManager);
        assertEquals(List.of("tr-14"), rows.stream().map(ExportManagerTest::id).collect(Collectors.toList()));
        StatusDialog statusDialog = export(exportManager, rows);
        // The unknown employee adds no entry, so the size is still before + 3.
        assertEquals(before + 3, entries.size());
        assertEquals(Color.RED, colorOf(statusDialog, "invalid reference to QuickBooks Employee \"Priya Nair\""));
        assertEquals(Color.RED, colorOf(statusDialog, "There was 1 Discrepancy"));
    }

    @Test
    void sage100GetsDailyPayrollFromTheSageDataOnce() throws Exception {
        ExportManager exportManager = connect("Sage100.xmgson");
        // Only rows of one work date added after the baseline record number count, newest first,
        // so rows from earlier tests are ignored.
        String payroll = "SELECT empnum, jobnum, phsnum, cstcde, paytyp, payrte, hrswrk, wrkcmp, paygrp, dptmnt FROM dlypay WHERE dtewrk = ? AND recnum > ? ORDER BY recnum DESC";
        // COALESCE turns the MAX of an empty table into 0, so the baseline also works on a fresh
        // database.
        String last = sage("SELECT COALESCE(MAX(recnum), 0) FROM dlypay").get(0);
        ArrayList<ExportRecordSelect> rows = load(exportManager);
        // All four listed rows are selected here.
        StatusDialog statusDialog = export(exportManager, rows);

        // James has no workers' comp in Sage: no pay type, workers' comp or pay group, and rate 0
        assertEquals(List.of("1002|RSP|RSP-BR|200|null|0.00|4.00|null|null|1", "1001|RSP|RSP-BR|110|1|32.50|8.50|5403|1|1"), sage(payroll, "2026-12-07", last));
        // the per diem record: per diem pay type and rate, units for hours, flagged apart
        assertEquals(List.of("1001|WH7|null|900|8|45.00|1.00|5403|1|2"), sage(payroll, "2026-12-08", last));
        // Employee 1003 belongs to tr-14, the fourth row, so tr-14 is reported and left unflagged.
        assertEquals(Color.RED, colorOf(statusDialog, "Employee 1003 was not found"));
        TimeRecordExportManager flags = TimeRecordExportManager.getInstance();
        // The per diem record is flagged under its id with "_PD" appended, not under the plain id.
        assertTrue(flags.isExported("tr-11") && flags.isExported("tr-12") && flags.isExported("tr-13_PD"));
        assertFalse(flags.isExported("tr-13") || flags.isExported("tr-14"));
        // the per diem record is looked up as tr-13_PD and is not offered again
        assertEquals(List.of("tr-14"), load(exportManager).stream().map(ExportManagerTest::id).collect(Collectors.toList()));

        // Sending the same rows again adds no rows for either date, so flagged records are not
        // written twice.
        export(exportManager, rows);
        assertEquals(2, sage(payroll, "2026-12-07", last).size());
        assertEquals(1, sage(payroll, "2026-12-08", last).size());
    }

    @Test
    void aFailedSageConnectionIsReported() throws Exception {
        // the stand-in's company database takes the sign-in of the connection that creates it
        connect("Sage100.xmgson");
        // This temporary copy of the template differs only in its password; deleteOnExit removes
        // it when the JVM ends.
        File template = File.createTempFile("Sage100", ".xmgson");
        template.deleteOnExit();
        Files.writeString(template.toPath(), Files.readString(Paths.get("AccountingTemplates/Sage100.xmgson")).replace("\"password\": \"admin\"", "\"password\": \"wrong\""));
        // A failed connect returns a message instead of null, and that message must carry the
        // sign-in error text.
        String message = ExportManager.getInstance().loadTemplateAndConnect(template);
        assertTrue(message != null && message.contains("Wrong user name or password"), message);
    }

    @Test
    void sage100ListsAgainWhatNoAnsweredRequestCarried() throws Exception {
        ExportManager exportManager = connect("Sage100.xmgson");
        StatusDialog statusDialog;
        try {
            // Both options are on only around the export and are turned off in finally, so the
            // shared preferences do not carry them into other tests.
            PREFS.setProperty("mb6116", "true");
            PREFS.setProperty("mb6116PerDiem", "true");
            statusDialog = export(exportManager, load(exportManager));
        } finally {
            PREFS.setProperty("mb6116", "false");
            PREFS.setProperty("mb6116PerDiem", "false");
        }
        // only tr-13 has per diem units: one report with its line went out, the rest was not sent;
        // tr-13 is flagged as tr-13_PD and is not offered again
        assertTrue(statusDialog.getTextPane().getText().contains("Exported 1 records."));
        assertEquals(List.of("tr-11", "tr-12", "tr-14"), load(exportManager).stream().map(ExportManagerTest::id).collect(Collectors.toList()));
    }

    @Test
    void sage100RequestsCarryTheRecordsRatesTicketNumberMemoAndPerDiemPayType() throws Exception {
        ExportManager exportManager = connect("Sage100.xmgson");
        try {
            // The first export sends tr-11 with custom list rates and ticket numbers on; the
            // second also turns on both per diem options and sends tr-13.
            PREFS.setProperty("mbCustomListRates", "true");
            PREFS.setProperty("mbUseTicketNum", "true");
            export(exportManager, load(exportManager, "tr-11"));
            PREFS.setProperty("mb6116", "true");
            PREFS.setProperty("mb6116PerDiem", "true");
            export(exportManager, load(exportManager, "tr-13"));
        } finally {
            PREFS.setProperty("mbCustomListRates", "false");
            PREFS.setProperty("mbUseTicketNum", "false");
            PREFS.setProperty("mb6116", "false");
            PREFS.setProperty("mb6116PerDiem", "false");
        }
        // the day shift option's regular rate and the record's ticket number as the service order
        assertEquals(List.of("1001|36.50|T-1042"), sage("SELECT empnum, payrte, srvord FROM dlypay WHERE dtewrk = ? ORDER BY recnum DESC LIMIT 1", "2026-12-07"));
        // the per diem record has no notes, so the report has no memo; its line has the per diem pay type
        String[] report = sage("SELECT recnum, memo FROM dlyfld WHERE rptdte = ? ORDER BY recnum DESC LIMIT 1", "2026-12-08").get(0).split("\\|");
        // The memo column is NULL, which the sage helper writes as "null".
        assertEquals("null", report[1]);
        // The report's record number, its first column, finds its lines.
        assertEquals(List.of("1001|900|8|1.00"), sage("SELECT empnum, cstcde, paytyp, cmpltd FROM dlylin WHERE recnum = ?", report[0]));
    }

    @Test
    void quickBooksClassModes() throws Exception {
        ExportManager exportManager = connect("QuickBooks.xmgson");
        JsonArray entries = QBRequestProcessorStub.getCompany().getAsJsonArray("timeTracking");
        try {
            // With qbClass on, the task goes into ClassRef, ItemServiceRef is left out and the
            // entry is not billable.
            PREFS.setProperty("qbClass", "true");
            export(exportManager, load(exportManager, "tr-11"));
            // The last element is the entry this export added.
            JsonObject taskClass = entries.get(entries.size() - 1).getAsJsonObject();
            assertEquals("Site Work:Excavation", taskClass.get("ClassRef").getAsString());
            assertFalse(taskClass.has("ItemServiceRef"));
            assertFalse(taskClass.get("IsBillable").getAsBoolean());

            PREFS.setProperty("qbClass", "false");
            // With qbClass off and qbClassCustomList set, ClassRef gets "NIGHT" while the task
            // stays in ItemServiceRef.
            PREFS.setProperty("qbClassCustomList", "1");
            export(exportManager, load(exportManager, "tr-12"));
            JsonObject customListClass = entries.get(entries.size() - 1).getAsJsonObject();
            assertEquals("NIGHT", customListClass.get("ClassRef").getAsString());
            assertEquals("Concrete", customListClass.get("ItemServiceRef").getAsString());
        } finally {
            PREFS.setProperty("qbClass", "false");
            // The custom list option goes back to an empty string, not to false.
            PREFS.setProperty("qbClassCustomList", "");
        }
    }

    @Test
    void masterBuilderPayRateFollowsThePayrollItem() throws Exception {
        ExportManager exportManager = connect("Sage100.xmgson");
        ArrayList<ExportRecordSelect> rows = load(exportManager);
        // Rows keep their loading order, so index 1 is tr-12 and index 3 is tr-14.
        Sage100Record james = (Sage100Record) rows.get(1).getAbttRec();
        assertEquals("2", james.getPayrollItem());
        // The rate follows the payroll item: item 1 gives 28.00, item 2 gives 42.00 (1.5 times
        // item 1's rate) and item 3 gives 56.00 (2 times), each with two decimals.
        assertEquals("42.00", exportManager.getMasterBuilderPayRate(james));
        james.setPayrollItem("3");
        assertEquals("56.00", exportManager.getMasterBuilderPayRate(james));
        james.setPayrollItem("1");
        assertEquals("28.00", exportManager.getMasterBuilderPayRate(james));
        // Sage has no employee 1003
        assertEquals("0", exportManager.getMasterBuilderPayRate((Sage100Record) rows.get(3).getAbttRec()));
    }

    @Test
    void dailyFieldReportsGroupJobPhaseAndDate() throws Exception {
        ExportManager exportManager = connect("Sage100.xmgson");
        // Reports on the second day are counted first, so the check below can show the export
        // added none there.
        int reportsOfThe8th = sage("SELECT recnum FROM dlyfld WHERE rptdte = ?", "2026-12-08").size();
        try {
            PREFS.setProperty("mb6116", "true");
            // Only mb6116 is on here, not the per diem option.
            export(exportManager, load(exportManager));
        } finally {
            PREFS.setProperty("mb6116", "false");
        }
        List<String> reports = sage("SELECT recnum, jobnum, phsnum FROM dlyfld WHERE rptdte = ? ORDER BY recnum DESC LIMIT 1", "2026-12-07");
        assertEquals(1, reports.size());
        String report = reports.get(0).split("\\|")[0];
        // Cutting the record number and its "|" from the row leaves the job and phase.
        assertEquals("RSP|RSP-BR", reports.get(0).substring(report.length() + 1));
        // Both first-day records share job, phase and date, so they become two lines of one
        // report, in linnum order.
        assertEquals(List.of("1001|110|1|8.50", "1002|200|2|4.00"), sage("SELECT empnum, cstcde, paytyp, cmpltd FROM dlylin WHERE recnum = ? ORDER BY linnum", report));
        // the report of warehouse 7 on the 8th has a line of Priya, whom Sage lacks
        assertEquals(reportsOfThe8th, sage("SELECT recnum FROM dlyfld WHERE rptdte = ?", "2026-12-08").size());

        // a listed record that is not selected stays out of its group's report
        exportManager = connect("Sage100.xmgson");
        // Connecting again cleared the flags, so tr-12 is listed again but left unselected.
        try {
            PREFS.setProperty("mb6116", "true");
            export(exportManager, load(exportManager, "tr-11"));
        } finally {
            PREFS.setProperty("mb6116", "false");
        }
        report = sage("SELECT recnum FROM dlyfld WHERE rptdte = ? ORDER BY recnum DESC LIMIT 1", "2026-12-07").get(0);
        // The newest first-day report holds only tr-11's line, even though tr-12 shares its job,
        // phase and date.
        assertEquals(List.of("1001|110|1|8.50"), sage("SELECT empnum, cstcde, paytyp, cmpltd FROM dlylin WHERE recnum = ? ORDER BY linnum", report));
    }
}
