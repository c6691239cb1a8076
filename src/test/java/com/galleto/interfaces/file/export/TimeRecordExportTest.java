/*
 * Exports November time records from a stub service to a pipe-delimited file and narrows a table
 * of the same records by employee. Each test gets a fresh stub and a fresh temporary folder, and
 * the employee and time record managers are cleared first so names resolve from this stub.
 * novemberTemplate builds the date range and selected fields, and loadRange fetches the records
 * plus their associated entities. Both the exporter and the table model are then built from those
 * records.
 */
package com.galleto.interfaces.file.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.TimeRecordDataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.DateRange;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.file.gui.model.TimeRecordTableModel;
import com.galleto.interfaces.file.parse.TimeRecordParser;
import com.galleto.xpressmax.client.WorkMaxManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.dataservice.DataServiceStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;

class TimeRecordExportTest {
    private DataServiceStub stub;

    @TempDir
    Path exportDir;

    @BeforeEach
    void startService() throws Exception {
        stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
        EmployeeDataManager.getInstance().destroy();
        TimeRecordDataManager.getInstance().destroy();
    }

    @AfterEach
    void stopService() {
        stub.stop();
    }

    /**
     * Fields are added in the order of the IDs given, which sets the column order; an ID with no
     * match in the export field list is skipped without error.
     */
    private Template novemberTemplate(String... fieldIds) {
        Template template = new Template();
        template.setEntity(Entity.TIME_RECORD);
        template.getExportTemplate().setFromTimestamp(ZonedDateTime.of(2026, 11, 1, 0, 0, 0, 0, ZoneOffset.UTC));
        // Through is midnight on the 30th; DateRange widens it to the end of that day when records
        // are loaded.
        template.getExportTemplate().setThroughTimestamp(ZonedDateTime.of(2026, 11, 30, 0, 0, 0, 0, ZoneOffset.UTC));
        for (String fieldId : fieldIds) {
            for (Field field : TimeRecordParser.getExportFieldList()) {
                if (field.getId().equals(fieldId)) {
                    template.getTemplateFields().getSelectedFieldList().add(field);
                }
            }
        }
        return template;
    }

    private ArrayList<TimeRecord> loadRange(Template template) throws Exception {
        // The range is rebuilt from the template so the loaded records and the parser use the same
        // widened bounds.
        DateRange dateRange = new DateRange(template.getExportTemplate().getFromTimestamp().toLocalDateTime(),
                template.getExportTemplate().getThroughTimestamp().toLocalDateTime());
        ArrayList<TimeRecord> timeRecords = TimeRecordDataManager.getInstance().getTimeRecordList(dateRange.getFrom(), dateRange.getThrough());
        // Associated entities are loaded after the records, so employee names and approvers are
        // available to the parser and the table.
        WorkMaxDataManager.getInstance().loadTimeRecordAssociatedEntities(timeRecords, false, true);
        return timeRecords;
    }

    @Test
    void exportsTheTimeRecordsOfTheDateRange() throws Exception {
        // The six IDs give the six header columns, from "Employee Name" to "Approved By", in this
        // order.
        Template template = novemberTemplate("8", "15", "17", "19", "20", "22");
        template.getExportSettings().setDelimiter(TemplateConstants.DELIMITER_PIPE_STRING);
        // A line feed ending makes each line end in "\n" rather than CRLF.
        template.getExportSettings().setLineEnding(TemplateConstants.LINE_FEED_STRING);
        template.getExportSettings().setExportPath(exportDir.toString());
        template.getExportSettings().setFileName("time");
        ArrayList<TimeRecord> timeRecords = loadRange(template);
        DateRange dateRange = new DateRange(template.getExportTemplate().getFromTimestamp().toLocalDateTime(),
                template.getExportTemplate().getThroughTimestamp().toLocalDateTime());

        new WorkMaxDtoExporter<>(timeRecords, new TimeRecordParser(null, dateRange), template).export();

        // Several notes share one quoted cell joined by " | ", so the pipe inside quotes is not a
        // delimiter. Total Time 08:30:00 is 30600 seconds, and a record with no time shows
        // 00:00:00.
        assertEquals("\"Employee Name\"|\"In Time\"|\"Total Time\"|\"Notes\"|\"Signed Off By\"|\"Approved By\"\n"
                + "\"Maria L Alvarez\"|\"2026-11-02 08:00:00\"|\"08:30:00\"|\"Left early for materials | Trench shoring checked\"|\"Maria L Alvarez\"|\"Priya Nair\"\n"
                + "\"James Okafor\"|\"2026-11-03 07:00:00\"|\"08:00:00\"|\"\"|\"\"|\"\"\n"
                + "\"Maria L Alvarez\"|\"2026-11-04 08:00:00\"|\"04:15:00\"|\"Clock-out time corrected\"|\"\"|\"Priya Nair\"\n"
                + "\"Priya Nair\"|\"2026-11-05 09:00:00\"|\"00:00:00\"|\"\"|\"\"|\"\"\n",
                Files.readString(exportDir.resolve("time.csv")));
    }

    @Test
    void filterOnOneEmployeeNarrowsTheTable() throws Exception {
        Template template = novemberTemplate("8");
        TimeRecordTableModel tableModel = new TimeRecordTableModel(loadRange(template), template);
        Filters filters = new Filters();
        // emp-1 keeps only its own records: two of the four November rows.
        filters.getEmployeeIds().add("emp-1");

        tableModel.applyFilters(filters);

        assertEquals(2, tableModel.getRowCount());
        // Column 1 of the filtered table holds the employee name.
        assertEquals("Maria L Alvarez", tableModel.getValueAt(1, 1));
    }
}
