/*
 * Read-only table model over a TranslationTable that it creates and holds, showing each
 * translation as a name plus four codes. Rows are read straight from that table's translation
 * list. Add, delete, update, replace and clear change the list through the table and then fire a
 * full data-changed event, so views reread every row. Cells cannot be edited from the view, and no
 * converter or editor context is supplied.
 */
package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.file.dto.Translation;
import com.galleto.interfaces.file.dto.TranslationTable;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class TranslationTableModel extends AbstractTableModel implements ContextSensitiveTableModel
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;
	/**
	 * Column positions matching the order of the labels in columns.
	 */
	public static final int COLUMN_NAME_INDEX = 0;
	public static final int COLUMN_CODE1_INDEX = 1;
	public static final int COLUMN_CODE2_INDEX = 2;
	public static final int COLUMN_CODE3_INDEX = 3;
	public static final int COLUMN_CODE4_INDEX = 4;
    private String[] columns = 
    	{
    		"Name",
    		"Code 1",
    		"Code 2",
    		"Code 3",
    		"Code 4"    		
    	};
    
    private TranslationTable translationTable = new TranslationTable();
      
	public int getColumnCount() 
	{
		return columns.length;
	}

	public String getColumnName(int colIndx) 
	{
		return columns[colIndx];
	}

	public int getRowCount() 
	{
		return translationTable.getTranslationList().size();
	}

	public Class getColumnClass(int colIndx)
	{
		return String.class;
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
	    return false;
	}

	/**
	 * Every cell reports String, whatever getValueAt returns for it.
	 */
	public Class<?> getCellClassAt(int row, int column)
	{
		return getColumnClass(column);
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int column)
	{
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int column)
	{
		return null;
	}
	
	public Object getValueAt(int rowIndx, int colIndx) 
	{
		Translation translation = translationTable.getTranslationList().get(rowIndx);
		// Starts as empty text, which is what a column index outside 0 to 4 returns.
		Object fieldValue = "";
		switch (colIndx) 
		{
		case COLUMN_NAME_INDEX :
			// With no value type, the name is shown as it is. For IS_EMPTY and ANY_VALUE the enum
			// constant itself is the cell value, and any other type leaves the cell empty.
			if (translation.getNameValueType() != null)
			{
				switch (translation.getNameValueType())
				{
				case INPUT_VALUE:
					fieldValue = translation.getName();
					break;
				case IS_EMPTY:
					fieldValue = Translation.ValueType.IS_EMPTY;
					break;
				case ANY_VALUE:
					fieldValue = Translation.ValueType.ANY_VALUE;
					break;
				default:
					break;
				}
			}
			else
			{
				fieldValue = translation.getName();
			}
			break;
		case COLUMN_CODE1_INDEX :
			fieldValue = translation.getCode1(); 
			break;
		case COLUMN_CODE2_INDEX :
			fieldValue = translation.getCode2(); 
			break;
		case COLUMN_CODE3_INDEX :
			fieldValue = translation.getCode3(); 
			break;
		case COLUMN_CODE4_INDEX :
			fieldValue = translation.getCode4(); 
			break;
		default:
			break;
		}
		return fieldValue;
	}
	
	/**
	 * Edits coming from the table are ignored, and final keeps subclasses from changing that.
	 */
	public final void setValueAt(Object obj, int rowIndx, int colIndx)
	{		
	}
	
	public Translation getTranslation(int rowIndex)
	{
		return translationTable.getTranslationList().get(rowIndex);
	}
	
	public void addTranslation(Translation translation) 
	{
		translationTable.addTranslation(translation);
		fireTableDataChanged();
	}

	public void deleteTranslation(int rowIndx) 
	{
		translationTable.deleteTranslation(rowIndx);
		fireTableDataChanged();
	}

	public void updateTranslation(int rowIndx, Translation newTranslations) 
	{
		translationTable.updateTranslation(rowIndx, newTranslations);
		fireTableDataChanged();
	}
	
	/**
	 * Returns the held table itself; changes made through it fire no event, so views are not told
	 * of them.
	 */
	public TranslationTable getTranslationTable()
	{
		return translationTable;
	}

	public void setTranslationList(ArrayList<Translation> translationList) 
	{
		// clear fires its own event, so a replace sends two events. A null list throws only after
		// the old rows are gone.
		clear();
		for (Translation translation: translationList)
		{
			translationTable.addTranslation(translation);
		}
		fireTableDataChanged();
	}
	
	public void clear() 
	{
		if (translationTable != null)
		{
			translationTable.getTranslationList().clear();
		}
		fireTableDataChanged();
	}
}
