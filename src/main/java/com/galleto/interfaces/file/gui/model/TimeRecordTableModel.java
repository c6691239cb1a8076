package com.galleto.interfaces.file.gui.model;

import com.galleto.enums.TimeTag;
import com.galleto.interfaces.file.dto.DateRange;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.file.parse.TimeRecordParser;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.CellStyleProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Table model for time records; supplies the cell style for tag fields.  
 */
public class TimeRecordTableModel extends WorkMaxDtoTableModel<TimeRecord> implements CellStyleProvider
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	/** The cell style used by tag fields. */
	private static CellStyle tagFieldCellStyle = new CellStyle();
	
	/**
	 * Tag cells share the font from TimeTag, set once when the class loads.
	 */
	static 
	{
		tagFieldCellStyle.setFont(TimeTag.getFont());
	}
	
	/**
	 * The selected fields and the from/through date range are taken from the template. Its export
	 * template and both timestamps must be non-null.
	 */
	public TimeRecordTableModel(ArrayList<TimeRecord> timeRecordList, Template template) 
	{
		super(timeRecordList, template.getTemplateFields().getSelectedFieldList(), 
				new TimeRecordParser(timeRecordList,
						new DateRange(template.getExportTemplate().getFromTimestamp().toLocalDateTime(), 
								template.getExportTemplate().getThroughTimestamp().toLocalDateTime())), 
				true);
	}

	/**
	 * Without a template the parser gets no date range.
	 */
	public TimeRecordTableModel(ArrayList<TimeRecord> timeRecordList, ArrayList<Field> fieldList) 
	{
		super(timeRecordList, fieldList, new TimeRecordParser(timeRecordList, null), true);
	}
		
	/**
	 * Keeps a record only if its employee, location, task and asset list all pass the filters, in
	 * that order.
	 */
	public void applyFilters(Filters filters) throws IOException
	{
		filteredWorkMaxDtoList.clear();
		for (TimeRecord timeRecord: originalWorkMaxDtoList)
		{
			boolean include = true;

			if (include)
				include = filters.include(timeRecord.getEmployee());

			if (include)
				include = filters.include(timeRecord.getLocation());

			if (include)
				include = filters.include(timeRecord.getTask());

			if (include)
				include = filters.include(timeRecord.getAssetList());

			if (include)
				filteredWorkMaxDtoList.add(timeRecord);
		}
		parser.setWorkMaxDtoList(filteredWorkMaxDtoList);
		fireTableDataChanged();
	}	
	
	/**
	 * Returns the positions in the field list of the in and out photo fields. With a null or
	 * empty field list the set is empty.
	 */
	public Set<Integer> getImageFieldIndices()
	{
		Set<Integer> indices = new HashSet<Integer>();
		if (fieldList != null && !fieldList.isEmpty())
		{
			int index = 0;
			for (Field field : fieldList)
			{
				if (field.getId().equals(TimeRecordParser.IN_PHOTO_FIELD_ID))
					indices.add(index);
				else if (field.getId().equals(TimeRecordParser.OUT_PHOTO_FIELD_ID))
					indices.add(index);
				index++;
			}
		}
		return indices;
	}
	
	/**
	 * Returns the positions of the tags fields, the same field that gets the tag style below.
	 */
	public Set<Integer> getTagsFieldIndices()
	{
		Set<Integer> indices = new HashSet<Integer>();
		if (fieldList != null && !fieldList.isEmpty())
		{
			int index = 0;
			for (Field field : fieldList)
			{
				if (field.getId().equals(TimeRecordParser.TAGS_FIELD_ID))
					indices.add(index);
				index++;
			}
		}
		return indices;
	}

	@Override
	public CellStyle getCellStyleAt(TableModel tableModel, int rowIndex, int colIndex)
	{
		CellStyle cellStyle = null;
		
		// Assumes the column indexes match the field list one to one; any other index fails.
		// Columns without a tag give a null style.
		Field field = fieldList.get(colIndex);
		if (field.getId().equals(TimeRecordParser.TAGS_FIELD_ID))
			cellStyle = tagFieldCellStyle;
		
		return cellStyle;
	}
}
