package com.galleto.interfaces.file.dto;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The records an export list is narrowed to, by id. An empty set lets every record through; a
 * record without the associated record is left out once its set is narrowed.
 */
public class Filters {

	private final HashSet<String> employeeIds = new HashSet<>();
	private final HashSet<String> locationIds = new HashSet<>();
	private final HashSet<String> taskIds = new HashSet<>();
	private final HashSet<String> assetIds = new HashSet<>();

	public HashSet<String> getEmployeeIds() {
		return this.employeeIds;
	}

	public HashSet<String> getLocationIds() {
		return this.locationIds;
	}

	public HashSet<String> getTaskIds() {
		return this.taskIds;
	}

	public HashSet<String> getAssetIds() {
		return this.assetIds;
	}

	public boolean include(Employee employee) {
		return include(this.employeeIds, employee);
	}

	public boolean include(Location location) {
		return include(this.locationIds, location);
	}

	public boolean include(Task task) {
		return include(this.taskIds, task);
	}

	public boolean include(Asset asset) {
		return include(this.assetIds, asset);
	}

	/**
	 * True when any asset of the list passes.
	 */
	public boolean include(ArrayList<Asset> assetList) {
		// Checked first, so the list is not walked when there is no asset filter.
		if (this.assetIds.isEmpty()) {
			return true;
		}
		// assetList must not be null once asset ids are set.
		for (Asset asset : assetList) {
			if (include(asset)) {
				return true;
			}
		}
		return false;
	}

	private static boolean include(HashSet<String> ids, WorkMaxDto workMaxDto) {
		// An empty set passes everything, even a null record. Once the set is narrowed, a null
		// record is always left out.
		return ids.isEmpty() || (workMaxDto != null && ids.contains(workMaxDto.getId()));
	}
}
