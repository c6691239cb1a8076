package com.galleto.interfaces.file.gui;

/**
 * A piece of work run by a LoadingTaskManager: load() runs off the event dispatch thread, then
 * loadCompleted() runs on it.
 */
public abstract class LoadingTask {

	/**
	 * Shown while load() runs.
	 */
	public abstract String getLoadingMessage();

	public abstract void load();

	/**
	 * This also runs when load() throws.
	 */
	public abstract void loadCompleted();
}
