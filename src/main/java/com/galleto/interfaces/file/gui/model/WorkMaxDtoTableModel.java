package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table of records with one column per field: first the selection column, then the import action
 * column unless it is hidden, then the given fields without the ignored ones. Field values come
 * from the parser, which works on the filtered list.
 */
public class WorkMaxDtoTableModel<T extends WorkMaxDto> extends AbstractTableModel
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	/**
	 * The original list is the caller's own list. The filtered list is a separate list of the same
	 * records, and rows and parser indexes refer to it.
	 */
	protected ArrayList<T> originalWorkMaxDtoList;
	protected ArrayList<T> filteredWorkMaxDtoList;
	protected Parser<T> parser;
	protected ArrayList<Field> fieldList = new ArrayList<Field>();

	public WorkMaxDtoTableModel(ArrayList<T> workMaxDtoList, ArrayList<Field> fieldList, Parser<T> parser, boolean hideActionField)
	{
		this.originalWorkMaxDtoList = workMaxDtoList;
		// A copy, so filtering never removes records from the caller's list.
		this.filteredWorkMaxDtoList = new ArrayList<T>(workMaxDtoList);
		this.parser = parser;
		if (parser != null)
		{
			// The parser reads records by table row index, so it must work on the same list as the
			// rows.
			parser.setWorkMaxDtoList(filteredWorkMaxDtoList);
		}
		// The column order is selection, then action, then fields. Cell values are chosen by field
		// id, not by position.
		this.fieldList.add(new Field(null, TemplateConstants.SELECT_COLUMN_FIELD_ID, TemplateConstants.SELECT_COLUMN_FIELD_NAME));
		if (!hideActionField)
		{
			this.fieldList.add(new Field(null, TemplateConstants.IMPORT_ACTION_FIELD_ID, TemplateConstants.IMPORT_ACTION_FIELD_NAME));
		}
		// This loop reads the parameter, not the member. Ignored fields give no column, and every
		// field id must be non-null.
		for (Field field : fieldList)
		{
			if (!field.getId().equals(TemplateConstants.IGNORED_FIELD_ID))
			{
				this.fieldList.add(field);
			}
		}
	}

	public ArrayList<T> getWorkMaxDtoList()
	{
		return filteredWorkMaxDtoList;
	}

	public ArrayList<Field> getFieldList()
	{
		return fieldList;
	}

	/**
	 * A new list holding only selected rows that are currently shown.
	 */
	public ArrayList<T> getSelectedWorkMaxDtoList()
	{
		ArrayList<T> selectedList = new ArrayList<T>();
		for (T t : filteredWorkMaxDtoList)
		{
			if (t.isSelected())
			{
				selectedList.add(t);
			}
		}
		return selectedList;
	}

	public void selectAll()
	{
		setAllSelected(true);
	}

	public void deselectAll()
	{
		setAllSelected(false);
	}

	private void setAllSelected(boolean selected)
	{
		// Only shown rows change; rows that are filtered out keep their selection.
		for (T t : filteredWorkMaxDtoList)
		{
			t.setSelected(selected);
		}
		fireTableDataChanged();
	}

	/**
	 * Narrows the rows to the records the filters let through; a model that has no filters keeps
	 * every row.
	 */
	public void applyFilters(Filters filters) throws IOException
	{
	}

	public void clear()
	{
		// This also empties the list the caller passed in.
		originalWorkMaxDtoList.clear();
		filteredWorkMaxDtoList.clear();
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return filteredWorkMaxDtoList.size();
	}

	public int getColumnCount()
	{
		return fieldList.size();
	}

	public String getColumnName(int colIndx)
	{
		return fieldList.get(colIndx).getName();
	}

	public Class getColumnClass(int colIndx)
	{
		// Boolean.class makes a JTable draw the selection column as check boxes.
		return isSelectionColumn(colIndx) ? Boolean.class : Object.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return isSelectionColumn(columnIndex);
	}

	private boolean isSelectionColumn(int colIndx)
	{
		// A subclass may show more columns than fields (FormSubmissionTableModel has fixed ones).
		return colIndx < fieldList.size() && fieldList.get(colIndx).getId().equals(TemplateConstants.SELECT_COLUMN_FIELD_ID);
	}

	public Object getValueAt(int rowIndx, int colIndx)
	{
		T t = filteredWorkMaxDtoList.get(rowIndx);
		Field field = fieldList.get(colIndx);
		if (field.getId().equals(TemplateConstants.SELECT_COLUMN_FIELD_ID))
		{
			return Boolean.valueOf(t.isSelected());
		}
		if (field.getId().equals(TemplateConstants.IMPORT_ACTION_FIELD_ID))
		{
			return t.getImportAction();
		}
		try
		{
			return parser.parseField(field, rowIndx);
		}
		catch (IOException e)
		{
			// A field that fails to parse shows as an empty cell.
			e.printStackTrace();
			return "";
		}
	}

	public void setValueAt(Object value, int rowIndx, int colIndx)
	{
		if (isSelectionColumn(colIndx))
		{
			// Any value other than Boolean.TRUE, null included, clears the selection.
			filteredWorkMaxDtoList.get(rowIndx).setSelected(Boolean.TRUE.equals(value));
			fireTableCellUpdated(rowIndx, colIndx);
		}
	}
}
