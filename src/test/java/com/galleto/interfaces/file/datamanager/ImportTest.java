/*
 * Runs CSV reading and the imports of employees and location task restrictions end to end against
 * a fresh DataServiceStub for each test, and also checks how location rows are parsed. Each CSV
 * test writes its text to a temp file, reads it with WorkMaxDataManager using an ExportSettings
 * built by settings, and picks parser fields by id. It then checks the parsed rows, the import
 * actions and error reports, or the records the stub holds after the import. The employee,
 * location and task data manager singletons are destroyed before each test so that lookups load
 * again from the new stub.
 */
package com.galleto.interfaces.file.datamanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galleto.enums.ImportAction;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.ExportSettings;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.LocationTask;
import com.galleto.interfaces.file.parse.EmployeeParser;
import com.galleto.interfaces.file.parse.LocationParser;
import com.galleto.interfaces.file.parse.LocationTaskParser;
import com.galleto.xpressmax.client.WorkMaxManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import stubs.dataservice.DataServiceStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

class ImportTest {
    private DataServiceStub stub;
    @TempDir
    Path dir;

    @BeforeEach
    void startService() throws Exception {
        stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        // The WorkMaxManager built here is not kept; the tests depend on its constructor sending
        // later requests to this stub's port.
        new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
        EmployeeDataManager.getInstance().destroy();
        LocationDataManager.getInstance().destroy();
        TaskDataManager.getInstance().destroy();
    }

    @AfterEach
    void stopService() {
        stub.stop();
    }

    /**
     * otherDelimiter matters only when delimiter is the "other" choice; the DELIMITER_OTHER_STRING
     * layout in csvLayouts splits on the ";" passed for it.
     */
    private static ExportSettings settings(String delimiter, String otherDelimiter, String escape, String lineEnding, boolean header) {
        ExportSettings exportSettings = new ExportSettings();
        exportSettings.setDelimiter(delimiter);
        exportSettings.setOtherDelimiter(otherDelimiter);
        exportSettings.setEscapeCharacterType(escape);
        exportSettings.setLineEnding(lineEnding);
        exportSettings.setIncludeHeader(header);
        return exportSettings;
    }

    /**
     * Each call overwrites the same data.csv in this test's temp directory and returns one String
     * array per parsed row.
     */
    private ArrayList<String[]> read(String text, ExportSettings exportSettings) throws Exception {
        Path file = dir.resolve("data.csv");
        Files.writeString(file, text, StandardCharsets.UTF_8);
        return WorkMaxDataManager.getInstance().getCsvImportFileData(file, exportSettings);
    }

    /**
     * Returns the fields in the order the ids are given, which has to match the column order of
     * the rows; get throws if an id is not in the parser's list.
     */
    private static ArrayList<Field> fields(ArrayList<Field> importFields, String... ids) {
        ArrayList<Field> fieldList = new ArrayList<>();
        for (String id : ids) {
            fieldList.add(importFields.stream().filter(field -> field.getId().equals(id)).findFirst().get());
        }
        return fieldList;
    }

    /**
     * Searches the stub's stored collection for the external id and returns the record, or null if
     * none matches; it assumes every stored record has an externalId.
     */
    private JsonObject stored(String collection, String externalId) {
        for (JsonElement record : stub.getCollection(collection)) {
            if (externalId.equals(record.getAsJsonObject().get("externalId").getAsString())) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    void employeesFromCsvAreImportedIntoTheService() throws Exception {
        // includeHeader is true, so the header line is skipped and rows holds the four data lines.
        ArrayList<String[]> rows = read("External ID,First,Last,Status\n"
                + "E100,Ana,Lopez,Active\n"
                + "E002,James,Okafor-Reed,Active\n"
                + "E003,Priya,Nair,Active\n"
                + "E101,Bad,Status,Maybe\n",
                settings(TemplateConstants.DELIMITER_COMMA_STRING, "", TemplateConstants.ESCAPE_CHARACTER_DOUBLE_QUOTE_STRING, TemplateConstants.LINE_FEED_STRING, true));
        ArrayList<Field> fieldList = fields(EmployeeParser.getImportFieldList(), EmployeeParser.EXTERNAL_ID_FIELD_ID,
                EmployeeParser.FIRST_NAME_FIELD_ID, EmployeeParser.LAST_NAME_FIELD_ID, EmployeeParser.STATUS_FIELD_ID);

        // Called before the rows are parsed, so the import actions checked below depend on what it
        // loaded from the stub for these rows.
        EmployeeDataManager.getInstance().loadImportData(fieldList, rows);
        ArrayList<Employee> employees = new ArrayList<>();
        for (String[] row : rows) {
            employees.add(EmployeeParser.parseEmployee(fieldList, row));
        }
        // The seed is expected to lack E100 (INSERT), to hold E002 with different data (UPDATE)
        // and to hold E003 unchanged (NONE).
        assertEquals(List.of(ImportAction.INSERT, ImportAction.UPDATE, ImportAction.NONE),
                employees.subList(0, 3).stream().map(Employee::getImportAction).toList());
        // "Maybe" is not an accepted status, so the fourth row carries a parsing error and is left
        // out of the import.
        assertTrue(employees.get(3).getParsingErrorReport().parsingErrorExists());

        // An empty result string is expected for the three valid rows.
        assertEquals("", EmployeeDataManager.getInstance().importData(new ArrayList<>(employees.subList(0, 3)), null, false));

        assertEquals("Lopez", stored("employees", "E100").get("lastName").getAsString());
        assertEquals("Okafor-Reed", stored("employees", "E002").get("lastName").getAsString());
        // E002 keeps the stub's existing id, which shows it was updated in place rather than
        // inserted as a new record.
        assertEquals("emp-2", stored("employees", "E002").get("id").getAsString());
        // The row with the parsing error was never sent, so no E101 is stored.
        assertEquals(null, stored("employees", "E101"));
    }

    /**
     * Each case gives the delimiter, escape type, line ending, raw text and expected rows. The
     * first has quoted fields holding a delimiter, doubled quotes and a CRLF; the tab case with no
     * escape keeps its quotes and drops the blank line; the pipe case quotes with single quotes;
     * the "other" case splits on ";" with LF CR endings and no final line ending; with no
     * delimiter, a whole line is one field.
     */
    static Stream<Arguments> csvLayouts() {
        return Stream.of(
                Arguments.of(TemplateConstants.DELIMITER_COMMA_STRING, TemplateConstants.ESCAPE_CHARACTER_DOUBLE_QUOTE_STRING, TemplateConstants.CARRIAGE_RETURN_LINE_FEED_STRING,
                        "\"A\",\"x, y\",\"say \"\"hi\"\"\"\r\nB,,\"two\r\nlines\"\r\n", List.of(List.of("A", "x, y", "say \"hi\""), List.of("B", "", "two\r\nlines"))),
                Arguments.of(TemplateConstants.DELIMITER_TAB_STRING, TemplateConstants.ESCAPE_CHARACTER_NO_STRING, TemplateConstants.LINE_FEED_STRING,
                        "A\t\"q\"\tz\n\nB\t\t\n", List.of(List.of("A", "\"q\"", "z"), List.of("B", "", ""))),
                Arguments.of(TemplateConstants.DELIMITER_PIPE_STRING, TemplateConstants.ESCAPE_CHARACTER_SINGLE_QUOTE_STRING, TemplateConstants.CARRIAGE_RETURN_STRING,
                        "'it''s'|'a|b'|c\r", List.of(List.of("it's", "a|b", "c"))),
                Arguments.of(TemplateConstants.DELIMITER_OTHER_STRING, TemplateConstants.ESCAPE_CHARACTER_DOUBLE_QUOTE_STRING, TemplateConstants.LINE_FEED_CARRIAGE_RETURN_STRING,
                        "a;\"b;c\"\n\rd;e", List.of(List.of("a", "b;c"), List.of("d", "e"))),
                Arguments.of(TemplateConstants.DELIMITER_NONE_STRING, TemplateConstants.ESCAPE_CHARACTER_DOUBLE_QUOTE_STRING, TemplateConstants.LINE_FEED_STRING,
                        "a,b\n", List.of(List.of("a,b"))));
    }

    @ParameterizedTest
    @MethodSource("csvLayouts")
    void csvIsReadWithTheTemplateLayout(String delimiter, String escape, String lineEnding, String text, List<List<String>> expected) throws Exception {
        // The header flag is false, so every line is data, and ";" is always passed as the other
        // delimiter.
        ArrayList<String[]> rows = read(text, settings(delimiter, ";", escape, lineEnding, false));
        // Each row array is turned into a List, so rows compare by content rather than by array
        // identity.
        assertEquals(expected, rows.stream().map(List::of).toList());
    }

    @Test
    void locationRowsNamingUnknownRecordsAreReported() throws Exception {
        ArrayList<Field> fieldList = fields(LocationParser.getImportFieldList(), LocationParser.EXTERNAL_ID_FIELD_ID,
                LocationParser.NAME_FIELD_ID, LocationParser.DEPARTMENT_FIELD_ID, LocationParser.PARENT_EXTERNAL_ID_FIELD_ID);

        // L300 is expected to be new, with its department and its parent L100 present in the seed,
        // so it parses with no errors as an INSERT.
        Location known = LocationParser.parseLocation(fieldList, new String[] { "L300", "Yard", "Logistics", "L100" });
        assertFalse(known.getParsingErrorReport().parsingErrorExists());
        assertEquals(ImportAction.INSERT, known.getImportAction());
        // One row can report several problems: an unknown department name and an unknown parent
        // external id both appear in the same report.
        String errors = LocationParser.parseLocation(fieldList, new String[] { "L301", "Shed", "Nowhere", "L999" })
                .getParsingErrorReport().listParsingError();
        assertTrue(errors.contains("No Department is found in WorkMax with name Nowhere"));
        assertTrue(errors.contains("No Location is found in WorkMax with External ID L999"));
    }

    @Test
    void restrictionsNamingAnUnknownLocationAreReportedAndTheOthersImported() throws Exception {
        // The columns are location, task and budget hours; the second row has an empty budget and
        // the third names location L999, which does not exist.
        ArrayList<String[]> rows = read("L200,T100,8\nL200,T200,\nL999,T100,1\n",
                settings(TemplateConstants.DELIMITER_COMMA_STRING, "", TemplateConstants.ESCAPE_CHARACTER_DOUBLE_QUOTE_STRING, TemplateConstants.LINE_FEED_STRING, false));
        ArrayList<Field> fieldList = fields(LocationTaskParser.getImportFieldList(), LocationTaskParser.LOCATION_EXTERNAL_ID_FIELD_ID,
                LocationTaskParser.TASK_EXTERNAL_ID_FIELD_ID, LocationTaskParser.BUDGET_HOURS_FIELD_ID);

        // Loads the data these rows refer to before they are parsed, so the parser can report the
        // unknown location in the third row.
        WorkMaxDataManager.getInstance().loadLocationTaskRestrictionsImportData(fieldList, rows);
        ArrayList<LocationTask> locationTasks = new ArrayList<>();
        for (String[] row : rows) {
            locationTasks.add(LocationTaskParser.parseLocationTask(fieldList, row));
        }
        assertFalse(locationTasks.get(1).getParsingErrorReport().parsingErrorExists());
        assertTrue(locationTasks.get(2).getParsingErrorReport().listParsingError().contains("External ID L999"));

        // Only the first two rows are imported, and both target L200.
        assertEquals("", WorkMaxDataManager.getInstance().importLocationTaskRestrictions(new ArrayList<>(locationTasks.subList(0, 2)), null, false));

        JsonObject location = stored("locations", "L200");
        HashSet<String> permittedTaskIds = new HashSet<>();
        location.getAsJsonArray("permittedTaskIds").forEach(taskId -> permittedTaskIds.add(taskId.getAsString()));
        // Both tasks become permitted on L200; the stub's ids for T100 and T200 are expected to be
        // task-1 and task-3.
        assertEquals(Set.of("task-1", "task-3"), permittedTaskIds);
        // L200 is expected to end with a single budget of 8 hours from the first row; the empty
        // budget in the second row adds none.
        assertEquals(1, location.getAsJsonArray("budgets").size());
        assertEquals(8.0, location.getAsJsonArray("budgets").get(0).getAsJsonObject().get("budgetHours").getAsDouble());
    }
}
