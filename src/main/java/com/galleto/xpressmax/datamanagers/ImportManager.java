package com.galleto.xpressmax.datamanagers;

import com.galleto.xpressmax.entity.TemplateProperties;
import com.galleto.xpressmax.sage100.MBDataManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Reads from the Sage 100 Contractor company database what time records are exported with: the
 * employees' pay rates, workers' comp, pay group, local tax district and certified exemption, and
 * the departments.
 */
public class ImportManager {
	private ConnectionManager connectionManager;
	private final HashMap<String, HashMap<String, String>> employees = new HashMap<>();

	public void setConnectionManager(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	public void loadSage100Data(TemplateProperties templateProp) throws IOException {
		// setConnectionManager must be called first, and the database must already be connected.
		Connection connection = connectionManager.getConnection();
		if (connection == null) {
			throw new IOException("Not connected to the Sage 100 Contractor company " + templateProp.getCompany() + ".");
		}
		// The map is cleared before reading, so a failed read leaves it empty or partly filled.
		employees.clear();
		try (Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery("SELECT recnum, payrt1, payrt2, payrt3, prdiem, wrkcmp, paygrp, lcltax, crtexm FROM employ")) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				HashMap<String, String> employee = new HashMap<>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					// Keys are the lowercased column labels, so getEmployee's keys do not depend
					// on how the driver cases them.
					employee.put(metaData.getColumnLabel(i).toLowerCase(), resultSet.getString(i));
				}
				// Entries are keyed by recnum; a duplicate number keeps the row read last.
				employees.put(employee.get("recnum"), employee);
			}
			// Departments are read over the same connection, and their SQLException is wrapped in
			// the same way.
			MBDataManager.getInstance().loadDepartments(connection);
		} catch (SQLException e) {
			throw new IOException("Could not read the Sage 100 Contractor company " + templateProp.getCompany() + ".", e);
		}
	}

	/**
	 * The employee's columns (recnum, payrt1 regular, payrt2 overtime, payrt3 premium, prdiem per
	 * diem rate, wrkcmp, paygrp, lcltax, crtexm) by employee number; null for a number Sage does
	 * not know.
	 */
	public HashMap<String, String> getEmployee(String employeeNumber) {
		return employees.get(employeeNumber);
	}
}
