/*
 * Lets the user build an ordered column-to-field mapping out of one entity's import fields.
 * setEntity loads those fields into importFieldList and empties the right list.
 * updateAvailableFields then rebuilds the left list from importFieldList, leaving out any field
 * whose id is already on the right, unless it is the ignored field. Add and Remove edit the right
 * list model and then rebuild the left one, while the move buttons only reorder the right list.
 * getTemplateFields and setTemplateFields copy the right list out of and into a TemplateFields.
 */
package com.galleto.interfaces.file.gui;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.dto.TemplateFields;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Maps the columns of the file to the entity's import fields: "Import Items" holds one field per
 * column, in column order. The ignored field can be used for any number of columns, every other
 * field once.
 */
public class FieldsPanel extends javax.swing.JPanel {

   private static final long serialVersionUID = 1L;
   /**
    * Every import field of the current entity, in the order loaded; the left list is always
    * rebuilt from it, so the left list is empty after a failed load.
    */
   private ArrayList<Field> importFieldList = new ArrayList<Field>();
   private final DefaultListModel<Field> availableListModel = new DefaultListModel<Field>();
   /**
    * The order of this model is the column order of the file.
    */
   private final DefaultListModel<Field> selectedListModel = new DefaultListModel<Field>();
   private final JList<Field> availableList = new JList<Field>(availableListModel);
   private final JList<Field> selectedList = new JList<Field>(selectedListModel);

   public FieldsPanel() {
      setBackground(java.awt.Color.WHITE);
      setLayout(new GridLayout(1, 3, 10, 0));
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      // Only the display text changes; the list still holds Field objects.
      selectedList.setCellRenderer(new DefaultListCellRenderer() {
         private static final long serialVersionUID = 1L;

         @Override
         public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
            // The one-based column number comes from the row index, so the third entry shows as
            // "Column 3: " followed by the field's text, and the numbers follow each move.
            return super.getListCellRendererComponent(list, "Column " + (index + 1) + ": " + value,
               index, isSelected, cellHasFocus);
         }
      });

      JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 0, 5));
      buttonPanel.setOpaque(false);
      addButton(buttonPanel, "Add >", e -> addSelectedFields());
      addButton(buttonPanel, "< Remove", e -> removeSelectedFields());
      addButton(buttonPanel, "Move Up", e -> moveSelectedField(-1));
      addButton(buttonPanel, "Move Down", e -> moveSelectedField(1));
      // GridBagLayout with default constraints keeps the button grid at its preferred size in the
      // middle of the column.
      JPanel buttonColumn = new JPanel(new GridBagLayout());
      buttonColumn.setOpaque(false);
      buttonColumn.add(buttonPanel);

      add(createListPanel("Available Fields", availableList));
      add(buttonColumn);
      add(createListPanel("Import Items", selectedList));
   }

   private void addButton(JPanel panel, String text, java.awt.event.ActionListener listener) {
      JButton button = new JButton(text);
      button.addActionListener(listener);
      panel.add(button);
   }

   private JPanel createListPanel(String title, JList<Field> list) {
      JPanel panel = new JPanel(new BorderLayout());
      panel.setOpaque(false);
      panel.setBorder(BorderFactory.createTitledBorder(title));
      panel.add(new JScrollPane(list), BorderLayout.CENTER);
      return panel;
   }

   /**
    * Offers the import fields of the entity and empties the mapping.
    */
   public void setEntity(Entity entity) {
      try {
         importFieldList = Template.getImportFieldList(entity);
      }
      catch (IOException e) {
         // An empty list leaves both lists empty instead of keeping the previous entity's fields.
         importFieldList = new ArrayList<Field>();
         Utils.showExceptionDialog("Could not load the import fields.", e);
      }
      // Passing an empty TemplateFields clears the mapping and rebuilds the left list.
      setTemplateFields(new TemplateFields());
   }

   public TemplateFields getTemplateFields() {
      TemplateFields templateFields = new TemplateFields();
      // Snapshot of the right list in its current order.
      templateFields.setSelectedFieldList(Collections.list(selectedListModel.elements()));
      return templateFields;
   }

   public void setTemplateFields(TemplateFields templateFields) {
      selectedListModel.clear();
      for (Field field : templateFields.getSelectedFieldList()) {
         selectedListModel.addElement(field);
      }
      // Must follow the refill, since what is available depends on what is now selected.
      updateAvailableFields();
   }

   private void updateAvailableFields() {
      availableListModel.clear();
      for (Field field : importFieldList) {
         // Example: with fields A, B and the ignored field, and A selected, the left list shows B
         // and the ignored field.
         if (field.getId().equals(TemplateConstants.IGNORED_FIELD_ID) || !isSelected(field)) {
            availableListModel.addElement(field);
         }
      }
   }

   /**
    * Matches by id, not by object, so a field read from a saved template counts as selected even
    * when it is a different instance.
    */
   private boolean isSelected(Field field) {
      for (Field selectedField : Collections.list(selectedListModel.elements())) {
         if (selectedField.getId().equals(field.getId())) {
            return true;
         }
      }
      return false;
   }

   private void addSelectedFields() {
      for (Field field : availableList.getSelectedValuesList()) {
         selectedListModel.addElement(field);
      }
      updateAvailableFields();
   }

   private void removeSelectedFields() {
      int[] indices = selectedList.getSelectedIndices();
      // Removing from the highest index down keeps the remaining indices valid; for indices 1 and
      // 3, removing 1 first would shift the element at 3 to 2.
      for (int i = indices.length - 1; i >= 0; i--) {
         selectedListModel.remove(indices[i]);
      }
      updateAvailableFields();
   }

   private void moveSelectedField(int offset) {
      // Only the first selected row moves, even when several are selected.
      int index = selectedList.getSelectedIndex();
      int newIndex = index + offset;
      // Nothing happens with no selection or at either end; index 0 with offset -1 gives -1 and is
      // rejected.
      if (index >= 0 && newIndex >= 0 && newIndex < selectedListModel.size()) {
         Field field = selectedListModel.remove(index);
         selectedListModel.add(newIndex, field);
         // Reselects the row so that repeated clicks keep moving the same field.
         selectedList.setSelectedIndex(newIndex);
      }
   }
}
