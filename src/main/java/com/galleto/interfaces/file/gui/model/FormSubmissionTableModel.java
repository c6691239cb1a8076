/*
 * Table model for form submissions with ten fixed columns: a selection check, modified and created
 * dates, form, description, and employee, location, device, task and asset names. Each row is
 * hierarchical, and its child value is the submission itself. The model starts with an empty list
 * and a null parser, so its rows come only from what the superclass list later holds. Every cell
 * shares one black-on-white style, and applyFilters leaves the list untouched.
 */
package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.Device;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.dto.Form;
import com.galleto.interfaces.file.dto.FormSubmission;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.format.FieldFormatter;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.HierarchicalTableModel;
import com.jidesoft.grid.StyleModel;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;

public class FormSubmissionTableModel extends WorkMaxDtoTableModel<FormSubmission> implements HierarchicalTableModel, StyleModel
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;
	/**
	 * Column positions; each must match the order of the labels in columns, because getColumnName
	 * and getValueAt both index by them.
	 */
	public static final int SELECTION_COL_INDEX = 0;
	public static final int MODIFIED_TIMESTAMP_COL_INDEX = 1;
	public static final int CREATED_TIMESTAMP_COL_INDEX = 2;
	public static final int FORM_COL_INDEX = 3;
	public static final int DESCRIPTION_COL_INDEX = 4;
	public static final int EMPLOYEE_COL_INDEX = 5;
	public static final int LOCATION_COL_INDEX = 6;
	public static final int DEVICE_COL_INDEX = 7;
	public static final int TASK_COL_INDEX = 8;
	public static final int ASSET_COL_INDEX = 9;
	
	/**
	 * The four entity labels are read from CustomLabelManager once, when the model is built, and
	 * are stored in this array.
	 */
	private String[] columns = { TemplateConstants.CHECK_MARK, "Modified Date", "Created Date", 
			"Form", "Description", 				
			CustomLabelManager.getEmployeeLabel(),
			CustomLabelManager.getLocationLabel(),
			"Device", 
			CustomLabelManager.getTaskLabel(), 
			CustomLabelManager.getAssetLabel() };
	/**
	 * One style object is returned for every cell, so changing it restyles the whole table.
	 */
	private CellStyle cellStyle = new CellStyle();
	
	public FormSubmissionTableModel(ArrayList<Field> selectedFiedList) 
	{
		// No parser is passed here, unlike the other models, and the row list starts empty.
		super(new ArrayList<FormSubmission>(), selectedFiedList, null, true);
		cellStyle.setBackground(Color.WHITE);
		cellStyle.setForeground(Color.BLACK);
	}
	
	public int getColumnCount()
	{
		return columns.length;
	}
	
	public String getColumnName(int colIndx)
	{
		return columns[colIndx];
	}
	
	/**
	 * The class is taken from row 0. No rows, or a null in that cell, gives String.
	 */
	public Class getColumnClass(int colIndx)
	{
		// With rows present, column 0 reports Boolean because getValueAt wraps the selection flag.
		if (getRowCount() == 0 || getValueAt(0, colIndx) == null)
		{
			return String.class;
		}
		else
			return getValueAt(0 , colIndx).getClass();
	}
	
	public Object getValueAt(int rowIndx, int colIndx)
	{
		// A column index outside 0 to 9 falls through the switch and returns null.
		Object retObj = null;
		FormSubmission formSubmission = getWorkMaxDtoList().get(rowIndx);
		switch (colIndx)
		{
		case SELECTION_COL_INDEX:
			retObj = Boolean.valueOf(formSubmission.isSelected());
			break;
		case MODIFIED_TIMESTAMP_COL_INDEX:
			// A missing timestamp shows as an empty string rather than null.
			if (formSubmission.getEditedTimestamp() != null)
				retObj = FieldFormatter.MEDIUM_STYLED_FORMATTER.format(formSubmission.getEditedTimestampAsZonedDateTime());
			else
				retObj = "";
			break;
		case CREATED_TIMESTAMP_COL_INDEX:
			if (formSubmission.getDraftedTimestamp() != null)
				retObj = FieldFormatter.MEDIUM_STYLED_FORMATTER.format(formSubmission.getDraftedTimestampAsZonedDateTime());
			else
				retObj = "";
				break;
		case FORM_COL_INDEX:
			Form form = formSubmission.getForm();
			if (form != null)
				retObj = form.getName();
			else
				retObj = "";
			break;
		case DESCRIPTION_COL_INDEX:
			retObj = formSubmission.getDescription();
			break;
		case EMPLOYEE_COL_INDEX:
			Employee employee = null;
			// A lookup that throws IOException is printed, and the cell shows an empty string, so
			// the exception does not reach the caller.
			try
			{
				employee = formSubmission.getEmployee();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			if (employee != null)
				retObj = employee.getFullName();
			else
				retObj = "";
			break;
		case LOCATION_COL_INDEX:
			Location location = null;
			try
			{
				location = formSubmission.getLocation();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			if (location != null)
				retObj = location.getName();
			else
				retObj = "";
			break;
		case DEVICE_COL_INDEX:
			Device device = null;
			try
			{
				device = formSubmission.getDevice();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			if (device != null)
				retObj = device.getName();
			else
				retObj = "";
			break;
		case TASK_COL_INDEX:
			Task task = null;
			try
			{
				task = formSubmission.getTask();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			if (task != null)
				retObj = task.getName();
			else
				retObj = "";
			break;
		case ASSET_COL_INDEX:
			Asset asset = null;
			try
			{
				asset = formSubmission.getAsset();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			if (asset != null)
				retObj = asset.getName();
			else
				retObj = "";
			break;
		}
		return retObj;
	}
	
	/**
	 * Filtering is not applied here; the rows stay as the list holds them.
	 */
	public void applyFilters(Filters filters)
	{
		return;
	}

	@Override
	public boolean hasChild(int row)
	{
		// Every row reports a child and is hierarchical. isExpandable is the only hierarchy method
		// whose answer varies.
		return true;
	}

	@Override
	public boolean isHierarchical(int row)
	{
		return true;
	}

	@Override
	public Object getChildValueAt(int row)
	{
		// The child value is the row's own submission, so the child view reads the same object the
		// row displays.
		return getWorkMaxDtoList().get(row);
	}

	@Override
	public boolean isExpandable(int row)
	{
		// With an empty selected field list, no row is expandable.
		return getFieldList().size() > 0;
	}

	@Override
	public CellStyle getCellStyleAt(int row, int column)
	{
		return cellStyle;
	}

	@Override
	public boolean isCellStyleOn()
	{
		return true;
	}
}
