/*
 * Holds the fields every record shares: id, external id, status, record type and created and
 * updated instants. It also carries per-import working state: selection, the chosen import action
 * and a parsing error report. That state is transient, so it is left out when the record is
 * serialized.
 */
package com.galleto.interfaces.file.dto;

import com.galleto.enums.ImportAction;
import com.galleto.interfaces.Utils;

import java.time.Instant;
import java.time.ZonedDateTime;

/**
 * Base of every record read from the data service. Status 1 is active, 2 inactive and 3 deleted.
 */
public abstract class WorkMaxDto {

	private String id;
	private String externalId;
	/**
	 * A new record starts as 1, active, until a value is set or read in.
	 */
	private int status = 1;
	/**
	 * Has a getter but no setter in this class.
	 */
	private int recordType;
	private Instant createdTimestamp;
	private Instant updatedTimestamp;
	/**
	 * Transient, like the two fields below, so these are never written out with the record.
	 */
	private transient boolean selected;
	private transient ImportAction importAction = ImportAction.NONE;
	private transient ParsingErrorReport parsingErrorReport = new ParsingErrorReport();

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExternalId() {
		return this.externalId;
	}

	public void setExternalId(String externalId) {
		// External ids are trimmed, so " A1 " and "A1" are stored the same; null stays null.
		this.externalId = trimString(externalId);
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRecordType() {
		return this.recordType;
	}

	public ZonedDateTime getCreatedTimestampAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.createdTimestamp);
	}

	public ZonedDateTime getUpdatedTimestampAsZonedDateTime() {
		return Utils.getAsZonedDateTime(this.updatedTimestamp);
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ImportAction getImportAction() {
		return this.importAction;
	}

	public void setImportAction(ImportAction importAction) {
		this.importAction = importAction;
	}

	public ParsingErrorReport getParsingErrorReport() {
		// Rebuilds the report if the field is null, so callers never get null back.
		if (this.parsingErrorReport == null) {
			this.parsingErrorReport = new ParsingErrorReport();
		}
		return this.parsingErrorReport;
	}

	/**
	 * Trims a value, keeping null as null.
	 */
	protected static String trimString(String value) {
		return value != null ? value.trim() : null;
	}
}
