package com.galleto.xpressmax.datamanagers;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * The ids of the time records exported to accounting, with the time of export, kept in the file
 * exportedTime in the working directory.
 */
public class TimeRecordExportManager {
	private static final String EXPORTED_FILE_NAME = "exportedTime";

	private static volatile TimeRecordExportManager instance;
	private final Properties flagged = new Properties();

	private TimeRecordExportManager() {
		// The path is relative to the working directory.
		try (Reader reader = new FileReader(EXPORTED_FILE_NAME)) {
			flagged.load(reader);
		} catch (FileNotFoundException e) {
			// nothing exported yet
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static TimeRecordExportManager getInstance() {
		if (instance == null) {
			synchronized (TimeRecordExportManager.class) {
				if (instance == null) {
					instance = new TimeRecordExportManager();
				}
			}
		}
		return instance;
	}

	public boolean isExported(String timeRecordId) {
		return flagged.containsKey(timeRecordId);
	}

	public void flagAsExported(String timeRecordId, Timestamp exportDate) {
		// The value is Timestamp.toString, in the form yyyy-mm-dd hh:mm:ss.fffffffff.
		flagged.setProperty(timeRecordId, exportDate.toString());
	}

	/**
	 * Only memory is cleared; store must be called to persist the change.
	 */
	public void clearAllExportedFlags() {
		flagged.clear();
	}

	public Properties getFlagged() {
		// This is the live set, so changes made through it count as flags.
		return flagged;
	}

	/**
	 * Writes the flags to the file; a failure is printed.
	 */
	public void store() {
		// The whole file is rewritten with the current flags.
		try (Writer writer = new FileWriter(EXPORTED_FILE_NAME)) {
			flagged.store(writer, "Time records exported to accounting");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
