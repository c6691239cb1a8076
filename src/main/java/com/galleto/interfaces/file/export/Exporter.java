package com.galleto.interfaces.file.export;

import com.galleto.enums.FieldType;
import com.galleto.interfaces.file.dto.AnswerData;
import com.galleto.interfaces.file.dto.ExportSettings;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.dto.TemplateFields;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Writes records as delimited text laid out by an export template: its selected fields, delimiter,
 * line ending, escape character and header setting. A subclass gives the records and the parser
 * whose parseField supplies each value.
 */
public abstract class Exporter<T extends WorkMaxDto> {

    protected Template template;

    public Exporter(Template template) {
        this.template = template;
    }

    public abstract Parser<T> getParser();

    public abstract ArrayList<T> getWorkMaxDtoList();

    /**
     * Writes the records to the template's file in its export folder, replacing an earlier file.
     */
    public void export() throws IOException {
        Path exportDir = Paths.get(getExportSettings().getExportPath());
        // Creates any missing folders and does nothing if they already exist.
        Files.createDirectories(exportDir);
        // The file is encoded as UTF-8 whatever the platform default, with an empty suffix, e.g.
        // "export.csv".
        Files.write(exportDir.resolve(getFileNameWithExtension("")), asCsv(getWorkMaxDtoList()).getBytes(StandardCharsets.UTF_8));
    }

    public String asCsv(ArrayList<T> workMaxDtoList) throws IOException {
        ArrayList<Field> fieldList = getTemplateFields().getSelectedFieldList();
        Parser<T> parser = getParser();
        // The parser must hold the list before parseField is asked for values by index.
        parser.setWorkMaxDtoList(workMaxDtoList);
        StringBuilder builder = new StringBuilder();

        if (getExportSettings().isIncludeHeader()) {
            StringBuilder headerBuilder = new StringBuilder();
            for (Field field : fieldList) {
                headerBuilder.append(getFieldHeader(field));
            }
            // Each header cell ends in the delimiter; the last one is cut before the line ending.
            // With no selected fields the header is an empty line.
            builder.append(removeLastDelimiter(headerBuilder)).append(getLineEndingValue());
        }

        // Records reach the parser by their index i, in list order.
        for (int i = 0; i < workMaxDtoList.size(); i++) {
            StringBuilder rowBuilder = new StringBuilder();
            for (Field field : fieldList) {
                Object value = parser.parseField(field, i);
                // A null value becomes an empty cell; prepareField replaces the value of a custom
                // field.
                rowBuilder.append(prepareField(field, value != null ? value.toString() : "", i, workMaxDtoList.size(), getExportSettings().getExportPath()));
            }
            // Every row, the last one included, ends with the line ending.
            builder.append(removeLastDelimiter(rowBuilder)).append(getLineEndingValue());
        }

        return builder.toString();
    }

    private StringBuilder removeLastDelimiter(StringBuilder builder) {
        // The guard leaves an empty builder unchanged instead of setting a negative length; an
        // empty delimiter cuts nothing.
        if (builder.length() >= getDelimiterValue().length()) {
            builder.setLength(builder.length() - getDelimiterValue().length());
        }
        return builder;
    }

    public Template getTemplate() {
        return this.template;
    }

    public ExportSettings getExportSettings() {
        return this.template.getExportSettings();
    }

    public TemplateFields getTemplateFields() {
        return this.template.getTemplateFields();
    }

    public String getDelimiterValue() {
        return getExportSettings().getDelimiterCharacter();
    }

    public String getLineEndingValue() {
        return getExportSettings().getLineEndingCharacters();
    }

    /**
     * The template's file name with the suffix and the extension of its file type, e.g.
     * "export" + "-2" + ".csv".
     */
    public String getFileNameWithExtension(String suffix) {
        return getExportSettings().getFileName() + suffix + getExportSettings().getFileType().getExtension();
    }

    /**
     * The field name as an escaped cell followed by the delimiter.
     */
    public String getFieldHeader(Field field) {
        return escape(field.getName()) + getDelimiterValue();
    }

    public String getCustomValue(Field field, int recordIndex, int recordCount) {
        String customValue = field.getProperties().getCustomValue();
        // A field with no custom value gets an empty cell.
        return customValue != null ? customValue : "";
    }

    /**
     * One cell followed by the delimiter. A custom field writes the template's value for it in
     * place of the given one.
     */
    protected String prepareField(Field field, String value, int recordIndex, int recordCount, String exportDir) {
        if (field.getFieldType() == FieldType.CUSTOM) {
            value = getCustomValue(field, recordIndex, recordCount);
        }
        return escape(value) + getDelimiterValue();
    }

    /**
     * Wraps the value in the escape character, doubling that character inside it.
     */
    private String escape(String value) {
        // The escape character must not be null; an empty one means no escaping.
        String escapeCharacter = getExportSettings().getEscapeCharacter();
        String text = value != null ? value : "";
        if (escapeCharacter.isEmpty()) {
            return text;
        }
        // With ' as the escape character, it's becomes 'it''s'.
        return escapeCharacter + text.replace(escapeCharacter, escapeCharacter + escapeCharacter) + escapeCharacter;
    }

    protected ArrayList<Object> getQuestionAnswerByFormDefinitionId(String formDefinitionId, ArrayList<AnswerData> answerDataList) {
        // The first matching answer wins; the result is null when none match. formDefinitionId
        // must not be null.
        for (AnswerData answerData : answerDataList) {
            if (formDefinitionId.equals(answerData.getFormDefinitionId())) {
                return answerData.getAnswer();
            }
        }
        return null;
    }

    protected ArrayList<Object> getQuestionAnswerByControlId(String controlId, ArrayList<AnswerData> answerDataList) {
        // The first matching answer wins; the result is null when none match. controlId must not
        // be null.
        for (AnswerData answerData : answerDataList) {
            if (controlId.equals(answerData.getControlId())) {
                return answerData.getAnswer();
            }
        }
        return null;
    }
}
