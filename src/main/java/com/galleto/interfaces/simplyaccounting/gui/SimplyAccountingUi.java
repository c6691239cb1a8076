/*
 * Edits Simply Accounting templates and runs exports from one internal frame. Picking a template
 * copies its settings into the fields. Save builds a template from the fields, writes it through
 * SimplyAccountingTemplateDataManager and reloads the list with it selected. Export builds its
 * template the same way, loads the time records of the date range from TimeRecordDataManager and
 * passes them to SimplyAccountingExporter.
 */
package com.galleto.interfaces.simplyaccounting.gui;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.TimeRecordDataManager;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.simplyaccounting.datamanager.SimplyAccountingTemplateDataManager;
import com.galleto.interfaces.simplyaccounting.dto.SimplyAccountingSettings;
import com.galleto.interfaces.simplyaccounting.dto.SimplyAccountingTemplate;
import com.galleto.interfaces.simplyaccounting.export.SimplyAccountingExporter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

/**
 * Writes the time records of a date range to a Simply Accounting timeslip import file with the
 * settings of a template.
 */
public class SimplyAccountingUi extends JInternalFrame
{
	private static final long serialVersionUID = 1L;
	
	private final JComboBox<SimplyAccountingTemplate> templateComboBox = new JComboBox<SimplyAccountingTemplate>();
	private final JTextField nameField = new JTextField(20);
	private final JTextField exportPathField = new JTextField(20);
	private final JTextField fileNameField = new JTextField(20);
	private final JComboBox<String> lineEndingComboBox = new JComboBox<String>(new String[] {
			TemplateConstants.CARRIAGE_RETURN_LINE_FEED_STRING,
			TemplateConstants.LINE_FEED_STRING,
			TemplateConstants.CARRIAGE_RETURN_STRING,
			TemplateConstants.LINE_FEED_CARRIAGE_RETURN_STRING
	});
	private final JSpinner regionCodeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 999, 1));
	/**
	 * The default range runs from seven days before today through today, eight calendar days in
	 * all.
	 */
	private final JSpinner fromSpinner = createDateSpinner(LocalDate.now().minusDays(7));
	private final JSpinner toSpinner = createDateSpinner(LocalDate.now());
	
	public SimplyAccountingUi()
	{
		super("Simply Accounting Export", true, true, true, true);
		
		// Registered before loadTemplates, so the selection the combo box makes while templates
		// are added fills the fields; removeAllItems clears the selection and passes null, which
		// showTemplate ignores.
		templateComboBox.addActionListener(e -> showTemplate((SimplyAccountingTemplate) templateComboBox.getSelectedItem()));
		loadTemplates(null);
		
		JButton browseButton = new JButton("Browse...");
		browseButton.addActionListener(e -> browse());
		JPanel exportPathPanel = new JPanel(new BorderLayout());
		exportPathPanel.add(exportPathField, BorderLayout.CENTER);
		exportPathPanel.add(browseButton, BorderLayout.EAST);
		
		// Zero rows and two columns: each label sits beside its field and rows grow as pairs are
		// added.
		JPanel fieldPanel = new JPanel(new GridLayout(0, 2, 5, 5));
		fieldPanel.add(new JLabel("Template:"));
		fieldPanel.add(templateComboBox);
		fieldPanel.add(new JLabel("Template Name:"));
		fieldPanel.add(nameField);
		fieldPanel.add(new JLabel("Export Path:"));
		fieldPanel.add(exportPathPanel);
		fieldPanel.add(new JLabel("File Name:"));
		fieldPanel.add(fileNameField);
		fieldPanel.add(new JLabel("Line Ending:"));
		fieldPanel.add(lineEndingComboBox);
		fieldPanel.add(new JLabel("Region Code (0 for none):"));
		fieldPanel.add(regionCodeSpinner);
		fieldPanel.add(new JLabel("From:"));
		fieldPanel.add(fromSpinner);
		fieldPanel.add(new JLabel("To:"));
		fieldPanel.add(toSpinner);
		
		JButton saveButton = new JButton("Save Template");
		saveButton.addActionListener(e -> saveTemplate());
		JButton exportButton = new JButton("Export");
		exportButton.addActionListener(e -> export());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(exportButton);
		
		add(fieldPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}
	
	private static JSpinner createDateSpinner(LocalDate date)
	{
		// Starts at local midnight of the date in the system time zone, has no bounds and steps
		// one day at a time.
		JSpinner spinner = new JSpinner(new SpinnerDateModel(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()), null, null, Calendar.DAY_OF_MONTH));
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
		return spinner;
	}
	
	private static LocalDate getDate(JSpinner spinner)
	{
		// Uses the same system zone as createDateSpinner, so the chosen day comes back unchanged.
		return ((Date) spinner.getValue()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
	
	private void loadTemplates(String selectedName)
	{
		try
		{
			// Fields keep their text while the list is rebuilt, since the null selection is
			// skipped.
			templateComboBox.removeAllItems();
			for (SimplyAccountingTemplate template : SimplyAccountingTemplateDataManager.getInstance().getTemplateList())
			{
				templateComboBox.addItem(template);
				// A null selectedName never matches, so on the first load the combo box's own
				// choice of the first template stands.
				if (template.getName().equals(selectedName))
				{
					// Selecting fires the listener, so the fields show the template as read back
					// from its file.
					templateComboBox.setSelectedItem(template);
				}
			}
		}
		catch (IOException e)
		{
			Utils.showExceptionDialog("Could not read the Simply Accounting templates.", e);
		}
	}
	
	private void showTemplate(SimplyAccountingTemplate template)
	{
		if (template != null)
		{
			SimplyAccountingSettings settings = template.getSimplyAccountingSettings();
			nameField.setText(template.getName());
			exportPathField.setText(settings.getExportPath());
			fileNameField.setText(settings.getFileName());
			lineEndingComboBox.setSelectedItem(settings.getLineEnding());
			regionCodeSpinner.setValue(settings.getRegionCode());
		}
	}
	
	private void browse()
	{
		JFileChooser fileChooser = new JFileChooser(exportPathField.getText());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Directories only; starts in the folder the field names, and a cancel leaves the field as
		// it is.
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			exportPathField.setText(fileChooser.getSelectedFile().getPath());
		}
	}
	
	/**
	 * The template the fields describe, or null (after saying what is missing) when one is blank.
	 */
	private SimplyAccountingTemplate getTemplate()
	{
		if (nameField.getText().trim().isEmpty() || exportPathField.getText().trim().isEmpty() || fileNameField.getText().trim().isEmpty())
		{
			JOptionPane.showMessageDialog(this, "Please enter the template name, the export path and the file name.");
			return null;
		}
		// Trimmed text is stored; the line ending is the displayed constant string and the
		// spinner's Integer unboxes to the region code.
		return new SimplyAccountingTemplate(nameField.getText().trim(), new SimplyAccountingSettings(exportPathField.getText().trim(),
				fileNameField.getText().trim(), (String) lineEndingComboBox.getSelectedItem(), (Integer) regionCodeSpinner.getValue()));
	}
	
	private void saveTemplate()
	{
		SimplyAccountingTemplate template = getTemplate();
		if (template != null)
		{
			try
			{
				SimplyAccountingTemplateDataManager.getInstance().saveTemplate(template);
				// Reloads the sorted list so a new name appears, and a renamed template is added
				// beside the old one, then reselects the saved template.
				loadTemplates(template.getName());
				JOptionPane.showMessageDialog(this, "Template " + template.getName() + " saved.");
			}
			catch (IOException e)
			{
				Utils.showExceptionDialog("Could not save the template.", e);
			}
		}
	}
	
	private void export()
	{
		// Built from the fields, not the saved template, so unsaved edits are exported.
		SimplyAccountingTemplate template = getTemplate();
		if (template == null)
		{
			return;
		}
		LocalDateTime from = getDate(fromSpinner).atStartOfDay();
		// Both ends are inclusive days: from midnight of the first to 23:59:59 of the last, so one
		// day picked twice covers that whole day.
		LocalDateTime to = getDate(toSpinner).atTime(23, 59, 59);
		try
		{
			ArrayList<TimeRecord> timeRecordList = TimeRecordDataManager.getInstance().getTimeRecordList(from, to);
			// An empty range ends here, before any exporter is created.
			if (timeRecordList.isEmpty())
			{
				JOptionPane.showMessageDialog(this, "There are no time records in this date range.");
				return;
			}
			new SimplyAccountingExporter(timeRecordList, template).export();
			// Counts every record passed to the exporter and names the export folder, not the
			// file.
			JOptionPane.showMessageDialog(this, timeRecordList.size() + " time records exported to " + template.getSimplyAccountingSettings().getExportPath() + ".");
		}
		catch (IOException e)
		{
			Utils.showExceptionDialog("The Simply Accounting export failed.", e);
		}
	}
}
