/*
 * A Swing screen that keeps export templates and runs exports from them, building on
 * TemplateListUi's template list and entity combo box. showTemplate copies a template into the
 * controls and storeTemplate copies them back, so Load and Export both work from what the screen
 * shows rather than what was last saved. Load reads the range's records off the event thread into
 * a table model chosen by entity and fills the four filter combo boxes; the filters then narrow
 * that model in place. Export hands the checked records of that model to an exporter chosen by the
 * same entity. The field table holds the chosen fields first, in export order, followed by the
 * unchosen ones.
 */
package com.galleto.interfaces.file.gui;

import com.galleto.enums.Entity;
import com.galleto.enums.FieldType;
import com.galleto.enums.FileType;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.AssetAssignmentDataManager;
import com.galleto.interfaces.file.datamanager.AssetDataManager;
import com.galleto.interfaces.file.datamanager.AssetUsageDataManager;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.DeviceDataManager;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.FormDataManager;
import com.galleto.interfaces.file.datamanager.FormSubmissionDataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.interfaces.file.datamanager.TemplateManager;
import com.galleto.interfaces.file.datamanager.TimeRecordDataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.AssetAssignment;
import com.galleto.interfaces.file.dto.AssetUsage;
import com.galleto.interfaces.file.dto.DateRange;
import com.galleto.interfaces.file.dto.Device;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.ExportSettings;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.dto.Form;
import com.galleto.interfaces.file.dto.FormSubmission;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.file.dto.WithName;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.galleto.interfaces.file.export.Exporter;
import com.galleto.interfaces.file.export.FormSubmissionExporter;
import com.galleto.interfaces.file.export.WorkMaxDtoExporter;
import com.galleto.interfaces.file.gui.forms.FormPanel;
import com.galleto.interfaces.file.gui.model.AssetAssignmentTableModel;
import com.galleto.interfaces.file.gui.model.AssetUsageTableModel;
import com.galleto.interfaces.file.gui.model.DeviceTableModel;
import com.galleto.interfaces.file.gui.model.FormSubmissionTableModel;
import com.galleto.interfaces.file.gui.model.TimeRecordTableModel;
import com.galleto.interfaces.file.gui.model.WorkMaxDtoTableModel;
import com.galleto.interfaces.file.parse.AssetAssignmentParser;
import com.galleto.interfaces.file.parse.AssetUsageParser;
import com.galleto.interfaces.file.parse.DeviceParser;
import com.galleto.interfaces.file.parse.TimeRecordParser;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.CellStyleProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The export screen: the saved export templates and, for the chosen one, what it exports (the
 * entity, and for forms the form), its date range, its fields with their formats, and where and
 * how its files are written. Load lists the records of the range; Export writes the selected ones.
 * Each entity is handled in getAvailableFields, createTableModel and createExporter.
 */
public class ExportTemplateUi extends TemplateListUi {

   private static final long serialVersionUID = 1L;
   /**
    * Order matters: the first entry is what showTemplate selects for a template that has no entity
    * yet, which makes forms the default for a new template.
    */
   private static final Entity[] ENTITIES = { Entity.FORM, Entity.TIME_RECORD, Entity.ASSET_USAGE, Entity.ASSET_ASSIGNMENT, Entity.DEVICE };

   private final JLabel formLabel = new JLabel("Form");
   private final JComboBox<Form> formComboBox = new JComboBox<Form>();
   private final JTextField fromField = new JTextField(8);
   private final JTextField throughField = new JTextField(8);
   private final ImportSettingsPanel fileSettingsPanel = new ImportSettingsPanel();
   private final JTextField exportPathField = new JTextField(30);
   private final JTextField fileNameField = new JTextField(15);
   private final JComboBox<FileType> fileTypeComboBox = new JComboBox<FileType>(FileType.values());
   private final JPanel formOptionsPanel = new JPanel();
   private final JCheckBox formAssociationCheckBox = new JCheckBox("Begin each row with the timestamps, form, description and associated records");
   private final JCheckBox appendFormDataCheckBox = new JCheckBox("Append all submissions to one file");
   private final JCheckBox childFormCheckBox = new JCheckBox("Export child forms");
   private final JCheckBox tableHeaderCheckBox = new JCheckBox("Include table headers");
   private final JCheckBox tableWithFormCheckBox = new JCheckBox("Write tables below the form data instead of in their own files");
   private final JCheckBox appendTableDataCheckBox = new JCheckBox("Gather the rows of each table from all submissions");
   private final JCheckBox tableAssociationsCheckBox = new JCheckBox("Begin table rows with the associated records");
   /**
    * The field table's rows; its selected rows become the template's field list in storeTemplate.
    */
   private final FieldTableModel fieldTableModel = new FieldTableModel();
   private final JTable fieldTable = new JTable(fieldTableModel);
   private final JTable recordTable = new JTable();
   private final JTabbedPane tabbedPane = new JTabbedPane();
   /**
    * Null until a Load completes and again after each showTemplate, so every button that reads it
    * checks for null first.
    */
   private WorkMaxDtoTableModel<?> recordTableModel;
   /**
    * Hidden for forms and devices by the entity listener, since only the other entities are
    * narrowed by these four filters.
    */
   private final JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
   /** Employee, location, task and asset: each "All" or the one record the rows are narrowed to. */
   private final ArrayList<JComboBox<Object>> filterComboBoxes = new ArrayList<JComboBox<Object>>();

   /**
    * Fixes the export definition type and the five entities for the shared template list, then
    * builds three tabs: Records, Fields and Settings.
    */
   public ExportTemplateUi() {
      super("Export", TemplateConstants.DEFINITION_EXPORT_TYPE, ENTITIES);
      entityComboBox.addActionListener(e -> {
         // Runs on every entity change, including the one showTemplate makes, which is why
         // showTemplate sets the fields again at its end.
         boolean forms = getSelectedEntity() == Entity.FORM;
         formLabel.setVisible(forms);
         formComboBox.setVisible(forms);
         formOptionsPanel.setVisible(forms);
         filterPanel.setVisible(!forms && getSelectedEntity() != Entity.DEVICE);
         // Field ids are per entity, so another entity's choice does not carry over.
         fieldTableModel.setFields(getAvailableFields(), new ArrayList<Field>());
      });
      // A form change keeps the fields already chosen, by id, and offers the new form's controls;
      // updateFields drops any chosen id the new form lacks.
      formComboBox.addActionListener(e -> updateFields());

      JPanel rangePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      rangePanel.add(new JLabel("Export"));
      rangePanel.add(entityComboBox);
      rangePanel.add(formLabel);
      rangePanel.add(formComboBox);
      rangePanel.add(new JLabel("From"));
      rangePanel.add(fromField);
      rangePanel.add(new JLabel("Through"));
      rangePanel.add(throughField);
      rangePanel.add(new JLabel("(yyyy-mm-dd)"));

      recordTable.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // Double-clicks in the first column are ignored, so they act only on that narrow
            // column and do not also open the form.
            if (e.getClickCount() == 2 && recordTable.columnAtPoint(e.getPoint()) > 0) {
               viewSelectedRecord();
            }
         }
      });
      JPanel recordButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      // Load rebuilds the table from the screen's current range and entity; Select All and Select
      // None do nothing before a Load.
      addButton(recordButtonPanel, "Load", e -> loadRecords());
      addButton(recordButtonPanel, "Select All", e -> {
         if (recordTableModel != null) {
            recordTableModel.selectAll();
         }
      });
      addButton(recordButtonPanel, "Select None", e -> {
         if (recordTableModel != null) {
            recordTableModel.deselectAll();
         }
      });
      addButton(recordButtonPanel, "View", e -> viewSelectedRecord());
      addButton(recordButtonPanel, "Export", e -> export());
      // One renderer is shared by all four filter combo boxes so records show by name and the
      // "All" string shows as itself.
      DefaultListCellRenderer filterRenderer = new DefaultListCellRenderer() {
         private static final long serialVersionUID = 1L;

         @Override
         public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
            return super.getListCellRendererComponent(list, getFilterName(value), index, isSelected, cellHasFocus);
         }
      };
      // The four combo boxes are added in the order employee, location, task, asset, the same
      // order loadFilterChoices and applyFilters use, because all three match their entries by
      // index.
      for (String label : new String[] { CustomLabelManager.getEmployeeLabel(), CustomLabelManager.getLocationLabel(),
         CustomLabelManager.getTaskLabel(), CustomLabelManager.getAssetLabel() }) {
         // Starts with only "All"; loadRecords fills in the records once they are read.
         JComboBox<Object> filterComboBox = new JComboBox<Object>(new Object[] { "All" });
         filterComboBox.setRenderer(filterRenderer);
         filterComboBox.addActionListener(e -> applyFilters());
         filterPanel.add(new JLabel(label));
         filterPanel.add(filterComboBox);
         filterComboBoxes.add(filterComboBox);
      }
      // A model that styles its cells (the tags of time records) gives the font.
      recordTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
         private static final long serialVersionUID = 1L;

         @Override
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Only models that implement CellStyleProvider change the font; any other model keeps
            // the default rendering.
            if (table.getModel() instanceof CellStyleProvider) {
               // The view column is turned into the model column because the user can drag columns
               // into a new order; the row is passed unchanged.
               CellStyle cellStyle = ((CellStyleProvider) table.getModel()).getCellStyleAt(table.getModel(), row,
                  table.convertColumnIndexToModel(column));
               if (cellStyle != null && cellStyle.getFont() != null) {
                  component.setFont(cellStyle.getFont());
               }
            }
            return component;
         }
      });
      JPanel recordPanel = new JPanel(new BorderLayout());
      recordPanel.add(filterPanel, BorderLayout.NORTH);
      recordPanel.add(new JScrollPane(recordTable), BorderLayout.CENTER);
      recordPanel.add(recordButtonPanel, BorderLayout.SOUTH);

      // Keeps the check column narrow; the same width is set on the record table after each Load.
      fieldTable.getColumnModel().getColumn(0).setMaxWidth(30);
      // A format still being typed is committed when focus leaves the table, for example on a
      // click on Export, so storeTemplate reads the new value instead of the old one.
      fieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
      JPanel fieldButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      addButton(fieldButtonPanel, "Move Up", e -> moveField(-1));
      addButton(fieldButtonPanel, "Move Down", e -> moveField(1));
      // The format column takes a date pattern, read by FieldFormatter, for date fields and the
      // row's value for the custom field.
      fieldButtonPanel.add(new JLabel("Format: a date pattern (yyyy-MM-dd HH:mm), a status format or a custom value"));
      JPanel fieldPanel = new JPanel(new BorderLayout());
      fieldPanel.add(new JScrollPane(fieldTable), BorderLayout.CENTER);
      fieldPanel.add(fieldButtonPanel, BorderLayout.SOUTH);

      tabbedPane.addTab("Records", recordPanel);
      tabbedPane.addTab("Fields", fieldPanel);
      tabbedPane.addTab("Settings", new JScrollPane(createSettingsPanel()));
      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(rangePanel, BorderLayout.NORTH);
      mainPanel.add(tabbedPane, BorderLayout.CENTER);

      getContentPane().add(mainPanel, BorderLayout.CENTER);
      setSize(1100, 700);
      // An empty template fills the controls with defaults before any template or form is loaded.
      showTemplate(new Template());
      // Forms arrive later on the loading task; when the first one is added to the empty combo box
      // it becomes the selection, and that runs updateFields through the listener.
      loadForms();
      loadTemplates(null);
   }

   /**
    * Builds the Settings tab: folder, file name and type, the shared file settings panel, and the
    * form-only options.
    */
   private JPanel createSettingsPanel() {
      JPanel filePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      filePanel.add(new JLabel("Folder"));
      filePanel.add(exportPathField);
      addButton(filePanel, "Browse...", e -> {
         JFileChooser fileChooser = new JFileChooser(exportPathField.getText());
         fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         // Only a confirmed choice replaces the folder; a cancelled dialog leaves the field as it
         // was.
         if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            exportPathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
         }
      });
      filePanel.add(new JLabel("File Name"));
      filePanel.add(fileNameField);
      filePanel.add(fileTypeComboBox);

      // formOptionsPanel is shown or hidden by the entity listener, so these options apply only
      // when forms are exported.
      formOptionsPanel.setLayout(new BoxLayout(formOptionsPanel, BoxLayout.Y_AXIS));
      formOptionsPanel.setBorder(BorderFactory.createTitledBorder("Forms"));
      for (JCheckBox checkBox : new JCheckBox[] { formAssociationCheckBox, appendFormDataCheckBox, childFormCheckBox,
         tableHeaderCheckBox, tableWithFormCheckBox, appendTableDataCheckBox, tableAssociationsCheckBox }) {
         formOptionsPanel.add(checkBox);
      }

      JPanel settingsPanel = new JPanel();
      settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
      for (JPanel panel : new JPanel[] { filePanel, fileSettingsPanel, formOptionsPanel }) {
         panel.setAlignmentX(Component.LEFT_ALIGNMENT);
         settingsPanel.add(panel);
      }
      // Kept at the top, at its preferred height.
      JPanel topPanel = new JPanel(new BorderLayout());
      topPanel.add(settingsPanel, BorderLayout.NORTH);
      return topPanel;
   }

   @Override
   protected String getDisplayString(Entity entity) {
      // Any entity not listed, including FORM, shows the forms label.
      switch (entity) {
         case TIME_RECORD:
            return TemplateConstants.ENTITY_TIME_RECORDS_DISPLAY_STRING;
         case ASSET_USAGE:
            return TemplateConstants.ENTITY_ASSET_USAGE_DISPLAY_STRING;
         case ASSET_ASSIGNMENT:
            return TemplateConstants.ENTITY_ASSET_ASSIGNMENT_DISPLAY_STRING;
         case DEVICE:
            return TemplateConstants.ENTITY_DEVICE_DISPLAY_STRING;
         case FORM:
         default:
            return TemplateConstants.ENTITY_FORMS_DISPLAY_STRING;
      }
   }

   /**
    * Employees show their full name, other named records their name, and anything else, such as
    * the "All" string, its String.valueOf text.
    */
   private static String getFilterName(Object value) {
      if (value instanceof Employee) {
         return ((Employee) value).getFullName();
      }
      return value instanceof WithName ? ((WithName) value).getName() : String.valueOf(value);
   }

   /**
    * The employees, locations, tasks and assets the rows can be narrowed to, each sorted by name.
    */
   private static ArrayList<ArrayList<WorkMaxDto>> loadFilterChoices() throws IOException {
      ArrayList<ArrayList<WorkMaxDto>> filterChoices = new ArrayList<ArrayList<WorkMaxDto>>();
      for (DataManager<?> dataManager : new DataManager<?>[] { EmployeeDataManager.getInstance(),
         LocationDataManager.getInstance(), TaskDataManager.getInstance(), AssetDataManager.getInstance() }) {
         ArrayList<WorkMaxDto> records = new ArrayList<WorkMaxDto>(dataManager.getAllData());
         records.sort(Comparator.comparing(ExportTemplateUi::getFilterName, String.CASE_INSENSITIVE_ORDER));
         filterChoices.add(records);
      }
      return filterChoices;
   }

   /**
    * Builds a new Filters each time from all four combo boxes, so a filter set back to "All" takes
    * effect on the next change.
    */
   private void applyFilters() {
      if (recordTableModel == null) {
         return;
      }
      Filters filters = new Filters();
      // The id sets are listed in the same order as the combo boxes, so index i links each combo
      // box to its set.
      List<HashSet<String>> idSets = List.of(filters.getEmployeeIds(), filters.getLocationIds(), filters.getTaskIds(),
         filters.getAssetIds());
      for (int i = 0; i < filterComboBoxes.size(); i++) {
         Object selectedItem = filterComboBoxes.get(i).getSelectedItem();
         // The "All" entry is a String and not a WorkMaxDto, so choosing it leaves that set empty.
         if (selectedItem instanceof WorkMaxDto) {
            idSets.get(i).add(((WorkMaxDto) selectedItem).getId());
         }
      }
      try {
         // The model narrows its rows itself; a read failure is shown to the user and the table
         // stays as it was.
         recordTableModel.applyFilters(filters);
      }
      catch (IOException e) {
         Utils.showExceptionDialog("Could not filter the records.", e);
      }
   }

   /**
    * The fields the entity offers; for forms a custom value, the submission id and the controls
    * of the chosen form.
    */
   private ArrayList<Field> getAvailableFields() {
      // Used only by the form case; every other entity returns a new list copied from its parser's
      // export fields, so changes to the returned list leave the parser's list as it is.
      ArrayList<Field> fieldList = new ArrayList<Field>();
      switch (getSelectedEntity()) {
         case TIME_RECORD:
            return new ArrayList<Field>(TimeRecordParser.getExportFieldList());
         case ASSET_USAGE:
            return new ArrayList<Field>(AssetUsageParser.getExportFieldList());
         case ASSET_ASSIGNMENT:
            return new ArrayList<Field>(AssetAssignmentParser.getExportFieldList());
         case DEVICE:
            return new ArrayList<Field>(DeviceParser.getExportFieldList());
         case FORM:
         default:
            // The form fields always begin with id "1" (the custom value) and id "2" (the
            // submission id), followed by the controls of the chosen form; with no form chosen
            // only these two are offered.
            fieldList.add(new Field(Entity.FORM, "1", "Custom", FieldType.CUSTOM));
            fieldList.add(new Field(Entity.FORM, "2", "Unique ID"));
            Form form = (Form) formComboBox.getSelectedItem();
            if (form != null) {
               fieldList.addAll(form.getFormFieldList());
            }
      }
      return fieldList;
   }

   /**
    * The records of the template's range, in the table model of its entity. Runs off the event
    * thread.
    */
   private WorkMaxDtoTableModel<?> createTableModel(Template template) throws IOException {
      // The range comes from the timestamps storeTemplate set, start of the from day through the
      // end of the through day in UTC.
      LocalDateTime from = template.getExportTemplate().getFromTimestamp().toLocalDateTime();
      LocalDateTime through = template.getExportTemplate().getThroughTimestamp().toLocalDateTime();
      ArrayList<Field> selectedFields = template.getTemplateFields().getSelectedFieldList();
      switch (template.getEntity()) {
         case TIME_RECORD:
            ArrayList<TimeRecord> timeRecords = TimeRecordDataManager.getInstance().getTimeRecordList(from, through);
            // Time records get their associated records before the model is built, and their model
            // takes the whole template rather than only the fields.
            WorkMaxDataManager.getInstance().loadTimeRecordAssociatedEntities(timeRecords, false, true);
            return new TimeRecordTableModel(timeRecords, template);
         case ASSET_USAGE:
            return new AssetUsageTableModel(AssetUsageDataManager.getInstance().getAssetUsageList(from, through), selectedFields);
         case ASSET_ASSIGNMENT:
            return new AssetAssignmentTableModel(AssetAssignmentDataManager.getInstance().getAssetAssignmentList(from, through), selectedFields);
         case DEVICE:
            // Devices ignore the date range: all of them are listed, sorted by name.
            ArrayList<Device> devices = new ArrayList<Device>(DeviceDataManager.getInstance().getAllData());
            devices.sort(Comparator.comparing(ExportTemplateUi::getFilterName, String.CASE_INSENSITIVE_ORDER));
            return new DeviceTableModel(devices, selectedFields);
         case FORM:
         default:
            // The form model starts empty and is filled through its own list, sorted by edited
            // time, oldest first.
            FormSubmissionTableModel formSubmissionTableModel = new FormSubmissionTableModel(template.getTemplateFields().getSelectedFieldList());
            ArrayList<FormSubmission> formSubmissions = FormSubmissionDataManager.getInstance().getList(template.getFormId(), from, through);
            formSubmissions.sort(Comparator.comparing(FormSubmission::getEditedTimestamp));
            formSubmissionTableModel.getWorkMaxDtoList().addAll(formSubmissions);
            return formSubmissionTableModel;
      }
   }

   @SuppressWarnings({ "unchecked", "rawtypes" })
   private Exporter<?> createExporter(Template template, ArrayList selectedRecords) {
      switch (template.getEntity()) {
         case TIME_RECORD:
            // The time record parser gets the template's range as a DateRange built from the same
            // two timestamps createTableModel used.
            return new WorkMaxDtoExporter<TimeRecord>(selectedRecords, new TimeRecordParser(null, new DateRange(
               template.getExportTemplate().getFromTimestamp().toLocalDateTime(),
               template.getExportTemplate().getThroughTimestamp().toLocalDateTime())), template);
         case ASSET_USAGE:
            return new WorkMaxDtoExporter<AssetUsage>(selectedRecords, new AssetUsageParser(null), template);
         case ASSET_ASSIGNMENT:
            return new WorkMaxDtoExporter<AssetAssignment>(selectedRecords, new AssetAssignmentParser(null), template);
         case DEVICE:
            return new WorkMaxDtoExporter<Device>(selectedRecords, new DeviceParser(null), template);
         case FORM:
         default:
            return new FormSubmissionExporter(selectedRecords, template);
      }
   }

   /**
    * Called when the form changes; passes the current choices so their order, formats and custom
    * values survive the change.
    */
   private void updateFields() {
      fieldTableModel.setFields(getAvailableFields(), fieldTableModel.getSelectedFields());
   }

   /**
    * offset is -1 for Move Up and 1 for Move Down; the selection follows the row, so repeated
    * clicks keep moving the same field.
    */
   private void moveField(int offset) {
      int row = fieldTable.getSelectedRow();
      if (fieldTableModel.move(row, offset)) {
         fieldTable.setRowSelectionInterval(row + offset, row + offset);
      }
   }

   /**
    * The forms are read off the event thread; on failure the error is shown and the combo box
    * stays empty, since forms is then still the empty list.
    */
   private void loadForms() {
      runLoadingTask(new LoadingTask() {

         private ArrayList<Form> forms = new ArrayList<Form>();
         private IOException error;

         @Override
         public String getLoadingMessage() {
            return "Loading Forms...";
         }

         @Override
         public void load() {
            try {
               forms.addAll(FormDataManager.getInstance().getAllActiveData());
               // Forms are listed by name regardless of case.
               forms.sort(Comparator.comparing(Form::getName, String.CASE_INSENSITIVE_ORDER));
            }
            catch (IOException e) {
               error = e;
            }
         }

         @Override
         public void loadCompleted() {
            if (error != null) {
               Utils.showExceptionDialog("Could not load the forms.", error);
            }
            for (Form form : forms) {
               formComboBox.addItem(form);
            }
         }
      });
   }

   /**
    * A template without a date range shows the first of last month through today.
    */
   @Override
   protected void showTemplate(Template template) {
      entityComboBox.setSelectedItem(template.getEntity() != null ? template.getEntity() : ENTITIES[0]);
      // Matches by id; a template with no form id, or one whose form has not been loaded yet,
      // leaves the combo box on its current form.
      for (int i = 0; i < formComboBox.getItemCount(); i++) {
         if (formComboBox.getItemAt(i).getId().equals(template.getFormId())) {
            formComboBox.setSelectedIndex(i);
         }
      }
      // Without a stored range, the from date is the first day of the previous month; on the 15th
      // of a month it shows the 1st of the month before.
      LocalDate today = LocalDate.now();
      fromField.setText(String.valueOf(template.getExportTemplate().getFromTimestamp() != null ?
         template.getExportTemplate().getFromTimestamp().toLocalDate() : today.minusMonths(1).withDayOfMonth(1)));
      throughField.setText(String.valueOf(template.getExportTemplate().getThroughTimestamp() != null ?
         template.getExportTemplate().getThroughTimestamp().toLocalDate() : today));

      // The file settings panel takes the settings object first, and the screen's own controls
      // then show the remaining settings from it.
      ExportSettings exportSettings = template.getExportSettings();
      fileSettingsPanel.setExportSettings(exportSettings);
      exportPathField.setText(exportSettings.getExportPath());
      fileNameField.setText(exportSettings.getFileName());
      fileTypeComboBox.setSelectedItem(exportSettings.getFileType());
      formAssociationCheckBox.setSelected(exportSettings.isIncludeFormAssociationAndTimestamp());
      appendFormDataCheckBox.setSelected(exportSettings.isAppendFormData());
      childFormCheckBox.setSelected(exportSettings.isIncludeChildForm());
      tableHeaderCheckBox.setSelected(exportSettings.isIncludeTableHeader());
      tableWithFormCheckBox.setSelected(exportSettings.isIncludeTableDataWithForm());
      appendTableDataCheckBox.setSelected(exportSettings.isAppendTableData());
      tableAssociationsCheckBox.setSelected(exportSettings.isAppendFormAssociationsToTableData());

      // Chosen fields no longer offered by the entity or form are dropped here, so saving
      // afterwards removes them from the template.
      fieldTableModel.setFields(getAvailableFields(), template.getTemplateFields().getSelectedFieldList());
      // Records loaded for the previous template are cleared, so Export needs a new Load with this
      // template's range.
      recordTableModel = null;
      recordTable.setModel(new DefaultTableModel());
   }

   /**
    * False, after telling the user, when a date cannot be read.
    */
   @Override
   protected boolean storeTemplate(Template template) {
      LocalDate from;
      LocalDate through;
      try {
         // Both dates must parse before anything is written, so a bad through date leaves the
         // template unchanged.
         from = LocalDate.parse(fromField.getText().trim());
         through = LocalDate.parse(throughField.getText().trim());
      }
      catch (DateTimeParseException e) {
         JOptionPane.showMessageDialog(this, "Please enter the dates as yyyy-mm-dd, e.g. 2026-11-30.");
         return false;
      }
      template.setEntity(getSelectedEntity());
      Form form = (Form) formComboBox.getSelectedItem();
      // Only form templates keep a form id; every other entity stores null.
      template.setFormId(getSelectedEntity() == Entity.FORM && form != null ? form.getId() : null);
      // The range is stored as whole days in UTC: entering the same day twice covers from its
      // midnight through 23:59:59.999999999.
      template.getExportTemplate().setFromTimestamp(from.atStartOfDay(ZoneOffset.UTC));
      template.getExportTemplate().setThroughTimestamp(through.atTime(LocalTime.MAX).atZone(ZoneOffset.UTC));

      // The file settings panel supplies the settings object, and the controls of this screen are
      // written on top of it before it goes back into the template.
      ExportSettings exportSettings = fileSettingsPanel.getExportSettings();
      exportSettings.setExportPath(exportPathField.getText().trim());
      exportSettings.setFileName(fileNameField.getText().trim());
      exportSettings.setFileType((FileType) fileTypeComboBox.getSelectedItem());
      exportSettings.setIncludeFormAssociationAndTimestamp(formAssociationCheckBox.isSelected());
      exportSettings.setAppendFormData(appendFormDataCheckBox.isSelected());
      exportSettings.setIncludeChildForm(childFormCheckBox.isSelected());
      exportSettings.setIncludeTableHeader(tableHeaderCheckBox.isSelected());
      exportSettings.setIncludeTableDataWithForm(tableWithFormCheckBox.isSelected());
      exportSettings.setAppendTableData(appendTableDataCheckBox.isSelected());
      exportSettings.setAppendFormAssociationsToTableData(tableAssociationsCheckBox.isSelected());
      template.setExportSettings(exportSettings);
      // The selected fields are the Field objects of the table itself, in the table's row order,
      // which is the order they are exported in.
      template.getTemplateFields().setSelectedFieldList(fieldTableModel.getSelectedFields());
      return true;
   }

   private void loadRecords() {
      // The screen is read into a new template, so loading never changes the selected template in
      // the list.
      final Template template = new Template();
      if (!storeTemplate(template)) {
         return;
      }
      // A form export needs a form, since createTableModel reads submissions by form id.
      if (template.getEntity() == Entity.FORM && template.getFormId() == null) {
         JOptionPane.showMessageDialog(this, "Please choose a form.");
         return;
      }
      runLoadingTask(new LoadingTask() {

         private WorkMaxDtoTableModel<?> tableModel;
         private ArrayList<ArrayList<WorkMaxDto>> filterChoices;
         private IOException error;

         @Override
         public String getLoadingMessage() {
            return "Loading Records...";
         }

         @Override
         public void load() {
            try {
               // Both the records and the filter choices must load; a failure in either leaves the
               // table and filters untouched.
               tableModel = createTableModel(template);
               filterChoices = loadFilterChoices();
            }
            catch (IOException e) {
               error = e;
            }
         }

         @Override
         public void loadCompleted() {
            if (error != null) {
               Utils.showExceptionDialog("Could not load the records.", error);
            }
            else {
               // The model is cleared while the combo boxes are refilled, because removing and
               // adding items fires their listeners and applyFilters then returns at once instead
               // of filtering a model that is about to be replaced.
               recordTableModel = null;
               for (int i = 0; i < filterComboBoxes.size(); i++) {
                  filterComboBoxes.get(i).removeAllItems();
                  filterComboBoxes.get(i).addItem("All");
                  for (WorkMaxDto record : filterChoices.get(i)) {
                     filterComboBoxes.get(i).addItem(record);
                  }
               }
               recordTableModel = tableModel;
               recordTable.setModel(tableModel);
               // A new model resets the column widths, so the check column is narrowed again each
               // time.
               recordTable.getColumnModel().getColumn(0).setMaxWidth(30);
            }
         }
      });
   }

   /**
    * Opens a read-only view of a form submission; it does nothing for other entities or with no
    * row selected.
    */
   private void viewSelectedRecord() {
      int row = recordTable.getSelectedRow();
      if (row < 0 || !(recordTableModel instanceof FormSubmissionTableModel)) {
         return;
      }
      // No sorter is set on the record table here, so the selected view row is used directly as
      // the index into the model's list.
      FormSubmission formSubmission = (FormSubmission) recordTableModel.getWorkMaxDtoList().get(row);
      Form form = formSubmission.getForm();
      // A submission without a form shows with no fields and the title "Form".
      final FormPanel formPanel = new FormPanel(formSubmission, form != null ? form.getFormFieldList() : new ArrayList<Field>());
      JInternalFrame frame = new JInternalFrame((form != null ? form.getName() : "Form") + " - "
         + (formSubmission.getDescription() != null ? formSubmission.getDescription() : ""), true, true, true, true);
      // The form panel is destroyed when its frame closes, not when it is hidden.
      frame.addInternalFrameListener(new InternalFrameAdapter() {
         @Override
         public void internalFrameClosed(InternalFrameEvent e) {
            formPanel.destroy();
         }
      });
      JScrollPane scrollPane = new JScrollPane(formPanel);
      scrollPane.getVerticalScrollBar().setUnitIncrement(16);
      frame.getContentPane().add(scrollPane);
      frame.setSize(620, 650);
      frame.setLocation(getX() + 40, getY() + 40);
      // The frame is placed 40 pixels down and right of this screen on the same desktop.
      getDesktopPane().add(frame);
      frame.setVisible(true);
      try {
         frame.setSelected(true);
      }
      catch (PropertyVetoException e) {
         e.printStackTrace();
      }
   }

   /**
    * Exports the selected records with the chosen template as the screen shows it; a form export
    * saves the template too, the other exports leave that to Save.
    */
   private void export() {
      // Exports use the template selected in the list, overwritten with what the screen shows, so
      // unsaved changes are exported too.
      final Template template = templateList.getSelectedValue();
      if (template == null) {
         JOptionPane.showMessageDialog(this, "Please create or select an export template first.");
         return;
      }
      // The selection is taken before storeTemplate, so a date error stops the export only after
      // records were found.
      final ArrayList<?> selectedRecords = recordTableModel != null ? recordTableModel.getSelectedWorkMaxDtoList() : new ArrayList<Object>();
      if (selectedRecords.isEmpty()) {
         JOptionPane.showMessageDialog(this, "Please load and select the records to export.");
         return;
      }
      // A date that cannot be read stops the export; the message has already been shown.
      if (!storeTemplate(template)) {
         return;
      }
      runLoadingTask(new LoadingTask() {

         private IOException error;

         @Override
         public String getLoadingMessage() {
            return "Exporting...";
         }

         @Override
         public void load() {
            try {
               // The template folder is created first if it is missing.
               Files.createDirectories(Paths.get(TemplateManager.DEFAULT_EXPORT_TEMPLATE_PATH));
               // The exporter writes off the event thread; any IOException is kept and shown once
               // loading completes.
               createExporter(template, selectedRecords).export();
            }
            catch (IOException e) {
               error = e;
            }
         }

         @Override
         public void loadCompleted() {
            if (error != null) {
               Utils.showExceptionDialog("Could not export the records.", error);
            }
            else {
               // The folder is shown resolved and normalized, so a relative "out/../exports"
               // appears as the full path ending in "exports".
               JOptionPane.showMessageDialog(ExportTemplateUi.this, selectedRecords.size() + " records are exported to "
                  + Paths.get(template.getExportSettings().getExportPath()).toAbsolutePath().normalize() + ".");
            }
         }
      });
   }

   /**
    * The fields offered, the chosen ones first in their column order, each with its format (a
    * custom field's value).
    */
   private static class FieldTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;
      private static final String[] COLUMNS = { TemplateConstants.CHECK_MARK, "Field", "Format" };
      private final ArrayList<Field> fieldList = new ArrayList<Field>();
      private final ArrayList<Boolean> selectedList = new ArrayList<Boolean>();

      /**
       * The chosen fields keep their properties and take the names offered now; a chosen field no
       * longer offered is dropped.
       */
      void setFields(ArrayList<Field> availableFields, ArrayList<Field> selectedFields) {
         fieldList.clear();
         selectedList.clear();
         for (Field selectedField : selectedFields) {
            for (Field field : availableFields) {
               // A chosen field is kept only if an offered field has its id; it takes the offered
               // name but keeps its own properties such as its format.
               if (field.getId().equals(selectedField.getId())) {
                  selectedField.setName(field.getName());
                  fieldList.add(selectedField);
                  selectedList.add(true);
               }
            }
         }
         // containsId now sees the chosen fields, so each offered field already chosen is skipped.
         for (Field field : availableFields) {
            if (!containsId(field.getId())) {
               // Unchosen fields are new Field objects built from the offered one, so a format
               // typed into the table changes that new object and not the offered field.
               Field copy = new Field(field.getEntity(), field.getId(), field.getName(), field.getFieldType());
               fieldList.add(copy);
               selectedList.add(false);
            }
         }
         fireTableDataChanged();
      }

      private boolean containsId(String id) {
         for (Field field : fieldList) {
            if (field.getId().equals(id)) {
               return true;
            }
         }
         return false;
      }

      /**
       * Returns the checked fields in row order, which is the export order.
       */
      ArrayList<Field> getSelectedFields() {
         ArrayList<Field> selectedFields = new ArrayList<Field>();
         for (int i = 0; i < fieldList.size(); i++) {
            if (selectedList.get(i)) {
               selectedFields.add(fieldList.get(i));
            }
         }
         return selectedFields;
      }

      /**
       * Moves both lists together so a row keeps its check mark. Row 2 with offset -1 gives newRow
       * 1: the field is removed from 2 and inserted at 1. A row of -1 (nothing selected) or a move
       * past either end returns false and leaves both lists as they were.
       */
      boolean move(int row, int offset) {
         int newRow = row + offset;
         if (row < 0 || newRow < 0 || newRow >= fieldList.size()) {
            return false;
         }
         fieldList.add(newRow, fieldList.remove(row));
         selectedList.add(newRow, selectedList.remove(row));
         fireTableDataChanged();
         return true;
      }

      @Override
      public int getRowCount() {
         return fieldList.size();
      }

      @Override
      public int getColumnCount() {
         return COLUMNS.length;
      }

      @Override
      public String getColumnName(int column) {
         return COLUMNS[column];
      }

      @Override
      public Class<?> getColumnClass(int column) {
         // Boolean for the first column gives it a check box editor and renderer.
         return column == 0 ? Boolean.class : String.class;
      }

      @Override
      public boolean isCellEditable(int row, int column) {
         // The check mark and the format can be edited; the field name cannot.
         return column != 1;
      }

      @Override
      public Object getValueAt(int row, int column) {
         Field field = fieldList.get(row);
         switch (column) {
            case 0:
               return selectedList.get(row);
            case 1:
               return field.getName();
            default:
               // The third column shows the custom value for the custom field and the date format
               // for any other field.
               return field.getFieldType() == FieldType.CUSTOM ? field.getProperties().getCustomValue() : field.getProperties().getFieldFormat();
         }
      }

      @Override
      public void setValueAt(Object value, int row, int column) {
         Field field = fieldList.get(row);
         if (column == 0) {
            // Check marks change only selectedList; the field itself is untouched until
            // getSelectedFields reads it.
            selectedList.set(row, (Boolean) value);
         }
         else if (field.getFieldType() == FieldType.CUSTOM) {
            field.getProperties().setCustomValue((String) value);
         }
         else {
            field.getProperties().setFieldFormat((String) value);
         }
      }
   }
}
