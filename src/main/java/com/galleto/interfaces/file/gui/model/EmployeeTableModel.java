/*
 * Table model for employees, using a parser built over the same list; the caller chooses whether
 * the action field is hidden.
 */
package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.parse.EmployeeParser;

import java.util.ArrayList;

public class EmployeeTableModel extends WorkMaxDtoTableModel<Employee>
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	public EmployeeTableModel(ArrayList<Employee> employeeList, ArrayList<Field> fieldList, boolean hideActionField) 
	{
		super(employeeList, fieldList, new EmployeeParser(employeeList), hideActionField);
	}

	public void applyFilters(Filters filters)
	{
		// Filtering is not applied: the method returns at once and leaves the filtered list and
		// parser unchanged.
		return;
	}	
}
