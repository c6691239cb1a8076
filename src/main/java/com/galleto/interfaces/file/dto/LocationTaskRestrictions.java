/*
 * Pairs a location with a set of tasks and builds one import JSON object: the location's own
 * import JSON, plus a "permittedTaskIds" array holding each task's external id.
 */
package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.file.json.LocationJson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.HashSet;

public class LocationTaskRestrictions {
	private Location location;
	private HashSet<Task> tasks;

	/**
	 * @return the location
	 */
	public Location getLocation() {
		return this.location;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * @return the tasks
	 */
	public HashSet<Task> getTasks() {
		return this.tasks;
	}

	/**
	 * @param tasks the tasks to set
	 */
	public void setTasks(HashSet<Task> tasks) {
		this.tasks = tasks;
	}
	
	/**
	 * The tasks set must be set before this call, since a null set throws NullPointerException in
	 * the loop.
	 */
	public JsonObject toJsonObject() throws IOException {
		JsonObject jsonObject = LocationJson.toJsonObjectForImport(this.location, false);
		
		JsonArray jsonArray = new JsonArray();
		// HashSet iteration order is unspecified, so the order of ids in the array can differ
		// between runs.
		for(Task task : this.tasks) {
			jsonArray.add(new JsonPrimitive(task.getExternalId()));
		}
		
		// Replaces any value the location JSON already holds under this key.
		jsonObject.add("permittedTaskIds", jsonArray);
		
		return jsonObject;
	}
}
