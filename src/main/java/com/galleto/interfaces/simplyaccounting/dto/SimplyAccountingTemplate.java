/*
 * Pairs a template name with its Simply Accounting settings.
 */
package com.galleto.interfaces.simplyaccounting.dto;

public class SimplyAccountingTemplate
{
	private String name;
	private SimplyAccountingSettings simplyAccountingSettings;
	
	public SimplyAccountingTemplate(String name, SimplyAccountingSettings simplyAccountingSettings)
	{
		this.name = name;
		this.simplyAccountingSettings = simplyAccountingSettings;
	}
	
	public String getName()
	{
		return name;
	}
	
	public SimplyAccountingSettings getSimplyAccountingSettings()
	{
		return simplyAccountingSettings;
	}
	
	@Override
	public String toString()
	{
		// The name alone, so a JComboBox of templates lists them by name.
		return name;
	}
}
