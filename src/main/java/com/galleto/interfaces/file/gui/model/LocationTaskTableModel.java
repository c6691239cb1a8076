package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.dto.LocationTask;
import com.galleto.interfaces.file.parse.LocationTaskParser;

import java.util.ArrayList;

/**
 * Table model for location tasks, always hiding the action field.
 */
public class LocationTaskTableModel extends WorkMaxDtoTableModel<LocationTask>
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	public LocationTaskTableModel(ArrayList<LocationTask> locationTaskList, ArrayList<Field> fieldList) 
	{
		super(locationTaskList, fieldList, new LocationTaskParser(locationTaskList), true);
	}
	
	/**
	 * Filters are ignored here, so the table always lists every location task.
	 */
	public void applyFilters(Filters filters)
	{
		return;
	}	
}
