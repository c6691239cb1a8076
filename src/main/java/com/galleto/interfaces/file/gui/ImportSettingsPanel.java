/*
 * Shows and edits the file-layout part of an ExportSettings. Each setting is a combo box of
 * TemplateConstants strings, apart from a free-text delimiter field and a header check box.
 * getExportSettings builds a new ExportSettings from the controls, and setExportSettings copies
 * one into them. The free-text field is enabled only while the "other" delimiter is chosen; a
 * combo box listener and setExportSettings both keep it in step.
 */
package com.galleto.interfaces.file.gui;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.ExportSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The layout of the file to import: delimiter, line ending, escape character and header row.
 */
public class ImportSettingsPanel extends javax.swing.JPanel {

   private static final long serialVersionUID = 1L;
   private final JComboBox<String> delimiterComboBox = new JComboBox<String>(new String[] {
      TemplateConstants.DELIMITER_COMMA_STRING, TemplateConstants.DELIMITER_TAB_STRING,
      TemplateConstants.DELIMITER_PIPE_STRING, TemplateConstants.DELIMITER_OTHER_STRING,
      TemplateConstants.DELIMITER_NONE_STRING });
   /**
    * Holds the delimiter typed by the user; its text is kept and returned even while the field is
    * disabled.
    */
   private final JTextField otherDelimiterField = new JTextField(3);
   private final JComboBox<String> lineEndingComboBox = new JComboBox<String>(new String[] {
      TemplateConstants.CARRIAGE_RETURN_LINE_FEED_STRING, TemplateConstants.CARRIAGE_RETURN_STRING,
      TemplateConstants.LINE_FEED_STRING, TemplateConstants.LINE_FEED_CARRIAGE_RETURN_STRING,
      TemplateConstants.NO_LINE_ENDING_STRING });
   private final JComboBox<String> escapeCharacterComboBox = new JComboBox<String>(new String[] {
      TemplateConstants.ESCAPE_CHARACTER_DOUBLE_QUOTE_STRING,
      TemplateConstants.ESCAPE_CHARACTER_SINGLE_QUOTE_STRING,
      TemplateConstants.ESCAPE_CHARACTER_NO_STRING });
   private final JCheckBox headerCheckBox = new JCheckBox("First record is a header");

   public ImportSettingsPanel() {
      setBackground(java.awt.Color.WHITE);
      headerCheckBox.setOpaque(false);
      setLayout(new GridBagLayout());
      addRow(0, "Delimiter", delimiterComboBox);
      // Sits in column 2 of the delimiter row, to the right of the combo box.
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 0;
      constraints.anchor = GridBagConstraints.WEST;
      add(otherDelimiterField, constraints);
      addRow(1, "Line Ending", lineEndingComboBox);
      addRow(2, "Escape Character", escapeCharacterComboBox);
      constraints = new GridBagConstraints();
      constraints.gridx = 1;
      constraints.gridy = 3;
      constraints.insets = new Insets(4, 10, 4, 10);
      // The weights of 1 give this bottom cell all the spare space, which keeps the rows above
      // packed at the top left.
      constraints.weightx = 1;
      constraints.weighty = 1;
      constraints.gridwidth = 2;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      add(headerCheckBox, constraints);
      delimiterComboBox.addActionListener(e -> otherDelimiterField.setEnabled(
         TemplateConstants.DELIMITER_OTHER_STRING.equals(delimiterComboBox.getSelectedItem())));
      // Starts from the defaults of a new ExportSettings, with the listener already in place.
      setExportSettings(new ExportSettings());
   }

   /**
    * Puts the label and the combo box on the given grid row, with the combo box in column 1,
    * stretched to the width of its cell.
    */
   private void addRow(int row, String label, JComboBox<String> comboBox) {
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridy = row;
      constraints.insets = new Insets(4, 10, 4, 10);
      constraints.anchor = GridBagConstraints.WEST;
      add(new JLabel(label), constraints);
      constraints.gridx = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      add(comboBox, constraints);
   }

   public ExportSettings getExportSettings() {
      ExportSettings exportSettings = new ExportSettings();
      exportSettings.setDelimiter((String) delimiterComboBox.getSelectedItem());
      // Copied whichever delimiter is chosen.
      exportSettings.setOtherDelimiter(otherDelimiterField.getText());
      exportSettings.setLineEnding((String) lineEndingComboBox.getSelectedItem());
      exportSettings.setEscapeCharacterType((String) escapeCharacterComboBox.getSelectedItem());
      exportSettings.setIncludeHeader(headerCheckBox.isSelected());
      return exportSettings;
   }

   public void setExportSettings(ExportSettings exportSettings) {
      // A value that is not one of the combo box strings leaves the current choice selected.
      delimiterComboBox.setSelectedItem(exportSettings.getDelimiter());
      otherDelimiterField.setText(exportSettings.getOtherDelimiter());
      // Reads the resulting selection rather than the stored value, so the field matches what is
      // shown even when the stored delimiter was not in the list.
      otherDelimiterField.setEnabled(
         TemplateConstants.DELIMITER_OTHER_STRING.equals(delimiterComboBox.getSelectedItem()));
      lineEndingComboBox.setSelectedItem(exportSettings.getLineEnding());
      escapeCharacterComboBox.setSelectedItem(exportSettings.getEscapeCharacterType());
      headerCheckBox.setSelected(exportSettings.isIncludeHeader());
   }
}
