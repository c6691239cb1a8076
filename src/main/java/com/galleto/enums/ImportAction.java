/*
 * Per-record import actions: DataManager.importData POSTs INSERT records, skips NONE and PUTs the
 * rest; toString gives the label, e.g. Insert.
 */
package com.galleto.enums;

public enum ImportAction {
	NONE("None"),
	INSERT("Insert"),
	UPDATE("Update"),
	ACTIVATE("Activate"),
	DEACTIVATE("Deactivate"),
	RESTORE("Restore");

	private final String label;

	ImportAction(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
