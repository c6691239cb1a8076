/*
 * Writes form submissions to delimited text files. export either gives each submission its own
 * timestamped directory or puts every submission in one file, and parse builds the content from a
 * header row made by parseHeader and one row per submission made by parseBody. Table answers are
 * gathered in formTableMap, which parseBody and addFormTableRows fill and parse then prints below
 * the rows or hands to exportFormTableToFile for separate "Table-" csv files. Media, signatures,
 * embedded images and GPS map images are saved beside the export file, and their cells hold the
 * saved file names. Because parse clears and refills formTableMap, calls to parse on one instance
 * must not overlap.
 */
package com.galleto.interfaces.file.export;

import com.galleto.enums.FieldType;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.FormDataManager;
import com.galleto.interfaces.file.datamanager.FormSubmissionDataManager;
import com.galleto.interfaces.file.datamanager.MediaStore;
import com.galleto.interfaces.file.datamanager.TemplateManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.AnswerData;
import com.galleto.interfaces.file.dto.EmbeddedImage;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Form;
import com.galleto.interfaces.file.dto.FormSubmission;
import com.galleto.interfaces.file.dto.FormTable;
import com.galleto.interfaces.file.dto.GPS;
import com.galleto.interfaces.file.dto.Media;
import com.galleto.interfaces.file.dto.Signature;
import com.galleto.interfaces.file.dto.TableColumn;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.format.FieldFormatter;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Holds the submissions to export and the table rows collected while they are parsed;
 * getWorkMaxDtoList returns the same list that export walks.
 */
public class FormSubmissionExporter extends Exporter<FormSubmission> {

    /**
     * Input for export; setFormSubmissionList swaps it, and the next export call uses the new
     * list.
     */
    private ArrayList<FormSubmission> formSubmissionList;
    /**
     * Keyed by table field, with insertion order giving the order in which tables are printed or
     * written. Each value is the first table met for that field, and rows from later tables for
     * the same field are appended to it, so its column list comes from that first table.
     */
    private LinkedHashMap<Field, FormTable> formTableMap;

    public FormSubmissionExporter(ArrayList<FormSubmission> formSubmissionList, Template template) {
        super(template);
        this.formSubmissionList = formSubmissionList;
        this.formTableMap = new LinkedHashMap<Field, FormTable>();
    }

    public ArrayList<FormSubmission> getFormSubmissionList() {
        return formSubmissionList;
    }

    public void setFormSubmissionList(ArrayList<FormSubmission> formSubmissionList) {
        this.formSubmissionList = formSubmissionList;
    }

    /**
     * Merges a table answer into formTableMap. If the field is already present, each row is moved
     * into the stored table; otherwise the given table object itself becomes the stored one. In
     * both cases, when the setting is on, the association string is inserted as cell 0 of every
     * row.
     */
    private void addFormTableRows(Field field, FormTable formTable) throws IOException {
        if (formTableMap.containsKey(field)) {
            for (ArrayList<String> row : formTable.getRowList()) {
                if (getExportSettings().isAppendFormAssociationsToTableData()) {
                    // The association string is inserted into the incoming row object, which
                    // addRow then receives.
                    row.add(0, getFormAssociationsString(formTable.getFormSubmission()));
                }
                formTableMap.get(field).addRow(row);
            }
        } else {
            if (getExportSettings().isAppendFormAssociationsToTableData()) {
                for (ArrayList<String> row : formTable.getRowList()) {
                    row.add(0, getFormAssociationsString(formTable.getFormSubmission()));
                }
            }
            formTableMap.put(field, formTable);
        }
    }

    /**
     * Pauses the calling thread. An interruption only prints its stack trace and ends the pause
     * early.
     */
    private void delay(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void export() throws IOException {

        // Separate mode writes one file per submission and numbers them from 0. Appended mode
        // writes the whole list into a single file.
        if (!getExportSettings().isAppendFormData()) {

            int formSubmissionCount = 0;

            for (FormSubmission formSubmission : formSubmissionList) {
                exportToFile(formSubmission, formSubmissionCount);
                formSubmissionCount += 1;

                // The id is registered only after its file was written. If exportToFile throws,
                // the loop stops here, the later submissions are not registered, and
                // saveExportList is not reached.
                WorkMaxDataManager.getInstance().getExportList().addEntry("Forms", formSubmission.getId());

                // Waits 100 ms before the next submission, whose directory name from
                // getExportDirPath takes the current time again.
                delay(100l);
            }

        } else {

            // Every submission goes into one file under a directory whose name has no description
            // part.
            exportToFile(formSubmissionList);

            for (FormSubmission formSubmission : formSubmissionList) {
                WorkMaxDataManager.getInstance().getExportList().addEntry("Forms", formSubmission.getId());
            }

        }

        // Persists the ids registered by either branch.
        WorkMaxDataManager.getInstance().saveExportList();

        try {
            // A failure to save the template definition is only printed, so export still returns
            // normally after the files are written.
            TemplateManager.saveDefinition(getTemplate());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /*
     Parses a single form submission.
    */
    public String parse(FormSubmission formSubmission, ArrayList<Field> selectedFieldList,
                        boolean includeAllFields, int formSubmissionCount, String exportDir) throws IOException {

        StringBuilder contentBuilder = new StringBuilder();

        if (getExportSettings().isIncludeHeader()) {
            contentBuilder.append(parseHeader(selectedFieldList, includeAllFields));
        }

        // make sure form table map is empty
        formTableMap.clear();
        // A lone submission is passed to parseBody as index formSubmissionCount out of a total of
        // 1.
        contentBuilder.append(parseBody(formSubmission, selectedFieldList, includeAllFields, formSubmissionCount, 1, exportDir));

        // After parseBody the map holds tables only when they are shown inline or when table data
        // is appended. In the file-per-table case without appending, parseBody has already written
        // each table and left the map empty.
        if (getExportSettings().isIncludeTableDataWithForm()) {

            for (Field field : formTableMap.keySet()) {
                FormTable formTable = formTableMap.get(field);

                contentBuilder.append(parseFormTableHeader(formTable));
                contentBuilder.append(parseFormTableBody(formTable));

            }

        } else {

            // Writes the merged rows collected for each table field to one file per field.
            for (Field field : formTableMap.keySet()) {
                exportFormTableToFile(field, formTableMap.get(field), exportDir);
            }

        }

        return contentBuilder.toString();
    }

    public String parse(ArrayList<FormSubmission> formSubmissionList, ArrayList<Field> selectedFieldList,
                        boolean includeAllFields, String exportDir) throws IOException {

        StringBuilder contentBuilder = new StringBuilder();

        if (getExportSettings().isIncludeHeader()) {
            contentBuilder.append(parseHeader(selectedFieldList, includeAllFields));
        }

        formTableMap.clear();

        // Each submission gets its index in the list and the list size, so prepareField sees, for
        // example, 0 of 3, 1 of 3 and 2 of 3.
        for (int formSubmissionCount = 0; formSubmissionCount < formSubmissionList.size(); formSubmissionCount++) {

            FormSubmission formSubmission = formSubmissionList.get(formSubmissionCount);
            contentBuilder.append(parseBody(formSubmission, selectedFieldList, includeAllFields, formSubmissionCount, formSubmissionList.size(), exportDir));

            // Without appending, each submission's tables are printed right below its own row. For
            // two submissions with a table "Parts" this gives: row 1, Parts header, Parts rows of
            // 1, row 2, Parts header, Parts rows of 2.
            if (getExportSettings().isIncludeTableDataWithForm() && !getExportSettings().isAppendTableData()) {

                for (Field field : formTableMap.keySet()) {
                    FormTable formTable = formTableMap.get(field);

                    contentBuilder.append(parseFormTableHeader(formTable));
                    contentBuilder.append(parseFormTableBody(formTable));

                }

                // Clearing here keeps the next submission's tables from being printed again with
                // this one's rows.
                formTableMap.clear();

            }

        }

        // Only appended tables remain at this point. Inline, they come after all form rows under
        // one header taken from the first table's columns, for example row 1, row 2, Parts header,
        // Parts rows of 1 then of 2.
        if (getExportSettings().isIncludeTableDataWithForm()) {

            for (Field field : formTableMap.keySet()) {
                FormTable formTable = formTableMap.get(field);

                contentBuilder.append(parseFormTableHeader(formTable));
                contentBuilder.append(parseFormTableBody(formTable));

            }

        } else {

            // Only appended tables remain here, since without appending parseBody already wrote
            // each table to its own file.
            for (Field field : formTableMap.keySet()) {
                exportFormTableToFile(field, formTableMap.get(field), exportDir);
            }

        }

        return contentBuilder.toString();
    }

    /**
     * Writes each subform submission of one parent to its own file in the parent's directory. The
     * file is named by the subform submission id plus the export file type's extension.
     */
    public void exportChildForms(FormSubmission formSubmission, int formSubmissionCount, String exportDirPath) throws IOException {
        // A null or empty id list means there are no subforms, so no data manager lookup is made.
        if (formSubmission.getAllSubformSubmissionIds() == null || formSubmission.getAllSubformSubmissionIds().size() <= 0) {
            return;
        }

        // The set is walked in the order its HashSet iteration gives, which follows no particular
        // order.
        HashSet<FormSubmission> subformSubmissions = FormSubmissionDataManager.getInstance().getDataByFieldValues(DataManager.ByField.ID, formSubmission.getAllSubformSubmissionIds());

        for (FormSubmission subformSubmission : subformSubmissions) {
            Form childForm = subformSubmission.getForm();

            // Subform submissions whose form cannot be resolved are skipped and produce no file.
            if (childForm == null) {
                continue;
            }

            String exportPath = exportDirPath + subformSubmission.getId() + getExportSettings().getFileType().getExtension();

            try (FileWriter fileWriter = new FileWriter(new File(exportPath))) {
                try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    // Uses the child form's own field list with includeAllFields true, so every
                    // field of the child form gets a column. parse also writes or inlines the
                    // child's tables and clears formTableMap first.
                    String exportData = parse(subformSubmission, childForm.getFormFieldList(), true, formSubmissionCount, exportDirPath);
                    bufferedWriter.write(exportData);
                }
            }

        }

    }

    /**
     * Groups the subform submissions of all parents by their child form and writes one combined
     * file per form, named after the form.
     */
    public void exportChildForms(ArrayList<FormSubmission> formSubmissionList, String exportDirPath) throws IOException {
        HashMap<Form, ArrayList<FormSubmission>> formSubmissionMap = new HashMap<Form, ArrayList<FormSubmission>>();

        for (FormSubmission formSubmission : formSubmissionList) {

            // Only a null id list is skipped here; an empty list still reaches the data manager
            // lookup.
            if (formSubmission.getAllSubformSubmissionIds() == null) {
                continue;
            }

            HashSet<FormSubmission> subformSubmissions = FormSubmissionDataManager.getInstance().getDataByFieldValues(DataManager.ByField.ID, formSubmission.getAllSubformSubmissionIds());

            for (FormSubmission subformSubmission : subformSubmissions) {
                Form childForm = subformSubmission.getForm();

                if (childForm == null) {
                    continue;
                }

                // Groups are keyed by the Form object from getForm(), so submissions land in one
                // group only when those keys are equal as HashMap keys.
                if (formSubmissionMap.containsKey(childForm)) {
                    formSubmissionMap.get(childForm).add(subformSubmission);
                } else {
                    ArrayList<FormSubmission> singleTypeFormSubmissionList = new ArrayList<FormSubmission>();
                    singleTypeFormSubmissionList.add(subformSubmission);
                    formSubmissionMap.put(childForm, singleTypeFormSubmissionList);
                }

            }

        }

        Set<Form> formSet = formSubmissionMap.keySet();

        for (Iterator<Form> formIterator = formSet.iterator(); formIterator.hasNext(); ) {
            Form form = formIterator.next();
            ArrayList<FormSubmission> singleTypeFormSubmissionList = formSubmissionMap.get(form);

            // The form name keeps only spaces, ASCII letters, digits, dot, underscore and hyphen,
            // so "Site #2" gives "Site 2" plus the extension.
            String exportPath = exportDirPath + form.getName().replaceAll("[^ a-zA-Z0-9._-]", "") + getExportSettings().getFileType().getExtension();
            try (FileWriter fileWriter = new FileWriter(new File(exportPath))) {
                try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    // A group is parsed as one list, so its rows share a single header and one set
                    // of indexes starting at 0.
                    String exportData = parse(singleTypeFormSubmissionList, form.getFormFieldList(), true, exportDirPath);

                    bufferedWriter.write(exportData);
                }
            }

        }

    }

    /**
     * Writes one submission to a fresh directory, then writes its child forms there when the
     * setting asks for it.
     */
    public void exportToFile(FormSubmission formSubmission, int formSubmissionCount) throws IOException {
        String exportDirPath = getExportDirPath(formSubmission);
        File exportDir = new File(exportDirPath);
        exportDir.mkdirs();

        // The directory path already ends in a separator, so the file name is appended directly.
        String exportPath = exportDirPath + getFileNameWithExtension("");

        try (FileWriter fileWriter = new FileWriter(new File(exportPath))) {
            try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                // includeAllFields is false, so apart from custom fields and field "2", only
                // template fields that the template's form contains become columns.
                String exportData = parse(formSubmission, getTemplateFields().getSelectedFieldList(), false, formSubmissionCount, exportDirPath);

                bufferedWriter.write(exportData);
            }
        }

        if (getExportSettings().isIncludeChildForm()) {
            exportChildForms(formSubmission, formSubmissionCount, exportDirPath);
        }

    }

    public void exportToFile(ArrayList<FormSubmission> formSubmissionList) throws IOException {
        // Passing null leaves the description out of the directory name, since many submissions
        // share it.
        String exportDirPath = getExportDirPath(null);
        File exportDir = new File(exportDirPath);
        exportDir.mkdirs();

        String exportPath = exportDirPath + getFileNameWithExtension("");

        try (FileWriter fileWriter = new FileWriter(new File(exportPath))) {
            try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                String exportData = parse(formSubmissionList, getTemplateFields().getSelectedFieldList(), false, exportDirPath);

                bufferedWriter.write(exportData);
            }
        }

        if (getExportSettings().isIncludeChildForm()) {
            exportChildForms(formSubmissionList, exportDirPath);
        }

    }

    /**
     * Builds the export directory path from the chosen path, the cleaned definition name, an
     * optional cleaned description and a timestamp, and ends it with the separator. For example,
     * "/out" with definition "Daily #1" and description "Site: A/B" gives "/out/Daily 1-Site AB-"
     * followed by the formatted current time and "/".
     */
    public String getExportDirPath(FormSubmission formSubmission) {
        String userChosenPath = getExportSettings().getExportPath();

        // making sure the path ends with a separator
        if (!userChosenPath.endsWith(File.separator)) {
            userChosenPath += File.separator;
        }

        // base name
        userChosenPath += getTemplate().getDefinitionName().replaceAll("[^ a-zA-Z0-9._-]", "");

        // appending description if present
        if (formSubmission != null && formSubmission.getDescription() != null && !formSubmission.getDescription().isEmpty()) {
            userChosenPath += "-" + formSubmission.getDescription().replaceAll("[^ a-zA-Z0-9._-]", "");
        }

        // appending date
        userChosenPath += "-" + Template.EXPORT_DIR_TIMESTAMP_FORMAT.format(new Date());

        // directory separator
        userChosenPath += File.separator;

        return userChosenPath;
    }

    /**
     * Emits the five association labels, each quoted and each followed by the delimiter. The
     * trailing delimiter separates them from the columns that callers append next, and the callers
     * trim the final delimiter at the end.
     */
    public String getFormAssociationsHeader() {
        StringBuilder headerBuilder = new StringBuilder();
        // employee
        headerBuilder.append("\"" + CustomLabelManager.getEmployeeLabel() + "\"").append(getDelimiterValue());

        // location
        headerBuilder.append("\"" + CustomLabelManager.getLocationLabel() + "\"").append(getDelimiterValue());

        // device
        headerBuilder.append("\"Device\"").append(getDelimiterValue());

        // task
        headerBuilder.append("\"" + CustomLabelManager.getTaskLabel() + "\"").append(getDelimiterValue());

        // asset
        headerBuilder.append("\"" + CustomLabelManager.getAssetLabel() + "\"").append(getDelimiterValue());

        return headerBuilder.toString();
    }

    /**
     * Builds the header line. The association block and the field inclusion rule match parseBody
     * column for column, so header cells line up with data cells. The final trim removes as many
     * characters as the delimiter has, so at least one column must have been appended.
     */
    public StringBuilder parseHeader(ArrayList<Field> selectedFieldList, boolean includeAllFields) throws IOException {
        StringBuilder headerBuilder = new StringBuilder();

        if (template.getExportSettings().isIncludeFormAssociationAndTimestamp()) {
            // The data row writes the drafted timestamp first and the edited timestamp second,
            // under these two headers.
            headerBuilder.append("\"Submitted Timestamp\"").append(getDelimiterValue());

            headerBuilder.append("\"Updated Timestamp\"").append(getDelimiterValue());

            headerBuilder.append("\"Form\"").append(getDelimiterValue());

            headerBuilder.append("\"Description\"").append(getDelimiterValue());

            headerBuilder.append(getFormAssociationsHeader());
        }

        for (Field formField : selectedFieldList) {

            // custom and unique id fields are always included, other fields only if all are requested or they belong to the form
            if (formField.getFieldType() == FieldType.CUSTOM || formField.getId().equals("2")) {
                headerBuilder.append(getFieldHeader(formField));

            } else if (includeAllFields || (FormDataManager.getInstance().containsField(getTemplate().getFormId(), formField.getId()))) {
                headerBuilder.append(getFieldHeader(formField));

            }

        }

        // removing last delimiter
        headerBuilder.delete(headerBuilder.length() - getDelimiterValue().length(), headerBuilder.length());

        // The line ending follows the trim, so the last column has no delimiter after it.
        headerBuilder.append(getLineEndingValue());

        return headerBuilder;
    }

    @Override
    public String asCsv(ArrayList<FormSubmission> workMaxDtoList) {
        return "";
    }

    /**
     * Returns five cells meant to be wrapped by one outer pair of quotes: it opens without a quote
     * and closes without one. With delimiter "," and only an employee "Ann", it returns
     * Ann","","","","; once wrapped, that gives "Ann","","","","" as five cells. A missing entity
     * or name yields an empty cell.
     */
    public String getFormAssociationsString(FormSubmission formSubmission) throws IOException {
        StringBuilder builder = new StringBuilder();

        // employee
        String employeeString = (formSubmission.getEmployee() != null &&
                formSubmission.getEmployee().getFullName() != null ? formSubmission.getEmployee().getFullName() : "");
        builder.append(escapeQuotes(employeeString)).append("\"").append(getDelimiterValue());

        // location
        String locationString = (formSubmission.getLocation() != null &&
                formSubmission.getLocation().getName() != null ? formSubmission.getLocation().getName() : "");
        builder.append("\"").append(escapeQuotes(locationString)).append("\"").append(getDelimiterValue());

        // device
        String deviceString = (formSubmission.getDevice() != null &&
                formSubmission.getDevice().getName() != null ? formSubmission.getDevice().getName() : "");
        builder.append("\"").append(escapeQuotes(deviceString)).append("\"").append(getDelimiterValue());

        // task
        String taskString = (formSubmission.getTask() != null &&
                formSubmission.getTask().getName() != null ? formSubmission.getTask().getName() : "");
        builder.append("\"").append(escapeQuotes(taskString)).append("\"").append(getDelimiterValue());

        // asset
        String assetString = (formSubmission.getAsset() != null &&
                formSubmission.getAsset().getName() != null ? formSubmission.getAsset().getName() : "");
        builder.append("\"").append(escapeQuotes(assetString));

        return builder.toString();
    }

    /**
     * Builds one data row. It writes the optional timestamp and association cells, then one cell
     * per included field in the order of selectedFieldList, turning each answer into text
     * according to its field type. As a side effect it saves media files in exportDir and writes
     * or collects table answers.
     */
    public StringBuilder parseBody(FormSubmission formSubmission, ArrayList<Field> selectedFieldList,
                                   boolean includeAllFields, int formSubmissionCount, int totalFormSubmissionsCount, String exportDir) throws IOException {
        StringBuilder bodyBuilder = new StringBuilder();

        // The order here must stay in step with parseHeader, which labels these cells Submitted,
        // Updated, Form, Description and then the five associations.
        if (template.getExportSettings().isIncludeFormAssociationAndTimestamp()) {
            // drafted timestamp
            String createdTimestampString = (formSubmission.getDraftedTimestamp() != null ?
                    FieldFormatter.MEDIUM_STYLED_FORMATTER.format(formSubmission.getDraftedTimestampAsZonedDateTime()) : "");
            // Timestamps are not passed through escapeQuotes; formatted times are written as they
            // are. A missing timestamp gives an empty quoted cell.
            bodyBuilder.append("\"").append(createdTimestampString).append("\"").append(getDelimiterValue());

            // edited timestamp
            String modifiedTimestampString = (formSubmission.getEditedTimestamp() != null ?
                    FieldFormatter.MEDIUM_STYLED_FORMATTER.format(formSubmission.getEditedTimestampAsZonedDateTime()) : "");
            bodyBuilder.append("\"").append(modifiedTimestampString).append("\"").append(getDelimiterValue());

            // form name
            String formNameString = (formSubmission.getForm() != null &&
                    formSubmission.getForm().getName() != null ? formSubmission.getForm().getName() : "");
            bodyBuilder.append("\"").append(escapeQuotes(formNameString)).append("\"").append(getDelimiterValue());

            // description
            String descriptionString = (formSubmission.getDescription() != null ? formSubmission.getDescription() : "");
            bodyBuilder.append("\"").append(escapeQuotes(descriptionString)).append("\"").append(getDelimiterValue());

            // form associations
            bodyBuilder.append("\"")
                    .append(getFormAssociationsString(formSubmission))
                    .append("\"").append(getDelimiterValue());

        }

        // Fields with id "2" are always included. Other fields are included under the same rule
        // that parseHeader uses, and an excluded field produces no cell at all.
        ArrayList<AnswerData> answerDataList = formSubmission.getAnswerDataList();

        for (Field formField : selectedFieldList) {

            // unique id field
            if (formField.getId().equalsIgnoreCase("2")) {

                // Field "2" never reads answers; its cell is the submission id.
                String uniqueId = formSubmission.getId(); // unique id is the submission id in this case. to be consistent.
                String preparedField = prepareField(formField, uniqueId, formSubmissionCount, totalFormSubmissionsCount, exportDir);
                bodyBuilder.append(preparedField);

            } else if (includeAllFields || formField.getFieldType() == FieldType.CUSTOM || (FormDataManager.getInstance().containsField(getTemplate().getFormId(), formField.getId()))) {

                String question = formField.getId(); // question linked to the field id
                // The lookup by form definition id is tried first. A null result falls back to the
                // control id, and a null from both gives an empty cell.
                ArrayList<Object> answerList = getQuestionAnswerByFormDefinitionId(question, answerDataList);

                if (answerList == null) {
                    answerList = getQuestionAnswerByControlId(question, answerDataList);
                }

                // With two answers "a" and "b" the cell becomes "a, b". Two file answers holding
                // x.jpg and y.jpg come out the same way, as "x.jpg, y.jpg".
                if (answerList != null) {

                    // All answers of the question share its one cell, joined with ", ".
                    ArrayList<String> fieldValues = new ArrayList<String>();
                    for (int i = 0; i < answerList.size(); i++) {
                        String fieldValue = "";
                        if (formField.getFieldType() == FieldType.TABLE) {
                            // Escaping and prefixing work on the object returned by
                            // Utils.deepClone, not on the element of the answer list. Quotes in
                            // cells are doubled before any association string is inserted, so the
                            // quotes that split the association cells stay single.
                            FormTable formTable = Utils.deepClone((FormTable) answerList.get(i));
                            formTable.setFormSubmission(formSubmission); // set form submission reference
                            for (ArrayList<String> row : formTable.getRowList()) {
                                row.replaceAll(FormSubmissionExporter::escapeQuotes);
                            }

                            // Inline tables leave a placeholder in the form row, and their rows go
                            // to formTableMap for parse to print.
                            if (getExportSettings().isIncludeTableDataWithForm()) {
                                fieldValue = "<Included Below>";

                                addFormTableRows(formField, formTable);
                            } else {

                                String tableFileName = "";
                                // Without appending, the table is written at once and the cell
                                // holds the name actually used, which may carry a " (2)"-style
                                // suffix. The association prefix is added here because
                                // addFormTableRows is not called on this path.
                                if (!getExportSettings().isAppendTableData()) {

                                    if (getExportSettings().isAppendFormAssociationsToTableData()) {
                                        for (ArrayList<String> row : formTable.getRowList()) {
                                            row.add(0, getFormAssociationsString(formTable.getFormSubmission()));
                                        }
                                    }

                                    tableFileName = exportFormTableToFile(formField, formTable, exportDir);
                                } else {

                                    // With appending, the cell holds the base table file name, and
                                    // the rows are merged for parse to write after all bodies.
                                    tableFileName = getTableFileName(formField);

                                    addFormTableRows(formField, formTable);
                                }

                                fieldValue = tableFileName;

                            }

                        } else if (formField.getFieldType() == FieldType.FILE) {
                            // Each media item is downloaded into exportDir, and downloads that
                            // return null are left out of the list. Two saved files a.jpg and
                            // b.jpg build "a.jpg, b.jpg, ", and the trim below turns it into
                            // "a.jpg, b.jpg".
                            ArrayList<Media> mediaList = (ArrayList<Media>) answerList.get(i);
                            String mediaTitles = "";

                            for (Media media : mediaList) {
                                // downloading media
                                Path file = MediaStore.getInstance().download(media, exportDir);
                                if (file != null) {
                                    mediaTitles += file.toFile().getName() + ", ";
                                }
                            }

                            // An empty list leaves the string at length 0, so nothing is cut.
                            if (mediaTitles.length() >= 2) {
                                // removing last comma separator
                                mediaTitles = mediaTitles.substring(0, mediaTitles.length() - 2);
                            }

                            fieldValue = mediaTitles;

                        } else if (formField.getFieldType() == FieldType.SIGNATURE) {
                            // A null signature, a null signature media or a failed download each
                            // leave the cell empty.
                            Signature signature = (Signature) answerList.get(i);

                            String fileName = "";

                            if (signature != null) {
                                Media signatureMedia = signature.getSignatureMedia();
                                if (signatureMedia != null) {
                                    // downloading media
                                    Path file = MediaStore.getInstance().download(signatureMedia, exportDir);
                                    if (file != null) {
                                        fileName = file.toFile().getName();
                                    }

                                }

                            }

                            fieldValue = fileName;

                        } else if (formField.getFieldType() == FieldType.EMBEDDED_IMAGE) {

                            // Images without media are skipped. The names are joined and trimmed
                            // the same way as file answers.
                            ArrayList<EmbeddedImage> embeddedImageList = (ArrayList<EmbeddedImage>) answerList.get(i);
                            String embeddedImageTitles = "";

                            for (EmbeddedImage embeddedImage : embeddedImageList) {

                                Media media = embeddedImage.getMedia();

                                if (media != null) {
                                    // downloading media
                                    Path file = MediaStore.getInstance().download(media, exportDir);
                                    if (file != null) {
                                        embeddedImageTitles += file.toFile().getName() + ", ";
                                    }
                                }

                            }

                            if (embeddedImageTitles.length() >= 2) {
                                // removing last comma separator
                                embeddedImageTitles = embeddedImageTitles.substring(0, embeddedImageTitles.length() - 2);
                            }

                            fieldValue = embeddedImageTitles;

                        } else if (formField.getFieldType() == FieldType.DATE_TIME) {
                            // The field is passed in so DateTime.format can use its settings; a
                            // null answer leaves the cell empty.
                            FormSubmission.DateTime dateTime = (FormSubmission.DateTime) answerList.get(i);
                            if (dateTime != null) {
                                fieldValue = dateTime.format(formField);
                            }

                        } else if (formField.getFieldType() == FieldType.GPS) {
                            GPS gps = (GPS) answerList.get(i);

                            // Without a map image the cell stays empty. With one, the image is
                            // saved as a PNG and the cell holds its file name.
                            BufferedImage mapImage = gps.getMapImage();

                            if (mapImage != null) {

                                // Paths from getExportDirPath already end in the separator, so
                                // this changes only paths given without one. The updated exportDir
                                // is also what later fields in this row receive.
                                if (!exportDir.endsWith(File.separator)) {
                                    exportDir += File.separator;
                                }

                                // A random UUID without its hyphens gives a 32-character name, so
                                // several GPS answers in one directory do not overwrite each
                                // other.
                                String fileName = UUID.randomUUID().toString().replace("-", "") + ".png";

                                File imageFile = new File(exportDir + fileName);
                                try {
                                    // A write failure is only printed and the cell stays empty, so
                                    // the row still gets its cell.
                                    ImageIO.write(mapImage, "PNG", imageFile);
                                    fieldValue = fileName;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }

                        } else {
                            // Every field type not handled above is expected to hold its answer as
                            // a String.
                            fieldValue = (String) answerList.get(i);
                        }

                        fieldValues.add(fieldValue);

                    }
                    // prepareField receives the joined text together with the submission index and
                    // total, and returns the cell that is appended as is.
                    String preparedField = prepareField(formField, String.join(", ", fieldValues), formSubmissionCount, totalFormSubmissionsCount, exportDir);
                    bodyBuilder.append(preparedField);

                } else {
                    // A field that is included but has no answer still gets a cell, which keeps
                    // the row aligned with the header.
                    String preparedField = prepareField(formField, "", formSubmissionCount, totalFormSubmissionsCount, exportDir);
                    bodyBuilder.append(preparedField);
                }

            }

        }

        // removing last delimiter
        bodyBuilder.delete(bodyBuilder.length() - getDelimiterValue().length(), bodyBuilder.length());

        bodyBuilder.append(getLineEndingValue());

        return bodyBuilder;
    }

    /**
     * Gives the name a table file would first take in exportFormTableToFile, without any " (n)"
     * suffix.
     */
    private String getTableFileName(Field formField) {
        // getting rid of non-alphanumeric characters in table name
        String tableFileNamePart = formField.getName().replaceAll("[^ a-zA-Z0-9._-]", "");
        return "Table-" + tableFileNamePart + ".csv";
    }

    /**
     * Doubles the quotes in a value that is written between quotes.
     */
    private static String escapeQuotes(String value) {
        // Returns null for null. A caller that appends the result to a StringBuilder then writes
        // the four letters null.
        return value != null ? value.replace("\"", "\"\"") : null;
    }

    /**
     * Returns an empty string when the table header setting is off, so the table is written as
     * rows only.
     */
    public String parseFormTableHeader(FormTable formTable) {
        StringBuilder tableContentBuilder = new StringBuilder();

        if (getExportSettings().isIncludeTableHeader()) {

            // The association labels come first because addFormTableRows and parseBody insert the
            // association string as cell 0 of each row.
            if (getExportSettings().isAppendFormAssociationsToTableData()) {
                tableContentBuilder.append(getFormAssociationsHeader());
            }

            // Column names are escaped here because, unlike row cells, they were not escaped when
            // the table was cloned.
            ArrayList<TableColumn> columnList = formTable.getColumnList();

            for (TableColumn tableColumn : columnList) {
                tableContentBuilder.append("\"").append(escapeQuotes(tableColumn.getName())).append("\"").append(getDelimiterValue());
            }

            // removing last delimiter
            tableContentBuilder.delete(tableContentBuilder.length() - getDelimiterValue().length(), tableContentBuilder.length());

            tableContentBuilder.append(getLineEndingValue());
        }

        return tableContentBuilder.toString();
    }

    public String parseFormTableBody(FormTable formTable) {
        StringBuilder tableContentBuilder = new StringBuilder();

        ArrayList<ArrayList<String>> rowList = formTable.getRowList();

        // Cells are wrapped in quotes; parseBody doubled the quotes inside them when it cloned the
        // table. An empty row would make the delimiter trim cut the previous line ending.
        for (ArrayList<String> row : rowList) {
            // cell data
            for (String cell : row) {
                tableContentBuilder.append("\"").append(cell).append("\"").append(getDelimiterValue());
            }

            // removing last delimiter
            tableContentBuilder.delete(tableContentBuilder.length() - getDelimiterValue().length(), tableContentBuilder.length());

            // Every row, including the last, ends with a line ending, so the header, the rows and
            // any following form rows can be joined directly.
            tableContentBuilder.append(getLineEndingValue());

        }

        return tableContentBuilder.toString();
    }

    /**
     * Writes one table to a csv file in exportDirPath and returns its file name, not its full
     * path. exportDirPath must end in a separator, since the name is appended to it directly.
     */
    public String exportFormTableToFile(Field formField, FormTable formTable, String exportDirPath) throws IOException {
        // column heading
        String tableContent = parseFormTableHeader(formTable);

        // body
        tableContent += parseFormTableBody(formTable);

        File exportDir = new File(exportDirPath);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // getting rid of non-alphanumeric characters in table name
        String tableFileNamePart = formField.getName().replaceAll("[^ a-zA-Z0-9._-]", "");
        // The extension is always ".csv", whatever file type the export settings choose.
        String tableFileName = "Table-" + tableFileNamePart + ".csv";

        // appending number to file name if file already exists. e.g. "Table-00001 (2).csv"
        int index = 1;
        File tableFile;

        // Tries names until one is free. If Table-Parts.csv and Table-Parts (2).csv exist, index
        // goes to 2 and then to 3, and the table is written as Table-Parts (3).csv.
        do {
            tableFile = new File(exportDirPath + tableFileName);

            if (tableFile.exists()) {
                index += 1;
                tableFileName = "Table-" + tableFileNamePart + " (" + index + ").csv";
            } else {
                break;
            }

        }
        while (tableFile.exists());

        // An existing file is never overwritten, since the loop above only ends on a name that
        // does not exist yet.
        try (FileWriter fileWriter = new FileWriter(tableFile)) {

            try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                bufferedWriter.write(tableContent);
            }
        }

        // parseBody puts this name in the form's cell when the table is not appended.
        return tableFileName;
    }

    @Override
    public Parser<FormSubmission> getParser() {
        return null;
    }

    @Override
    public ArrayList<FormSubmission> getWorkMaxDtoList() {
        return formSubmissionList;
    }
}
