package com.galleto.interfaces.file.dto;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.parse.AssetParser;
import com.galleto.interfaces.file.parse.EmployeeParser;
import com.galleto.interfaces.file.parse.LocationParser;
import com.galleto.interfaces.file.parse.LocationTaskParser;
import com.galleto.interfaces.file.parse.TaskParser;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.text.SimpleDateFormat;

/**
 * An import or export definition, saved as JSON by TemplateManager. The definition type is
 * TemplateConstants.DEFINITION_EXPORT_TYPE or DEFINITION_IMPORT_TYPE.
 */
public class Template {

	/**
	 * Down to the millisecond, so export folders made one after another get different names.
	 */
	public static final SimpleDateFormat EXPORT_DIR_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");

	private String id;
	private String definitionName;
	private int definitionType;
	private Entity entity;
	/**
	 * The export parts start as empty objects, so their getters give non-null until a setter
	 * passes null.
	 */
	private ExportSettings exportSettings = new ExportSettings();
	private TemplateFields templateFields = new TemplateFields();
	/**
	 * Starts null, unlike the export parts.
	 */
	private ImportTemplate importTemplate;
	private ExportTemplate exportTemplate = new ExportTemplate();
	private String formId;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefinitionName() {
		return this.definitionName;
	}

	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}

	public int getDefinitionType() {
		return this.definitionType;
	}

	public void setDefinitionType(int definitionType) {
		this.definitionType = definitionType;
	}

	public Entity getEntity() {
		return this.entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public ExportSettings getExportSettings() {
		return this.exportSettings;
	}

	public void setExportSettings(ExportSettings exportSettings) {
		this.exportSettings = exportSettings;
	}

	public TemplateFields getTemplateFields() {
		return this.templateFields;
	}

	public void setTemplateFields(TemplateFields templateFields) {
		this.templateFields = templateFields;
	}

	public ImportTemplate getImportTemplate() {
		return this.importTemplate;
	}

	public void setImportTemplate(ImportTemplate importTemplate) {
		this.importTemplate = importTemplate;
	}

	public ExportTemplate getExportTemplate() {
		return this.exportTemplate;
	}

	/**
	 * The form whose submissions a Forms export template lists.
	 */
	public String getFormId() {
		return this.formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public JsonObject toJsonObject() {
		// Serialised with the data manager's Gson, so transient fields are left out.
		return WorkMaxDataManager.createGson().toJsonTree(this).getAsJsonObject();
	}

	/**
	 * Gives the saved fields the names the entity's fields have now (labels and custom fields may
	 * have been renamed since the template was saved). A field no longer offered keeps its place,
	 * since import columns are matched to fields by position.
	 */
	public void updateSelectedFieldsWithAvailableFields() throws IOException {
		// Only import definitions with an entity are updated; export definitions keep their saved
		// names.
		if (this.definitionType == TemplateConstants.DEFINITION_IMPORT_TYPE && this.entity != null) {
			ArrayList<Field> availableFieldList = getImportFieldList(this.entity);
			// Fields are matched by id. A field whose id is no longer offered keeps its saved
			// name, and the list order is left unchanged.
			for (Field selectedField : this.templateFields.getSelectedFieldList()) {
				for (Field availableField : availableFieldList) {
					// An available field with a null id would throw here.
					if (availableField.getId().equals(selectedField.getId())) {
						selectedField.setName(availableField.getName());
					}
				}
			}
		}
	}

	/**
	 * The fields an import of the entity can fill, the ignored field first.
	 */
	public static ArrayList<Field> getImportFieldList(Entity entity) throws IOException {
		// The entity must not be null, since a switch on null throws NullPointerException. Any
		// entity not listed gets the location/task field list.
		switch (entity) {
			case EMPLOYEE:
				return EmployeeParser.getImportFieldList();
			case LOCATION:
				return LocationParser.getImportFieldList();
			case TASK:
				return TaskParser.getImportFieldList();
			case ASSET:
				return AssetParser.getImportFieldList();
			default:
				return LocationTaskParser.getImportFieldList();
		}
	}

	public static String getActiveStatusStringValue(String statusFieldFormat) {
		return getStatusStringValue(statusFieldFormat, true);
	}

	public static String getInactiveStatusStringValue(String statusFieldFormat) {
		return getStatusStringValue(statusFieldFormat, false);
	}

	/**
	 * The text before the slash of a STATUS_* format stands for active, the text after it for
	 * inactive; "[Blank]" is the empty string. Any other format gives the status names.
	 */
	private static String getStatusStringValue(String statusFieldFormat, boolean active) {
		// String.valueOf turns a null format into "null", which falls to the default instead of
		// throwing.
		switch (String.valueOf(statusFieldFormat)) {
			case TemplateConstants.STATUS_1_0:
			case TemplateConstants.STATUS_TRUE_FALSE:
			case TemplateConstants.STATUS_T_F:
			case TemplateConstants.STATUS_YES_NO:
			case TemplateConstants.STATUS_Y_N:
			case TemplateConstants.STATUS_X_BLANK:
				// Each listed format must hold " (" and " / ": "A / B (x)" gives "A" and "B".
				// Without " (", indexOf gives -1 and substring throws.
				String[] values = statusFieldFormat.substring(0, statusFieldFormat.indexOf(" (")).split(" / ");
				String value = active ? values[0] : values[1];
				return value.equals("[Blank]") ? "" : value;
			default:
				return active ? TemplateConstants.STATUS_ACTIVE_STRING : TemplateConstants.STATUS_INACTIVE_STRING;
		}
	}

	@Override
	public String toString() {
		// Null when the definition has no name.
		return this.definitionName;
	}
}
