package com.galleto.interfaces.simplyaccounting.dto;

/**
 * Where and how a timeslip import file is written. A region code of 0 means none.
 */
public class SimplyAccountingSettings
{
	private String exportPath;
	private String fileName;
	/**
	 * One of the TemplateConstants line-ending strings offered in SimplyAccountingUi.
	 */
	private String lineEnding;
	/**
	 * SimplyAccountingUi allows 0 to 999.
	 */
	private int regionCode;
	
	public SimplyAccountingSettings(String exportPath, String fileName, String lineEnding, int regionCode)
	{
		this.exportPath = exportPath;
		this.fileName = fileName;
		this.lineEnding = lineEnding;
		this.regionCode = regionCode;
	}
	
	public String getExportPath()
	{
		return exportPath;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public String getLineEnding()
	{
		return lineEnding;
	}
	
	public int getRegionCode()
	{
		return regionCode;
	}
}
