package com.galleto.xpressmax;

import java.io.IOException;

import javax.swing.table.AbstractTableModel;

/**
 * What a list panel asks of the list it shows: its table model, loading its active or inactive
 * records, selection, and status changes of the selected records.
 */
public interface ListManager {

	AbstractTableModel getTableModel();

	/**
	 * Active and inactive records are loaded separately, and either load may fail with an
	 * IOException from the service.
	 */
	void loadActiveList() throws IOException;

	void loadInactiveList() throws IOException;

	/**
	 * Reloads the records from the service; the panel is then refilled.
	 */
	void loadList();

	void selectAll();

	void deselectAll();

	void activate() throws IOException;

	void deactivate() throws IOException;
}
