package com.galleto.interfaces.file.dto;

/**
 * One row of a location/task restrictions import: a task permitted at a location, with optional
 * budget hours and units.
 */
public class LocationTask extends WorkMaxDto {

	/**
	 * The location and the task are held as records, not as ids.
	 */
	private Location location;
	private Task task;
	/**
	 * The budgets are boxed, so a row with no budget keeps null rather than zero.
	 */
	private Double budgetHours;
	private Double budgetUnits;

	public Location getLocation() {
		return this.location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Task getTask() {
		return this.task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public Double getBudgetHours() {
		return this.budgetHours;
	}

	public void setBudgetHours(Double budgetHours) {
		this.budgetHours = budgetHours;
	}

	public Double getBudgetUnits() {
		return this.budgetUnits;
	}

	public void setBudgetUnits(Double budgetUnits) {
		this.budgetUnits = budgetUnits;
	}
}
