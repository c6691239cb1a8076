package com.galleto.interfaces.quickbooks.datamanagers;

import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.interfaces.file.dto.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The QuickBooks names of WorkMax tasks. QuickBooks names a sub-item after its parents,
 * "Parent:Child", as the full names of tasks are built.
 */
public class QBTranslationsDataManager {
	/**
	 * volatile so the double-checked locking in getInstance never hands out a half-built instance.
	 */
	private static volatile QBTranslationsDataManager instance;

	private HashSet<Task> tasks = new HashSet<>();
	private final HashMap<String, String> taskLookup = new HashMap<>();

	private QBTranslationsDataManager() {}

	public static QBTranslationsDataManager getInstance() {
		if (instance == null) {
			synchronized (QBTranslationsDataManager.class) {
				if (instance == null) {
					instance = new QBTranslationsDataManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Loads the tasks with their parents. A failure is shown when showErrors is set, else printed.
	 */
	public void loadQBData(boolean forceReload, boolean showErrors) {
		try {
			TaskDataManager.getInstance().loadAllData(forceReload);
			tasks = TaskDataManager.getInstance().getAllData();
		} catch (IOException e) {
			if (showErrors) {
				Utils.showExceptionDialog("Could not load the tasks for QuickBooks.", e);
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Run after loadQBData; the lookup is rebuilt from scratch, and a task id seen twice keeps the
	 * last full name.
	 */
	public void loadTaskLookup() {
		taskLookup.clear();
		for (Task task : tasks) {
			taskLookup.put(task.getId(), task.getFullName());
		}
	}

	/**
	 * The QuickBooks item name of the task, null for a task not loaded.
	 */
	public String getTaskName(String taskId) {
		return taskLookup.get(taskId);
	}
}
