package com.galleto.interfaces.simplyaccounting.dto;

import java.util.LinkedHashSet;

/**
 * The ids of the time records written to a timeslip import file.
 */
public class ExportList
{
	/**
	 * Insertion order is kept, and an id added twice is stored once.
	 */
	private LinkedHashSet<String> ids = new LinkedHashSet<String>();
	
	public void addEntry(String id)
	{
		ids.add(id);
	}
}
