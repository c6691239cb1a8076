/*
 * Table model for devices, using a parser built over the same list, with the final superclass
 * argument fixed at true.
 */
package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.file.dto.Device;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.parse.DeviceParser;

import java.util.ArrayList;

public class DeviceTableModel extends WorkMaxDtoTableModel<Device>
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	public DeviceTableModel(ArrayList<Device> deviceList, ArrayList<Field> fieldList) 
	{
		super(deviceList, fieldList, new DeviceParser(deviceList), true);
	}
	
	public void applyFilters(Filters filters)
	{
		// Filtering is not applied: the method returns at once and leaves the filtered list and
		// parser as they were.
		return;
	}	
}
