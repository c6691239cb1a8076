package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.parse.TaskParser;

import java.util.ArrayList;

/**
 * Table model for tasks; whether the action field is hidden is left to the caller.
 */
public class TaskTableModel extends WorkMaxDtoTableModel<Task>
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	public TaskTableModel(ArrayList<Task> taskList, ArrayList<Field> fieldList, boolean hideActionField) 
	{
		super(taskList, fieldList, new TaskParser(taskList), hideActionField);
	}
	
	/**
	 * Filters are ignored here, so the table always lists every task.
	 */
	public void applyFilters(Filters filters)
	{
		return;
	}	
}
