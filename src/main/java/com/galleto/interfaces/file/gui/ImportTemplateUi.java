/*
 * Builds the import screen on TemplateListUi from three tabbed panels, with the entity combo box
 * above them. showTemplate pushes a template into the entity combo box and the panels, and
 * storeTemplate pulls the values back out. ImportPanel gets references to the other two panels and
 * to this screen. Changing the entity reloads the field list and resets the loaded file data.
 */
package com.galleto.interfaces.file.gui;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.Template;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The import screen: the saved import templates, the entity to import, and the settings, field
 * mapping and file of the chosen template.
 */
public class ImportTemplateUi extends TemplateListUi {

   private static final long serialVersionUID = 1L;
   /**
    * The entities offered, in combo box order; the first one is selected at start.
    */
   private static final Entity[] ENTITIES = { Entity.EMPLOYEE, Entity.ASSET, Entity.LOCATION,
      Entity.TASK, Entity.LOCATION_TASK_RESTRICTIONS };

   private final ImportSettingsPanel importSettingsPanel = new ImportSettingsPanel();
   private final FieldsPanel fieldsPanel = new FieldsPanel();
   private final ImportPanel importPanel = new ImportPanel();

   public ImportTemplateUi() {
      super("Import", TemplateConstants.DEFINITION_IMPORT_TYPE, ENTITIES);
      importPanel.setImportSettingsPanel(importSettingsPanel);
      importPanel.setFieldsPanel(fieldsPanel);
      // Must run before the entity listener or showTemplate can reach importPanel.
      importPanel.setImportTemplateUi(this);

      entityComboBox.addActionListener(e -> {
         fieldsPanel.setEntity(getSelectedEntity());
         // Reapplying the panel's own file clears rows loaded for the previous entity.
         importPanel.setImportTemplate(importPanel.getImportTemplate());
      });
      // The listener does not run for the initial selection, so the fields of the first entity are
      // loaded here.
      fieldsPanel.setEntity(getSelectedEntity());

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

      getContentPane().add(mainPanel, BorderLayout.CENTER);
      setSize(1180, 720);
      // Null selects no template once the list is loaded.
      loadTemplates(null);
   }

   @Override
   protected String getDisplayString(Entity entity) {
      switch (entity) {
         case EMPLOYEE:
            return TemplateConstants.ENTITY_EMPLOYEE_DISPLAY_STRING;
         case ASSET:
            return TemplateConstants.ENTITY_ASSET_DISPLAY_STRING;
         case LOCATION:
            return TemplateConstants.ENTITY_LOCATION_DISPLAY_STRING;
         case TASK:
            return TemplateConstants.ENTITY_TASK_DISPLAY_STRING;
         // Covers LOCATION_TASK_RESTRICTIONS and any entity not listed above.
         default:
            return TemplateConstants.ENTITY_LOCATION_TASK_RESTRICTIONS_DISPLAY_STRING;
      }
   }

   /**
    * Changing the entity or template while rows load would mix them up, so both wait for the load.
    */
   public void setLoadEnabled(boolean enabled) {
      entityComboBox.setEnabled(enabled);
      templateList.setEnabled(enabled);
   }

   @Override
   protected void showTemplate(Template template) {
      // The entity goes first: when it changes, its listener empties the mapping and resets the
      // file data, so the template's own fields and file must be applied after it.
      entityComboBox.setSelectedItem(template.getEntity());
      importSettingsPanel.setExportSettings(template.getExportSettings());
      fieldsPanel.setTemplateFields(template.getTemplateFields());
      importPanel.setImportTemplate(template.getImportTemplate());
   }

   @Override
   protected boolean storeTemplate(Template template) {
      template.setEntity(getSelectedEntity());
      template.setExportSettings(importSettingsPanel.getExportSettings());
      template.setTemplateFields(fieldsPanel.getTemplateFields());
      template.setImportTemplate(importPanel.getImportTemplate());
      // Always succeeds, since every panel yields a value.
      return true;
   }
}
