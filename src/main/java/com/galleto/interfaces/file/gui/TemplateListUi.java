/*
 * Base class for a template screen backed by TemplateManager. A LoadingTask fills the list: it
 * reads the templates on the loading thread and refills the list model on the event dispatch
 * thread. Choosing a list entry calls the subclass's showTemplate. New and Save call storeTemplate
 * to copy the screen into a Template and write it through TemplateManager; New then reloads the
 * list with the new name selected. Rename and Delete act on the selected template and reload the
 * list afterwards, and new names are checked against the files in the folder of definitionType.
 */
package com.galleto.interfaces.file.gui;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.TemplateManager;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.timesuite.icons.IconResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A screen with the saved templates of one definition type on its left, their New, Save, Rename
 * and Delete buttons, and the entity its template is for; the screen shows a template and puts
 * what it shows into one.
 */
public abstract class TemplateListUi extends JInternalFrame {

   private static final long serialVersionUID = 1L;

   /**
    * Picks the template folder and, in loadTemplates, whether export or import templates are
    * listed.
    */
   private final int definitionType;
   private final DefaultListModel<Template> templateListModel = new DefaultListModel<Template>();
   protected final JList<Template> templateList = new JList<Template>(templateListModel);
   protected final JComboBox<Entity> entityComboBox;
   /**
    * One queue for this screen, so its loads run one after another.
    */
   private final LoadingTaskManager loadingTaskManager = new LoadingTaskManager();

   protected TemplateListUi(String title, int definitionType, Entity[] entities) {
      // Resizable, closable, maximizable and iconifiable.
      super(title, true, true, true, true);
      this.definitionType = definitionType;
      setFrameIcon(new ImageIcon(IconResources.WORK_MAX_ICON_16.getImage()));

      entityComboBox = new JComboBox<Entity>(entities);
      entityComboBox.setRenderer(new DefaultListCellRenderer() {
         private static final long serialVersionUID = 1L;

         @Override
         public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
            // The subclass decides the text shown for each entity.
            return super.getListCellRendererComponent(list, getDisplayString((Entity) value), index,
               isSelected, cellHasFocus);
         }
      });

      templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      templateList.addListSelectionListener(e -> {
         // Skips events while the selection is still changing, and those with no selection, such
         // as when loadTemplates clears the list.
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
         BorderFactory.createEmptyBorder(5, 5, 5, 0), BorderFactory.createTitledBorder(title + " Templates")));
      templatePanel.add(new JScrollPane(templateList), BorderLayout.CENTER);
      templatePanel.add(templateButtonPanel, BorderLayout.SOUTH);
      // The width of 220 is kept; the height of 0 does not matter, because BorderLayout gives the
      // west area the full height.
      templatePanel.setPreferredSize(new Dimension(220, 0));
      getContentPane().add(templatePanel, BorderLayout.WEST);
   }

   protected abstract String getDisplayString(Entity entity);

   protected abstract void showTemplate(Template template);

   /**
    * Puts what the screen shows into the template; false, after telling the user, when it cannot.
    */
   protected abstract boolean storeTemplate(Template template);

   protected void addButton(JPanel panel, String text, java.awt.event.ActionListener listener) {
      JButton button = new JButton(text);
      button.addActionListener(listener);
      panel.add(button);
   }

   public Entity getSelectedEntity() {
      return (Entity) entityComboBox.getSelectedItem();
   }

   public void runLoadingTask(LoadingTask loadingTask) {
      loadingTaskManager.addLoadingTask(loadingTask);
      // The progress panel is placed in the south area on every call; adding it again only moves
      // it there, and revalidate lays it out.
      getContentPane().add(loadingTaskManager.runTasks(), BorderLayout.SOUTH);
      getContentPane().revalidate();
   }

   /**
    * Reads the templates from the folder of the definition type and selects the one named, if any.
    */
   protected void loadTemplates(final String selectedName) {
      runLoadingTask(new LoadingTask() {

         private ArrayList<Template> templates;

         @Override
         public String getLoadingMessage() {
            return "Loading " + getTitle() + " Templates...";
         }

         @Override
         public void load() {
            // Runs on the loading thread and only fills the field, which loadCompleted then reads
            // on the event dispatch thread.
            templates = definitionType == TemplateConstants.DEFINITION_EXPORT_TYPE
               ? TemplateManager.getExportTemplateList(true) : TemplateManager.getImportTemplateList(true);
         }

         @Override
         public void loadCompleted() {
            // Clearing fires a selection change with no value, which the selection listener skips.
            templateListModel.clear();
            for (Template template : templates) {
               templateListModel.addElement(template);
               // Null never equals a name, so loadTemplates(null) selects nothing; when the name
               // matches, selecting the template shows it through the selection listener.
               if (template.getDefinitionName().equals(selectedName)) {
                  templateList.setSelectedValue(template, true);
               }
            }
         }
      });
   }

   /**
    * Asks for a template name that no saved template has; null when the user cancels.
    */
   private String askTemplateName(String initialName) {
      String name = (String) JOptionPane.showInputDialog(this, "Template Name:", getTitle() + " Template",
         JOptionPane.PLAIN_MESSAGE, null, null, initialName);
      // Cancel gives null, and a blank name counts as a cancel.
      if (name == null || name.trim().isEmpty()) {
         return null;
      }
      name = name.trim();
      // A name is taken when its file exists; the path is the template folder path, then the name,
      // then the JSON extension. Renaming a template to its current name is therefore refused as
      // well.
      if (Files.exists(Paths.get(TemplateManager.getTemplatePath(definitionType) + name + TemplateConstants.JSON_FILE_EXTENSION))) {
         JOptionPane.showMessageDialog(this, "A template named " + name + " already exists.");
         return null;
      }
      return name;
   }

   private void save(Template template) throws IOException {
      // Creates the folder on the first save; nothing happens when it already exists.
      Files.createDirectories(Paths.get(TemplateManager.getTemplatePath(definitionType)));
      TemplateManager.saveDefinition(template);
   }

   private void newTemplate() {
      Template template = new Template();
      // The screen is copied first, so a screen that cannot store its values stops before the name
      // is asked.
      if (!storeTemplate(template)) {
         return;
      }
      String name = askTemplateName("");
      if (name != null) {
         // A random UUID gives each new template an id that is independent of its name.
         template.setId(UUID.randomUUID().toString());
         template.setDefinitionName(name);
         template.setDefinitionType(definitionType);
         try {
            save(template);
            // Reloading selects the new template by name.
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
         // With nothing selected, Save behaves as New.
         newTemplate();
         return;
      }
      // Stores into the selected object itself, so the list entry holds the new values even if
      // writing fails.
      if (!storeTemplate(template)) {
         return;
      }
      try {
         save(template);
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
         // Reloads even after a failed rename, so the list is read again whatever the outcome.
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
      // For Yes the dialog returns YES_OPTION, whose value equals OK_OPTION, so only Yes deletes.
      if (option == JOptionPane.OK_OPTION) {
         try {
            TemplateManager.deleteTemplate(template);
         }
         catch (IOException e) {
            Utils.showExceptionDialog("Could not delete the template " + template.getDefinitionName() + ".", e);
         }
         // Reloads with nothing selected, also after a failed delete.
         loadTemplates(null);
      }
   }
}
