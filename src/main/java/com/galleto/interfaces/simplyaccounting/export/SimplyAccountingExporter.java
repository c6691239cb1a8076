/*
 * Builds a Simply Accounting import text from time records and writes it to a .imp file inside a
 * new timestamped directory. export gets the directory from getExportDirPath, creates it, opens
 * the file and calls parse for the content. The content is a Version header followed by one
 * Timeslip block per distinct employee, in sorted order. Each block holds the employee's name, the
 * record count, the latest in-date and one line per record. As it writes each record line, parse
 * adds that record's id to the data manager's export list; export saves that list once the file is
 * closed.
 */
package com.galleto.interfaces.simplyaccounting.export;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.file.parse.TimeRecordParser;
import com.galleto.interfaces.simplyaccounting.datamanager.SimplyAccountingTemplateDataManager;
import com.galleto.interfaces.simplyaccounting.dto.SimplyAccountingTemplate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class SimplyAccountingExporter
{
	private static final String EXPORT_FILE_EXTENSION = ".imp";
	/**
	 * Timestamps run down to milliseconds, so exports made within the same second still get
	 * different directory names.
	 */
	protected static final SimpleDateFormat EXPORT_DIR_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private static final DateTimeFormatter IN_TIME_DATE_FORMATTER = DateTimeFormatter.ofPattern("MM-dd-yyyy");
	private ArrayList<TimeRecord> timeRecordList;
	private SimplyAccountingTemplate template;
	
	public SimplyAccountingExporter(ArrayList<TimeRecord> timeRecordList, SimplyAccountingTemplate template)
	{
		this.timeRecordList = timeRecordList;
		this.template = template;
	}
	
	/**
	 * Maps the template's line-ending setting to its characters, ignoring case. Any setting that
	 * matches none of the four constants yields an empty string, and then every line that parse
	 * writes runs together.
	 */
	public String getLineEndingValue()
	{	
		String lineEnding = "";
		
		if (template.getSimplyAccountingSettings().getLineEnding().equalsIgnoreCase(TemplateConstants.LINE_FEED_STRING))
		{
			lineEnding = "\n";
		}
		else if (template.getSimplyAccountingSettings().getLineEnding().equalsIgnoreCase(TemplateConstants.CARRIAGE_RETURN_LINE_FEED_STRING))
		{
			lineEnding = "\r\n";
		}
		else if (template.getSimplyAccountingSettings().getLineEnding().equalsIgnoreCase(TemplateConstants.CARRIAGE_RETURN_STRING))
		{
			lineEnding = "\r";
		}
		else if (template.getSimplyAccountingSettings().getLineEnding().equalsIgnoreCase(TemplateConstants.LINE_FEED_CARRIAGE_RETURN_STRING))
		{
			lineEnding = "\n\r";
		}
		
		return lineEnding;
	}
	
	/**
	 * The separator is appended only when missing, so "exports" and "exports/" both give
	 * "exports/Payroll-<timestamp>/" for a template named Payroll. Each call reads the clock
	 * again, so two calls return different paths.
	 */
	public String getExportDirPath()
	{
		String userChosenPath = template.getSimplyAccountingSettings().getExportPath();
		
		if (!userChosenPath.endsWith(File.separator))
		{
			userChosenPath += File.separator;
		}
		
		userChosenPath = userChosenPath + template.getName();
		
		userChosenPath = userChosenPath + "-" + EXPORT_DIR_TIMESTAMP_FORMAT.format(new Date()) + File.separator;
		
		return userChosenPath;
	}
	
	public void export() throws IOException
	{
		String exportDirPath = getExportDirPath();
		
		File exportDir = new File(exportDirPath);
		// Creates any missing parent directories. If the directory still does not exist, the
		// FileWriter below throws.
		exportDir.mkdirs();
		
		// The file name comes from the settings with .imp appended, inside the directory just
		// created.
		String exportPath = exportDirPath + template.getSimplyAccountingSettings().getFileName() + EXPORT_FILE_EXTENSION;
				
		File file = new File(exportPath);
		
		// The file is opened, and so truncated or created, before parse runs. If parse throws, the
		// file is left empty.
		try (FileWriter fileWriter = new FileWriter(file); BufferedWriter bufferedWriter = new BufferedWriter(fileWriter))
		{
			String exportData = parse(exportDirPath);
			
			bufferedWriter.write(exportData);
		}
		
		// This is reached only if writing and closing succeeded. If they throw, the ids that parse
		// already added to the in-memory export list stay there unsaved.
		SimplyAccountingTemplateDataManager.getInstance().saveExportList();
	}
	
	/**
	 * Filters the given records by employee again, then keeps the latest in-time, formatted as
	 * MM-dd-yyyy. For records clocked in on two different days, the later day is returned. With no
	 * matching records it returns "".
	 */
	private static String getMaxInTimeString(ArrayList<TimeRecord> employeeTimeRecordList, Employee employee) throws IOException
	{
		String maxInTimeString = "";
		
		ArrayList<ZonedDateTime> inTimeList = new ArrayList<ZonedDateTime>();
		
		for (TimeRecord timeRecord : employeeTimeRecordList)
		{
			if (timeRecord.getEmployee().compareTo(employee) == 0)
			{
				inTimeList.add(timeRecord.getInTimeStampAsZonedDateTime());
			}
		}
		
		if (inTimeList.size() > 0)
		{
			ZonedDateTime maxDateTime = inTimeList.get(0);
			
			for (int i = 1; i < inTimeList.size(); i++)
			{
				ZonedDateTime dateTime = inTimeList.get(i);
				
				if (dateTime.isAfter(maxDateTime))
				{
					maxDateTime = dateTime;
				}
			}
			
			maxInTimeString = IN_TIME_DATE_FORMATTER.format(maxDateTime);
		}
		
		return maxInTimeString;
	}
	
	/**
	 * Duplicates are removed through Employee's equals and hashCode. The other methods match
	 * employees with compareTo == 0, so the two must agree or records can be dropped or doubled.
	 * Sorting by natural order fixes the slip order in the output.
	 */
	private ArrayList<Employee> getUniqueEmployeeList() throws IOException
	{
		HashSet<Employee> employeeHashSet = new HashSet<Employee>();
		
		for (TimeRecord timeRecord : timeRecordList)
		{
			employeeHashSet.add(timeRecord.getEmployee());
		}
		
		ArrayList<Employee> employeeList = new ArrayList<Employee>(employeeHashSet);
		Collections.sort(employeeList);
		
		return employeeList;
	}
	
	/**
	 * Scans the full record list once for each employee, so total work grows with employees times
	 * records.
	 */
	private ArrayList<TimeRecord> getEmployeeTimeRecordList(Employee employee) throws IOException
	{
		ArrayList<TimeRecord> employeeTimeRecordList = new ArrayList<TimeRecord>();
		
		for (TimeRecord timeRecord : timeRecordList)
		{
			if (timeRecord.getEmployee().compareTo(employee) == 0)
			{
				employeeTimeRecordList.add(timeRecord);
			}
		}
		
		return employeeTimeRecordList;
	}
	
	public String parse(String exportDirPath) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		String lineEndingValue = getLineEndingValue();

		//write header
		builder.append("<Version>");
		builder.append(lineEndingValue);
		
		// A region code of 0 is written as an empty quoted field rather than "0".
		String regionCode = (template.getSimplyAccountingSettings().getRegionCode() != 0) ? String.valueOf(template.getSimplyAccountingSettings().getRegionCode()) : "";
		
		// With region code 0 this line reads "12001", "".
		builder.append("\"12001\", " + "\"" + regionCode + "\"");
		builder.append(lineEndingValue);
			
		builder.append("</Version>");
				
		//Make a list of all unique employees
		ArrayList<Employee> employeeList = getUniqueEmployeeList();
		
		Iterator<Employee> employeeIterator = employeeList.iterator();
		Employee employee;
		
		while (employeeIterator.hasNext())
		{
			employee = employeeIterator.next();
			ArrayList<TimeRecord> employeeTimeRecordList = getEmployeeTimeRecordList(employee);
			
			//write time slip
			builder.append(lineEndingValue);
			builder.append("<Timeslip>");
			builder.append(lineEndingValue);
			builder.append("\"" + employee.getFullName() + "\"");
			builder.append(lineEndingValue);
			// Written as the quoted count, an empty field, then the latest in-date, for example
			// "3",,"<MM-dd-yyyy>" for three records.
			builder.append("\"" + employeeTimeRecordList.size() + "\",," + "\"" + getMaxInTimeString(employeeTimeRecordList, employee) + "\"");
			
			Iterator<TimeRecord> timeRecordIterator = employeeTimeRecordList.iterator();
			TimeRecord timeRecord;
			
			while (timeRecordIterator.hasNext())
			{
				// Each record produces one line: the location name, the task code and the total
				// seconds formatted by convertSecondsToTimeString. A missing location or task, or
				// a null name or code, is written as "".
				timeRecord = timeRecordIterator.next();

				//write line items
				builder.append(lineEndingValue);
				
				//write job and costcode
				builder.append("\"" + ((timeRecord.getLocation() != null && timeRecord.getLocation().getName() != null) ? timeRecord.getLocation().getName() : "") + "\", \"" + ((timeRecord.getTask() != null && timeRecord.getTask().getCode() != null) ? timeRecord.getTask().getCode() : "") + "\", " + "\"" + TimeRecordParser.convertSecondsToTimeString(timeRecord.getTotalTime()) + "\"");
				
				// parse has this side effect even when called directly, not only through export.
				SimplyAccountingTemplateDataManager.getInstance().getExportList().addEntry(timeRecord.getId());
			}
			
			//write end time slip
			builder.append(lineEndingValue);
			builder.append("</Timeslip>");
		}
		
		// The output always ends with a line ending. With no records it is only the Version block.
		builder.append(lineEndingValue);
		
		return builder.toString();
	}
}
