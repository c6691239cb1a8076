/*
 * Holds an employee's identity fields, with each setter passing its value through trimString, and
 * links to a user record by user_id. Custom field values are read and written by sort order
 * through CustomFieldUtils, checked against the employee custom field set. The setter stores
 * whatever list that helper returns. isAdministrator goes from the user to the user's roles
 * through two data managers. compareTo supplies the order used when employees are sorted.
 */
package com.galleto.interfaces.file.dto;

import com.galleto.enums.RoleOption;
import com.galleto.interfaces.file.datamanager.CustomFieldSetDataManager;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.RoleDataManager;
import com.galleto.interfaces.file.datamanager.UserDataManager;
import com.galleto.timesuite.utils.CustomFieldUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Employee record. Its natural order sorts by last name, first name, then id, case-insensitive
 * with nulls first, so two employees compare equal only when they are the same record.
 */
public class Employee extends WorkMaxDto implements Importable, WithCode, Comparable<Employee> {

	private String code;
	private String firstName;
	private String middleName;
	private String lastName;
	private String pin;
	private String user_id;
	private ArrayList<CustomField> customFields;

	@Override
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = trimString(code);
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = trimString(firstName);
	}

	public String getMiddleName() {
		return this.middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = trimString(middleName);
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = trimString(lastName);
	}

	/**
	 * First, middle and last name joined by spaces, leaving out the blank ones.
	 */
	public String getFullName() {
		StringBuilder fullName = new StringBuilder();
		for (String name : new String[] { this.firstName, this.middleName, this.lastName }) {
			if (name != null && !name.trim().isEmpty()) {
				// The separator is added only once something has already been appended, and each
				// part is trimmed. For example, first "Ana", middle "  " and last " Ruiz " give
				// "Ana Ruiz": the middle name is skipped as blank.
				fullName.append(fullName.length() > 0 ? " " : "").append(name.trim());
			}
		}
		return fullName.toString();
	}

	public String getPin() {
		return this.pin;
	}

	public void setPin(String pin) {
		this.pin = trimString(pin);
	}

	public String getUser_id() {
		return this.user_id;
	}

	public ArrayList<CustomField> getCustomFields() {
		return this.customFields;
	}

	public String getCustomFieldValue(Integer sortOrder) throws IOException {
		// The employee custom field set is fetched before the helper runs, so this can throw
		// IOException whatever customFields holds.
		return CustomFieldUtils.getCustomFieldValue(sortOrder, this.customFields,
				CustomFieldSetDataManager.getEmployeeCustomFieldSet());
	}

	public void setCustomFieldValue(String value, Integer sortOrder) throws IOException {
		// The field is replaced by the list the helper returns; it is not edited in place here.
		this.customFields = CustomFieldUtils.setCustomFieldValue(value, sortOrder, this.customFields,
				CustomFieldSetDataManager.getEmployeeCustomFieldSet());
	}

	/**
	 * An administrator is an employee whose user holds a role of the System (platform) module.
	 */
	public boolean isAdministrator() throws IOException {
		// Returns false without reading any roles when no user matches user_id or that user has no
		// role ids.
		User user = UserDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.user_id);
		if (user != null && user.getRoleIds() != null) {
			for (Role role : RoleDataManager.getInstance().getDataByFieldValues(DataManager.ByField.ID, user.getRoleIds())) {
				// Stops at the first SYSTEM role. Roles of any other option do not count.
				if (role.getRoleOption() == RoleOption.SYSTEM) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int compareTo(Employee otherEmployee) {
		// Middle name and code play no part in the order. For example, "Smith, anna" comes before
		// "smith, Bob": the last names tie when case is ignored, then "anna" sorts before "Bob".
		// Records that tie on both names are ordered by id.
		Comparator<Employee> comparator = Comparator.comparing(Employee::getLastName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
		comparator = comparator.thenComparing(Employee::getFirstName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
		comparator = comparator.thenComparing(Employee::getId, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
		return comparator.compare(this, otherEmployee);
	}
}
