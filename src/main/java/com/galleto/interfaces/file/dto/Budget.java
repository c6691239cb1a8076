package com.galleto.interfaces.file.dto;

import java.util.Comparator;

/**
 * Hours and units budgeted for one task at a location. Budgets order by task id, so a location
 * keeps one budget per task.
 */
public class Budget implements Comparable<Budget> {

	private String task_id;
	private Double budgetHours;
	private Double budgetUnits;

	public String getTask_id() {
		return this.task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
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

	/**
	 * Orders by task id alone, nulls first. Two budgets for one task compare equal, so a sorted
	 * set keeps only one of them.
	 */
	@Override
	public int compareTo(Budget otherBudget) {
		return Comparator.nullsFirst(String::compareTo).compare(this.task_id, otherBudget.task_id);
	}
}
