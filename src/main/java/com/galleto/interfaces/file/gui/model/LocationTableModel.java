package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.parse.LocationParser;

import java.util.ArrayList;

/**
 * Table model for locations; whether the action field is hidden is left to the caller.
 */
public class LocationTableModel extends WorkMaxDtoTableModel<Location>
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	public LocationTableModel(ArrayList<Location> locationList, ArrayList<Field> fieldList, boolean hideActionField) 
	{
		super(locationList, fieldList, new LocationParser(locationList), hideActionField);
	}
	
	/**
	 * Filters are ignored here, so the table always lists every location.
	 */
	public void applyFilters(Filters filters)
	{
		return;
	}	
}
