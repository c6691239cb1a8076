package com.galleto.xpressmax.entity;

import com.galleto.enums.PayType;

import java.util.HashMap;

/**
 * An accounting template: the accounting program ("Quickbooks" or "Sage 100"), the company
 * database it is reached by over JDBC, and the QuickBooks payroll item of each pay type.
 */
public class TemplateProperties {
	/**
	 * Gson fills these fields by name from the template JSON, so renaming one changes the file
	 * format.
	 */
	private String acctTypeProp;
	private String jdbcDriver;
	private String jdbcUrl;
	private String company;
	private String userName;
	private String password;
	private HashMap<PayType, String> payrollItems;

	public String getAcctTypeProp() {
		return acctTypeProp;
	}

	/**
	 * Null when the program is not reached over JDBC.
	 */
	public String getJdbcDriver() {
		return jdbcDriver;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public String getCompany() {
		return company;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * "" for a pay type the template gives none.
	 */
	public String getPayrollItem(PayType payType) {
		// Both a null map and a missing entry give "".
		return (payrollItems != null && payrollItems.get(payType) != null) ? payrollItems.get(payType) : "";
	}
}
