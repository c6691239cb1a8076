package com.galleto.interfaces.file.dto;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * The ids of the records exported so far, by kind of record (e.g. "Forms").
 */
public class ExportList {

	private HashMap<String, TreeSet<String>> entries = new HashMap<>();

	public void addEntry(String entityType, String id) {
		// One sorted set per kind of record. Adding the same id twice keeps only one entry.
		this.entries.computeIfAbsent(entityType, key -> new TreeSet<>()).add(id);
	}
}
