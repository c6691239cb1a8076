package com.galleto.interfaces.file.gui;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.TemplateManager;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.timesuite.icons.IconResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

/**
 * The import screen: the saved import templates, the entity to import, and the settings, field
 * mapping and file of the chosen template.
 */
public class ImportTemplateUi extends JInternalFrame {

   private static final long serialVersionUID = 1L;
   private static final Entity[] ENTITIES = { Entity.EMPLOYEE, Entity.ASSET, Entity.LOCATION,
      Entity.TASK, Entity.LOCATION_TASK_RESTRICTIONS };

   private final DefaultListModel<Template> templateListModel = new DefaultListModel<Template>();
   private final JList<Template> templateList = new JList<Template>(templateListModel);
   private final JComboBox<Entity> entityComboBox = new JComboBox<Entity>(ENTITIES);
   private final ImportSettingsPanel importSettingsPanel = new ImportSettingsPanel();
   private final FieldsPanel fieldsPanel = new FieldsPanel();
   private final ImportPanel importPanel = new ImportPanel();
   private final LoadingTaskManager loadingTaskManager = new LoadingTaskManager();

   public ImportTemplateUi() {
      super("Import", true, true, true, true);
      setFrameIcon(new ImageIcon(IconResources.WORK_MAX_ICON_16.getImage()));
      importPanel.setImportSettingsPanel(importSettingsPanel);
      importPanel.setFieldsPanel(fieldsPanel);
      importPanel.setImportTemplateUi(this);

      entityComboBox.setRenderer(new DefaultListCellRenderer() {
         private static final long serialVersionUID = 1L;

         @Override
         public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
            return super.getListCellRendererComponent(list, getDisplayString((Entity) value), index,
               isSelected, cellHasFocus);
         }
      });
      entityComboBox.addActionListener(e -> {
         fieldsPanel.setEntity(getSelectedEntity());
         // Reapplying the panel's own file clears rows loaded for the previous entity.
         importPanel.setImportTemplate(importPanel.getImportTemplate());
      });
      fieldsPanel.setEntity(getSelectedEntity());

      templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      templateList.addListSelectionListener(e -> {
         if (!e.getValueIsAdjusting() && templateList.getSelectedValue() != null) {
            showTemplate(templateList.getSelectedValue());
         }
      });

      JPanel templateButtonPanel = new JPanel(new GridLayout(2, 2, 5, 5));
      addButton(templateButtonPanel, "New", e -> newTemplate());
      addButton(templateButtonPanel, "Save", e -> saveTemplate());
      addButton(templateButtonPanel, "Rename", e -> renameTemplate());
      addButton(templateButtonPanel, "Delete", e -> deleteTemplate());
      JPanel templatePanel = new JPanel(new BorderLayout(0, 5));
      templatePanel.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createEmptyBorder(5, 5, 5, 0), BorderFactory.createTitledBorder("Import Templates")));
      templatePanel.add(new JScrollPane(templateList), BorderLayout.CENTER);
      templatePanel.add(templateButtonPanel, BorderLayout.SOUTH);
      templatePanel.setPreferredSize(new java.awt.Dimension(220, 0));

      JPanel entityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      entityPanel.add(new JLabel("Import"));
      entityPanel.add(entityComboBox);
      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.addTab("Settings", importSettingsPanel);
      tabbedPane.addTab("Import Items", fieldsPanel);
      tabbedPane.addTab("File Data", importPanel);
      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(entityPanel, BorderLayout.NORTH);
      mainPanel.add(tabbedPane, BorderLayout.CENTER);

      getContentPane().add(templatePanel, BorderLayout.WEST);
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      setSize(1180, 720);
      loadTemplates(null);
   }

   private static String getDisplayString(Entity entity) {
      switch (entity) {
         case EMPLOYEE:
            return TemplateConstants.ENTITY_EMPLOYEE_DISPLAY_STRING;
         case ASSET:
            return TemplateConstants.ENTITY_ASSET_DISPLAY_STRING;
         case LOCATION:
            return TemplateConstants.ENTITY_LOCATION_DISPLAY_STRING;
         case TASK:
            return TemplateConstants.ENTITY_TASK_DISPLAY_STRING;
         default:
            return TemplateConstants.ENTITY_LOCATION_TASK_RESTRICTIONS_DISPLAY_STRING;
      }
   }

   private void addButton(JPanel panel, String text, java.awt.event.ActionListener listener) {
      JButton button = new JButton(text);
      button.addActionListener(listener);
      panel.add(button);
   }

   public Entity getSelectedEntity() {
      return (Entity) entityComboBox.getSelectedItem();
   }

   public void runLoadingTask(LoadingTask loadingTask) {
      loadingTaskManager.addLoadingTask(loadingTask);
      getContentPane().add(loadingTaskManager.runTasks(), BorderLayout.SOUTH);
      getContentPane().revalidate();
   }

   /**
    * Changing the entity or template while rows load would mix them up, so both wait for the load.
    */
   public void setLoadEnabled(boolean enabled) {
      entityComboBox.setEnabled(enabled);
      templateList.setEnabled(enabled);
   }

   /**
    * Reads the templates from the import template folder and selects the one named, if any.
    */
   private void loadTemplates(final String selectedName) {
      runLoadingTask(new LoadingTask() {

         private ArrayList<Template> templates;

         @Override
         public String getLoadingMessage() {
            return "Loading Import Templates...";
         }

         @Override
         public void load() {
            templates = TemplateManager.getImportTemplateList(true);
         }

         @Override
         public void loadCompleted() {
            templateListModel.clear();
            for (Template template : templates) {
               templateListModel.addElement(template);
               if (template.getDefinitionName().equals(selectedName)) {
                  templateList.setSelectedValue(template, true);
               }
            }
         }
      });
   }

   private void showTemplate(Template template) {
      entityComboBox.setSelectedItem(template.getEntity());
      importSettingsPanel.setExportSettings(template.getExportSettings());
      fieldsPanel.setTemplateFields(template.getTemplateFields());
      importPanel.setImportTemplate(template.getImportTemplate());
   }

   private void storeTemplate(Template template) throws IOException {
      template.setEntity(getSelectedEntity());
      template.setExportSettings(importSettingsPanel.getExportSettings());
      template.setTemplateFields(fieldsPanel.getTemplateFields());
      template.setImportTemplate(importPanel.getImportTemplate());
      Files.createDirectories(Paths.get(TemplateManager.DEFAULT_IMPORT_TEMPLATE_PATH));
      TemplateManager.saveExportDefinition(template);
   }

   /**
    * Asks for a template name that no saved template has; null when the user cancels.
    */
   private String askTemplateName(String initialName) {
      String name = (String) JOptionPane.showInputDialog(this, "Template Name:", "Import Template",
         JOptionPane.PLAIN_MESSAGE, null, null, initialName);
      if (name == null || name.trim().isEmpty()) {
         return null;
      }
      name = name.trim();
      if (Files.exists(Paths.get(TemplateManager.DEFAULT_IMPORT_TEMPLATE_PATH + name + TemplateConstants.JSON_FILE_EXTENSION))) {
         JOptionPane.showMessageDialog(this, "A template named " + name + " already exists.");
         return null;
      }
      return name;
   }

   private void newTemplate() {
      String name = askTemplateName("");
      if (name != null) {
         Template template = new Template();
         template.setId(UUID.randomUUID().toString());
         template.setDefinitionName(name);
         template.setDefinitionType(TemplateConstants.DEFINITION_IMPORT_TYPE);
         try {
            storeTemplate(template);
            loadTemplates(name);
         }
         catch (IOException e) {
            Utils.showExceptionDialog("Could not save the template " + name + ".", e);
         }
      }
   }

   private void saveTemplate() {
      Template template = templateList.getSelectedValue();
      if (template == null) {
         newTemplate();
         return;
      }
      try {
         storeTemplate(template);
         JOptionPane.showMessageDialog(this, "Template " + template.getDefinitionName() + " is saved.");
      }
      catch (IOException e) {
         Utils.showExceptionDialog("Could not save the template " + template.getDefinitionName() + ".", e);
      }
   }

   private void renameTemplate() {
      Template template = templateList.getSelectedValue();
      if (template == null) {
         JOptionPane.showMessageDialog(this, "Please select a template to rename.");
         return;
      }
      String name = askTemplateName(template.getDefinitionName());
      if (name != null) {
         try {
            TemplateManager.renameTemplate(template, name);
         }
         catch (IOException e) {
            Utils.showExceptionDialog("Could not rename the template " + template.getDefinitionName() + ".", e);
         }
         loadTemplates(name);
      }
   }

   private void deleteTemplate() {
      Template template = templateList.getSelectedValue();
      if (template == null) {
         JOptionPane.showMessageDialog(this, "Please select a template to delete.");
         return;
      }
      int option = JOptionPane.showConfirmDialog(this,
         "Are you sure you want to delete the template " + template.getDefinitionName() + "?");
      if (option == JOptionPane.OK_OPTION) {
         try {
            TemplateManager.deleteTemplate(template);
         }
         catch (IOException e) {
            Utils.showExceptionDialog("Could not delete the template " + template.getDefinitionName() + ".", e);
         }
         loadTemplates(null);
      }
   }
}
