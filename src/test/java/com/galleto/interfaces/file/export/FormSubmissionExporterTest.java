package com.galleto.interfaces.file.export;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.datamanager.FormDataManager;
import com.galleto.interfaces.file.datamanager.FormSubmissionDataManager;
import com.galleto.interfaces.file.datamanager.TemplateManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.ExportSettings;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.FormSubmission;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.format.FieldFormatter;
import com.galleto.interfaces.file.gui.model.FormSubmissionTableModel;
import com.galleto.xpressmax.client.WorkMaxManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.dataservice.DataServiceStub;
import stubs.s3.S3ProxyStub;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FormSubmissionExporterTest {

    /**
     * Static because the stubs are started once in BeforeAll and shared by every test in the
     * class.
     */
    private static DataServiceStub dataService;
    private static S3ProxyStub s3;
    /**
     * Records whether the export list file existed before the tests, so cleanup does not delete a
     * file the tests did not create.
     */
    private static boolean hadExportList;

    /**
     * As a non-static JUnit TempDir field, this is a new empty folder for each test, which is why
     * the tests can count folders in it.
     */
    @TempDir
    Path exportDir;

    @BeforeAll
    static void startStandIns() throws Exception {
        dataService = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        s3 = S3ProxyStub.start(0, Paths.get("stubs/s3/objects"));
        // The HTTPS proxy properties send media requests to the S3 stub's port; the AWS SDK
        // property turns off certificate checks for those requests.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s3.getPort()));
        System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
        new WorkMaxManager("http://127.0.0.1:" + dataService.getPort() + "/api/");
        hadExportList = Files.exists(Paths.get(WorkMaxDataManager.EXPORT_LIST_FILE));
    }

    @AfterAll
    static void stopStandIns() throws Exception {
        dataService.stop();
        s3.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (!hadExportList) {
            Files.deleteIfExists(Paths.get(WorkMaxDataManager.EXPORT_LIST_FILE));
        }
        // export() saves its template; this one's name is the test's own
        Files.deleteIfExists(Paths.get(TemplateManager.DEFAULT_EXPORT_TEMPLATE_PATH, "FormSubmissionExporterTest.json"));
    }

    /** fs-1 (table, media, signature, GPS, child fs-3) and fs-2, in that order; fs-4 is outside November. */
    private static ArrayList<FormSubmission> novemberSubmissions() throws Exception {
        // The through bound of 23:59 on the 30th is wide enough to take in fs-1 and fs-2.
        ArrayList<FormSubmission> list = FormSubmissionDataManager.getInstance().getList("form-1",
                LocalDateTime.of(2026, 11, 1, 0, 0), LocalDateTime.of(2026, 11, 30, 23, 59));
        // The service order is not relied on; sorting by ID puts fs-1 first.
        list.sort((a, b) -> a.getId().compareTo(b.getId()));
        return list;
    }

    /**
     * The selected fields are the "Unique ID" form field followed by every field of form-1, so
     * index 1 is the form's first own field.
     */
    private Template template(ExportSettings settings) throws Exception {
        Template template = new Template();
        template.setDefinitionName("FormSubmissionExporterTest");
        template.setDefinitionType(TemplateConstants.DEFINITION_EXPORT_TYPE);
        template.setEntity(Entity.FORM);
        template.setFormId("form-1");
        // Points the export at this test's temporary folder.
        settings.setExportPath(exportDir.toString());
        template.setExportSettings(settings);
        ArrayList<Field> fields = new ArrayList<>();
        fields.add(new Field(Entity.FORM, "2", "Unique ID"));
        fields.addAll(FormDataManager.getInstance().getDataByFieldValue(FormDataManager.ByField.ID, "form-1").getFormFieldList());
        template.getTemplateFields().setSelectedFieldList(fields);
        return template;
    }

    private static List<String> lines(Path file) throws Exception {
        return Files.readAllLines(file);
    }

    @Test
    void exportsEachSubmissionToItsOwnFolderWithTablesMediaAndChildForms() throws Exception {
        ArrayList<FormSubmission> submissions = novemberSubmissions();
        assertEquals(Arrays.asList("fs-1", "fs-2"), Arrays.asList(submissions.get(0).getId(), submissions.get(1).getId()));

        new FormSubmissionExporter(submissions, template(new ExportSettings())).export();

        File[] folders = exportDir.toFile().listFiles();
        // Folder names start with the template name and then the submission description, so
        // sorting puts "Boiler room check" (fs-2) before "Riverside morning check" (fs-1).
        Arrays.sort(folders);
        assertEquals(2, folders.length);
        assertTrue(folders[0].getName().startsWith("FormSubmissionExporterTest-Boiler room check-"));
        Path first = folders[1].toPath();
        assertTrue(folders[1].getName().startsWith("FormSubmissionExporterTest-Riverside morning check-"));
        // Without append settings, each folder's export.csv holds one header line and one data
        // line.
        List<String> main = lines(first.resolve("export.csv"));
        assertEquals(2, main.size());
        assertTrue(main.get(0).startsWith("\"Submitted Timestamp\",\"Updated Timestamp\",\"Form\",\"Description\",\"Employee\""));
        assertTrue(main.get(1).contains("\"Daily Site Inspection\",\"Riverside morning check\",\"Maria L Alvarez\",\"Riverside Plant\",\"Maria's Tablet\",\"Site Work\",\"Excavator\",\"fs-1\""));
        // each value under its own header: drafted then edited time, and all of a question's answers in one cell
        FormSubmission submission = submissions.get(0);
        // The first two cells are the drafted and then the edited timestamp of fs-1, formatted
        // with the medium style.
        assertTrue(main.get(1).startsWith("\"" + FieldFormatter.MEDIUM_STYLED_FORMATTER.format(submission.getDraftedTimestampAsZonedDateTime()) + "\",\""
                + FieldFormatter.MEDIUM_STYLED_FORMATTER.format(submission.getEditedTimestampAsZonedDateTime()) + "\","));
        // Splitting on "," between quotes gives the column count; header and row must match.
        assertEquals(main.get(0).split("\",\"").length, main.get(1).split("\",\"").length);
        assertTrue(main.get(1).contains("\"Fence, Gate, Lighting\""));
        // A table cell holds the name of its CSV file, and several media answers share one cell,
        // joined by ", ".
        assertTrue(main.get(1).contains("\"Table-Materials Used.csv\",\"north-side.png, permit.txt\",\"sketch.png\",\"\",\"signature.png\""));
        assertEquals(Arrays.asList("\"Material\",\"Quantity\",\"Unit\"", "\"Gravel\",\"12\",\"Cubic Yards\"", "\"Rebar\",\"40\",\"Pieces\""),
                lines(first.resolve("Table-Materials Used.csv")));
        // Equal sizes show the signature was downloaded through the proxy from the stored object.
        assertEquals(Files.size(Paths.get("stubs/s3/objects/stand-in-media/acme/7f1c2e4a-sig-0001.png")), Files.size(first.resolve("signature.png")));
        assertTrue(Files.exists(first.resolve("north-side.png")) && Files.exists(first.resolve("sketch.png")) && Files.exists(first.resolve("permit.txt")));
        // The child submission fs-3 is written to its own CSV named after its ID.
        assertTrue(lines(first.resolve("fs-3.csv")).get(1).contains("\"Gate hinge loose at north entrance\",\"Medium\""));

        // The exported IDs are recorded in the export list file.
        String exported = Files.readString(Paths.get(WorkMaxDataManager.EXPORT_LIST_FILE));
        assertTrue(exported.contains("\"fs-1\"") && exported.contains("\"fs-2\""));
    }

    @Test
    void appendWritesOneFileAndGathersTableRowsWithTheirAssociations() throws Exception {
        // With both kinds of append on, a single folder gets one export.csv and one table file
        // holding rows from both submissions. Each table row is prefixed with its submission's
        // associations, cells are separated by pipes, and child forms are left out.
        ExportSettings settings = new ExportSettings();
        settings.setAppendFormData(true);
        settings.setAppendTableData(true);
        settings.setAppendFormAssociationsToTableData(true);
        settings.setDelimiter("Pipe");
        settings.setIncludeChildForm(false);

        new FormSubmissionExporter(novemberSubmissions(), template(settings)).export();

        File[] folders = exportDir.toFile().listFiles();
        assertEquals(1, folders.length);
        List<String> main = lines(folders[0].toPath().resolve("export.csv"));
        // One header plus one row for each of the two submissions.
        assertEquals(3, main.size());
        assertTrue(main.get(1).contains("|\"Table-Materials Used.csv\"|"));
        assertEquals(Arrays.asList(
                "\"Employee\"|\"Location\"|\"Device\"|\"Task\"|\"Asset\"|\"Material\"|\"Quantity\"|\"Unit\"",
                "\"Maria L Alvarez\"|\"Riverside Plant\"|\"Maria's Tablet\"|\"Site Work\"|\"Excavator\"|\"Gravel\"|\"12\"|\"Cubic Yards\"",
                "\"Maria L Alvarez\"|\"Riverside Plant\"|\"Maria's Tablet\"|\"Site Work\"|\"Excavator\"|\"Rebar\"|\"40\"|\"Pieces\"",
                // a quote in a cell is doubled
                "\"James Okafor\"|\"Boiler Room\"|\"Field Phone 2\"|\"Concrete\"|\"Generator\"|\"2\"\" Gasket\"|\"3\"|\"Pieces\""),
                lines(folders[0].toPath().resolve("Table-Materials Used.csv")));
        // With includeChildForm false, no Hazard Report file is written.
        assertFalse(Files.exists(folders[0].toPath().resolve("Hazard Report.csv")));
    }

    @Test
    void inlineTablesFollowTheRowOfTheirSubmission() throws Exception {
        // Header, table header and the association and timestamp columns are off, so the output is
        // only the row of fs-2 followed by its table rows.
        ExportSettings settings = new ExportSettings();
        settings.setIncludeTableDataWithForm(true);
        settings.setIncludeFormAssociationAndTimestamp(false);
        settings.setIncludeHeader(false);
        settings.setIncludeTableHeader(false);
        FormSubmissionExporter exporter = new FormSubmissionExporter(novemberSubmissions(), template(settings));

        // Only fs-2 is passed, which has the "2\" Gasket" table row.
        String text = exporter.parse(new ArrayList<>(novemberSubmissions().subList(1, 2)), exporter.getTemplateFields().getSelectedFieldList(), false, exportDir.toString());

        // The table cell shows "<Included Below>" and its row follows on the next line; rows end
        // in CRLF.
        assertEquals("\"fs-2\",\"Pressure valve replaced\",\"Clear\",\"\",\"\",\"<Included Below>\",\"\",\"\",\"\",\"\"\r\n\"2\"\" Gasket\",\"3\",\"Pieces\"\r\n", text);
    }

    @Test
    void anEmptySubmissionTableHasColumnClasses() {
        // With no rows there is nothing to inspect, yet the form column still reports String.
        assertEquals(String.class, new FormSubmissionTableModel(new ArrayList<>()).getColumnClass(FormSubmissionTableModel.FORM_COL_INDEX));
    }

    @Test
    void appendedChildFormsGoToOneFilePerForm() throws Exception {
        ExportSettings settings = new ExportSettings();
        settings.setAppendFormData(true);

        new FormSubmissionExporter(novemberSubmissions(), template(settings)).export();

        Path folder = exportDir.toFile().listFiles()[0].toPath();
        List<String> child = lines(folder.resolve("Hazard Report.csv"));
        // One header line and the single Hazard Report row.
        assertEquals(2, child.size());
        assertTrue(child.get(0).endsWith("\"Hazard\",\"Severity\""));
        assertTrue(child.get(1).contains("\"Loose gate hinge\",\"Maria L Alvarez\""));
    }

    @Test
    void headerKeepsOnlyFieldsOfTheTemplateFormUnlessAllAreIncluded() throws Exception {
        ExportSettings settings = new ExportSettings();
        settings.setIncludeFormAssociationAndTimestamp(false);
        Template template = template(settings);
        // A field from a different form, so the template form-1 does not own it.
        Field otherFormField = new Field(Entity.FORM, "q-hazard", "Hazard");
        ArrayList<Field> fields = new ArrayList<>(Arrays.asList(template.getTemplateFields().getSelectedFieldList().get(1), otherFormField));
        FormSubmissionExporter exporter = new FormSubmissionExporter(new ArrayList<>(), template);

        // With the second argument false, the header keeps only form-1's "Inspector Notes"; with
        // true, the other form's "Hazard" is kept as well.
        assertEquals("\"Inspector Notes\"\r\n", exporter.parseHeader(fields, false).toString());
        assertEquals("\"Inspector Notes\",\"Hazard\"\r\n", exporter.parseHeader(fields, true).toString());
    }
}
