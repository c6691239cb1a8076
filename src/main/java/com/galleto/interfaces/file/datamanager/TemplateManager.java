/*
 * Static helper that keeps import and export templates as JSON files in two relative folders, one
 * per definition type, and caches the last list read of each type. Reading a folder parses every
 * *.json file into a Template. Each template takes its definition name from the file name without
 * the extension and its type from the folder. One that lacks an ID gets a new one and is saved
 * back. Save, delete and rename all rebuild the file path from type plus definition name, so a
 * template's name and type decide which file it owns. The caches fill only through the list
 * getters called with reload true, and getExportTemplate searches the export cache.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.json.TemplateJson;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;

public class TemplateManager {
    /**
     * Stays null until getExportTemplateList(true) runs; importTemplateList likewise waits for
     * getImportTemplateList(true).
     */
    private static ArrayList<Template> exportTemplateList;
    private static ArrayList<Template> importTemplateList;

    /**
     * Both paths are relative to the working directory. They end in a slash because file paths are
     * built by concatenating a name onto them.
     */
    public static final String DEFAULT_IMPORT_TEMPLATE_PATH = "./ImportTemplates/";
    public static final String DEFAULT_EXPORT_TEMPLATE_PATH = "./ExportTemplates/";

    public static ArrayList<Path> getImportTemplateFileList() {
        return getJsonTemplateFiles(DEFAULT_IMPORT_TEMPLATE_PATH);
    }

    public static ArrayList<Path> getExportTemplateFileList() {
        return getJsonTemplateFiles(DEFAULT_EXPORT_TEMPLATE_PATH);
    }

    /**
     * Lists only the *.json entries directly inside dir, since the glob does not descend into
     * subfolders. If the folder is missing or cannot be read, the error is printed and the entries
     * gathered so far, usually none, are returned.
     */
    private static ArrayList<Path> getJsonTemplateFiles(String dir) {
        ArrayList<Path> directoryFileList = new ArrayList<>();
        try {
            DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(dir), "*.json");
            for (Path path : files) {
                directoryFileList.add(path);
            }
            files.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return directoryFileList;
    }

    public static String getTemplatePath(int definitionType) {
        String templatePath = "";
        // anything but the export type is import
        if (definitionType == TemplateConstants.DEFINITION_EXPORT_TYPE) {
            templatePath = DEFAULT_EXPORT_TEMPLATE_PATH;
        } else {
            templatePath = DEFAULT_IMPORT_TEMPLATE_PATH;
        }
        return templatePath;
    }

    /**
     * The folder comes from the template's definition type, so import templates are saved to the
     * import folder.
     */
    public static Path saveDefinition(Template template) throws IOException {
        Gson gson = WorkMaxDataManager.createGson();

        // Serializes the template's own JSON object with the Gson that
        // WorkMaxDataManager.createGson builds.
        String definitionJson = gson.toJson(template.toJsonObject());
        String templatePath = getTemplatePath(template.getDefinitionType());
        // Two templates with the same name and type map to one file. Files.newBufferedWriter
        // creates or truncates that file, so the later save replaces the earlier.
        String fileName = template.getDefinitionName() + TemplateConstants.JSON_FILE_EXTENSION;
        Path path = Paths.get(templatePath + fileName);
        BufferedWriter writer = Files.newBufferedWriter(path);
        writer.write(definitionJson);
        writer.close();
        return path;
    }

    public static ArrayList<Template> getExportTemplateList(boolean reload) {
        // true rereads the folder and replaces the cache; false returns the cache without touching
        // disk, and that may be null.
        if (reload) {
            return getExportTemplateList();
        } else {
            return exportTemplateList;
        }
    }

    private static ArrayList<Template> getExportTemplateList() {
        exportTemplateList = getTemplateList(TemplateConstants.DEFINITION_EXPORT_TYPE);
        return exportTemplateList;
    }

    public static ArrayList<Template> getImportTemplateList(boolean reload) {
        if (reload) {
            return getImportTemplateList();
        } else {
            return importTemplateList;
        }
    }

    private static ArrayList<Template> getImportTemplateList() {
        importTemplateList = getTemplateList(TemplateConstants.DEFINITION_IMPORT_TYPE);
        return importTemplateList;
    }

    public static Template getImportTemplate(Path file) {
        return getTemplate(file, TemplateConstants.DEFINITION_IMPORT_TYPE);
    }

    private static Template getTemplate(Path file, int definitionType) {
        Template template = null;
        // try-with-resources closes the reader. Any exception is printed, and the method returns
        // whatever template held at that point, which is null if parsing failed before one was
        // built.
        try (JsonReader jsonReader = new JsonReader(Files.newBufferedReader(file))) {
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(jsonReader);
            if (jsonElement != null && jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                template = TemplateJson.getTemplateFromJson(jsonObject);
                String fileName = file.getFileName().toString();
                // Cuts off as many trailing characters as the extension constant has, giving back
                // the definition name that saveDefinition used to build the file name.
                fileName = fileName.substring(0, (fileName.length() - TemplateConstants.JSON_FILE_EXTENSION.length()));
                template.setDefinitionName(fileName);
                if (template != null) {
                    // The type comes from the folder that was read, not from the file's contents.
                    template.setDefinitionType(definitionType);
                    // A template file without an ID gets a fresh UUID and is written back at once,
                    // so later loads see a stable ID. If it cannot be written, the template still
                    // loads with an ID for this run.
                    if (template.getId() == null || template.getId().trim().isEmpty()) {
                        template.setId(UUID.randomUUID().toString());
                        try {
                            TemplateManager.saveDefinition(template);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    template.updateSelectedFieldsWithAvailableFields();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return template;
    }

    /**
     * Templates that come back null are left out, so a file that cannot be read just drops from
     * the list.
     */
    private static ArrayList<Template> getTemplateList(int definitionType) {
        ArrayList<Template> templateList = new ArrayList<>();
        ArrayList<Path> jsonFileList = getJsonTemplateFiles(getTemplatePath(definitionType));
        for (Path file: jsonFileList) {
            Template template = getTemplate(file, definitionType);
            if (template != null) {
                templateList.add(template);
            }
        }
        return templateList;
    }

    /**
     * Returns the first cached export template with a matching ID, or null. Only templates loaded
     * by the last getExportTemplateList(true) are searched.
     */
    public static Template getExportTemplate(String templateId) {
        for (Template template : exportTemplateList) {
            if (template.getId().equals(templateId)) {
                return template;
            }
        }
        return null;
    }

    public static boolean deleteTemplate(Template template) throws IOException {
        String templatePath = getTemplatePath(template.getDefinitionType());
        Path file = Paths.get(templatePath + template.getDefinitionName() + TemplateConstants.JSON_FILE_EXTENSION);
        // The path is rebuilt from type and name. The result is false when no such file exists.
        return Files.deleteIfExists(file);
    }

    public static void renameTemplate(Template template, String newName) throws IOException {
        // The delete must run first, while the template still has its old name, because
        // deleteTemplate builds the path from it. If saving then throws, the old file is already
        // gone.
        TemplateManager.deleteTemplate(template);
        template.setDefinitionName(newName);
        TemplateManager.saveDefinition(template);
    }
}
