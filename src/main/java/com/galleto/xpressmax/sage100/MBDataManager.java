/*
 * Caches the Sage 100 Contractor department table as a map from department name to record number.
 * The map is filled from a JDBC connection and shared through one lazily created instance.
 */
package com.galleto.xpressmax.sage100;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * The Sage 100 Contractor departments, by name.
 */
public class MBDataManager {
	private static volatile MBDataManager instance;
	private final HashMap<String, String> departmentRefs = new HashMap<>();

	private MBDataManager() {}

	public static MBDataManager getInstance() {
		if (instance == null) {
			synchronized (MBDataManager.class) {
				if (instance == null) {
					instance = new MBDataManager();
				}
			}
		}
		return instance;
	}

	public void loadDepartments(Connection connection) throws SQLException {
		// Clearing first drops the departments of a previously loaded company; if the query then
		// fails, the map stays empty. With duplicate names, the last row read wins.
		departmentRefs.clear();
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery("SELECT recnum, dptnme FROM dptmnt")) {
			while (resultSet.next()) {
				departmentRefs.put(resultSet.getString("dptnme"), resultSet.getString("recnum"));
			}
		}
	}

	/**
	 * The department's record number, "" for a name Sage does not know.
	 */
	public String getDepartmentRefByName(String name) {
		return departmentRefs.getOrDefault(name, "");
	}
}
