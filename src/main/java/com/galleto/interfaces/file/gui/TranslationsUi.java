/*
 * Edits the translation tables held by TranslationsDataManager. The combo box chooses which table
 * is shown. showTable first copies the model's rows back into the previously shown table through
 * keepRows, then loads the new table's list into the model. Row buttons change only the model, and
 * save copies the rows back once more before asking the data manager to write the tables. New and
 * deleted tables go into both translationTables and the combo box, so the two stay in the same
 * order.
 */
package com.galleto.interfaces.file.gui;

import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.TranslationsDataManager;
import com.galleto.interfaces.file.dto.Translation;
import com.galleto.interfaces.file.dto.TranslationTable;
import com.galleto.interfaces.file.gui.model.TranslationTableModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The translation tables of translations.json, one shown at a time. Row changes are made in the
 * table model and copied back to the shown table when another table is chosen or on Save.
 */
public class TranslationsUi extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Obtained once from the singleton when the frame is built; new and deleted tables are applied
	 * to this list.
	 */
	private final ArrayList<TranslationTable> translationTables = TranslationsDataManager.getInstance().getTranslationTableList().getTranslationTables();
	private final JComboBox<TranslationTable> tableComboBox = new JComboBox<>();
	private final TranslationTableModel translationTableModel = new TranslationTableModel();
	private final JTable table = new JTable(translationTableModel);
	/**
	 * The table whose rows are in the model, or null when none is shown; keepRows writes only to
	 * this table.
	 */
	private TranslationTable shownTable;

	public TranslationsUi() {
		super("Translations", true, true, true, true);

		for (TranslationTable translationTable : translationTables) {
			tableComboBox.addItem(translationTable);
		}
		// Added after the items are in, so the initial choice is shown by the direct call below.
		tableComboBox.addActionListener(e -> showTable((TranslationTable) tableComboBox.getSelectedItem()));
		// With no tables the selection is null, and the model gets an empty list.
		showTable((TranslationTable) tableComboBox.getSelectedItem());

		JPanel tableButtonPanel = new JPanel();
		tableButtonPanel.add(createButton("New Table", e -> newTable()));
		tableButtonPanel.add(createButton("Delete Table", e -> deleteTable()));
		JPanel tablePanel = new JPanel(new BorderLayout(5, 5));
		tablePanel.add(new JLabel(" Table:"), BorderLayout.WEST);
		tablePanel.add(tableComboBox, BorderLayout.CENTER);
		tablePanel.add(tableButtonPanel, BorderLayout.EAST);

		JPanel rowPanel = new JPanel();
		rowPanel.add(createButton("Add", e -> addTranslation()));
		rowPanel.add(createButton("Edit", e -> editTranslation()));
		rowPanel.add(createButton("Delete", e -> deleteTranslation()));
		rowPanel.add(createButton("Save", e -> save()));

		add(tablePanel, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(rowPanel, BorderLayout.SOUTH);
		setSize(700, 400);
	}

	private static JButton createButton(String text, ActionListener actionListener) {
		JButton button = new JButton(text);
		button.addActionListener(actionListener);
		return button;
	}

	private void keepRows() {
		if (shownTable != null) {
			// Replaces the shown table's rows with the model's, so rows deleted in the model are
			// dropped too.
			shownTable.getTranslationList().clear();
			shownTable.getTranslationList().addAll(translationTableModel.getTranslationTable().getTranslationList());
		}
	}

	private void showTable(TranslationTable translationTable) {
		// Must run before shownTable changes, or the model's rows would go into the newly chosen
		// table.
		keepRows();
		shownTable = translationTable;
		translationTableModel.setTranslationList(translationTable != null ? translationTable.getTranslationList() : new ArrayList<>());
	}

	private void newTable() {
		String name = JOptionPane.showInputDialog(this, "Name of the new translation table:");
		if (name != null && !name.trim().isEmpty()) {
			TranslationTable translationTable = new TranslationTable();
			translationTable.setName(name.trim());
			translationTables.add(translationTable);
			tableComboBox.addItem(translationTable);
			// Selecting fires the listener, which keeps the current rows and shows the new, empty
			// table.
			tableComboBox.setSelectedItem(translationTable);
		}
	}

	private void deleteTable() {
		if (shownTable != null && JOptionPane.showConfirmDialog(this, "Delete the translation table " + shownTable.getName() + "?", "Delete Table", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			TranslationTable translationTable = shownTable;
			// Cleared before the removal so that, if removing the item shows another table through
			// the listener, keepRows does not write the model's rows back into the deleted table.
			shownTable = null;
			translationTables.remove(translationTable);
			tableComboBox.removeItem(translationTable);
			// Still null when the listener did not show another table; the new selection is then
			// shown here, or an empty list when no table remains.
			if (shownTable == null) {
				showTable((TranslationTable) tableComboBox.getSelectedItem());
			}
		}
	}

	private void addTranslation() {
		// Rows need a table to be kept in, so adding without one is refused.
		if (shownTable == null) {
			JOptionPane.showMessageDialog(this, "Please create a translation table first.");
			return;
		}
		Translation translation = showTranslationDialog(null);
		if (translation != null) {
			translationTableModel.addTranslation(translation);
		}
	}

	private void editTranslation() {
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Please select the translation you want to edit.");
			return;
		}
		Translation translation = showTranslationDialog(translationTableModel.getTranslation(row));
		if (translation != null) {
			// The dialog builds a new Translation; the old one is not altered.
			translationTableModel.updateTranslation(row, translation);
		}
	}

	private void deleteTranslation() {
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Please select the translation you want to delete.");
		} else if (JOptionPane.showConfirmDialog(this, "Delete the selected translation?", "Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			translationTableModel.deleteTranslation(row);
		}
	}

	private void save() {
		// Copies the shown table's edits first; other tables received theirs when they were left.
		keepRows();
		try {
			TranslationsDataManager.getInstance().saveTranslationTableList();
			JOptionPane.showMessageDialog(this, "Translations saved.");
		} catch (IOException e) {
			Utils.showExceptionDialog("Could not save the translations.", e);
		}
	}

	/**
	 * Asks for a translation, filled from the given one when editing. Returns null on Cancel.
	 */
	private Translation showTranslationDialog(Translation translation) {
		JComboBox<Translation.ValueType> valueTypeComboBox = new JComboBox<>(Translation.ValueType.values());
		JTextField nameField = new JTextField(20);
		// Fields for code1 to code4, in that order.
		JTextField[] codeFields = {new JTextField(), new JTextField(), new JTextField(), new JTextField()};
		if (translation != null) {
			// A translation without a value type is shown as INPUT_VALUE.
			valueTypeComboBox.setSelectedItem(translation.getNameValueType() != null ? translation.getNameValueType() : Translation.ValueType.INPUT_VALUE);
			nameField.setText(translation.getName());
			codeFields[0].setText(translation.getCode1());
			codeFields[1].setText(translation.getCode2());
			codeFields[2].setText(translation.getCode3());
			codeFields[3].setText(translation.getCode4());
		}
		// The name is only used for INPUT_VALUE, so the field is enabled just for that type, now
		// and on every change.
		nameField.setEnabled(valueTypeComboBox.getSelectedItem() == Translation.ValueType.INPUT_VALUE);
		valueTypeComboBox.addActionListener(e -> nameField.setEnabled(valueTypeComboBox.getSelectedItem() == Translation.ValueType.INPUT_VALUE));

		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.add(new JLabel("Match:"));
		panel.add(valueTypeComboBox);
		panel.add(new JLabel("Name:"));
		panel.add(nameField);
		for (int i = 0; i < codeFields.length; i++) {
			// Labels come from the model's column names; for i = 2 the label is the name of column
			// COLUMN_CODE1_INDEX + 2, the third code column.
			panel.add(new JLabel(translationTableModel.getColumnName(TranslationTableModel.COLUMN_CODE1_INDEX + i) + ":"));
			panel.add(codeFields[i]);
		}

		if (JOptionPane.showConfirmDialog(this, panel, "Translation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return null;
		}
		Translation.ValueType valueType = (Translation.ValueType) valueTypeComboBox.getSelectedItem();
		// For any other value type the name is saved as an empty string, whatever was typed.
		return new Translation(valueType == Translation.ValueType.INPUT_VALUE ? nameField.getText() : "", valueType,
				codeFields[0].getText(), codeFields[1].getText(), codeFields[2].getText(), codeFields[3].getText());
	}
}
