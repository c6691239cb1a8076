/*
 * Shows one list's records in a table whose model comes from ListManager, with radio buttons
 * choosing between the active and the inactive records. The panel only routes its buttons to
 * ListManager: loading the chosen status, selecting or deselecting all, activating or
 * deactivating, and reloading. Activate is visible only when Inactive is chosen and Deactivate
 * only when Active is chosen, so the status button shown always applies to the records listed.
 * setComponentsEnabled lets a caller lock every control while work runs.
 */
package com.galleto.xpressmax.ui;

import com.galleto.interfaces.Utils;
import com.galleto.xpressmax.ListManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * One tab of Manage Lists: the active or the inactive records of a list, with selection and the
 * status change that fits the records shown.
 */
public class ListPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ListManager listManager;
	private final JRadioButton activeButton = new JRadioButton("Active", true);
	private final JRadioButton inactiveButton = new JRadioButton("Inactive");
	private final JButton selectAllButton = new JButton("Select All");
	private final JButton deselectAllButton = new JButton("Deselect All");
	private final JButton activateButton = new JButton("Activate");
	private final JButton deactivateButton = new JButton("Deactivate");
	private final JButton reloadButton = new JButton("Reload");

	public ListPanel(ListManager listManager) {
		super(new BorderLayout());
		this.listManager = listManager;

		// Grouping the radio buttons keeps exactly one status chosen, so loadList can treat "not
		// Active" as Inactive.
		ButtonGroup statusGroup = new ButtonGroup();
		statusGroup.add(activeButton);
		statusGroup.add(inactiveButton);
		activeButton.addActionListener(e -> loadList());
		inactiveButton.addActionListener(e -> loadList());
		selectAllButton.addActionListener(e -> listManager.selectAll());
		deselectAllButton.addActionListener(e -> listManager.deselectAll());
		activateButton.addActionListener(e -> changeStatus(true));
		deactivateButton.addActionListener(e -> changeStatus(false));
		// Reload calls ListManager's own loadList, not this panel's, so the radio choice is not
		// consulted and the status buttons are not updated here.
		reloadButton.addActionListener(e -> listManager.loadList());

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(activeButton);
		buttonPanel.add(inactiveButton);
		buttonPanel.add(selectAllButton);
		buttonPanel.add(deselectAllButton);
		buttonPanel.add(activateButton);
		buttonPanel.add(deactivateButton);
		buttonPanel.add(reloadButton);

		JTable table = new JTable(listManager.getTableModel());
		add(buttonPanel, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		// Sets the button visibility for the initial Active choice; the constructor itself loads
		// no records.
		updateStatusButtons();
	}

	/**
	 * Fills the table with the active or the inactive records, as chosen.
	 */
	public void loadList() {
		try {
			if (activeButton.isSelected()) {
				listManager.loadActiveList();
			} else {
				listManager.loadInactiveList();
			}
		} catch (IOException e) {
			// The status buttons are still updated after a failed load, so they match the radio
			// choice even when the table does not.
			Utils.showExceptionDialog(e, null);
		}
		updateStatusButtons();
	}

	/**
	 * Runs the status change on the current thread and does not reload the list afterwards; any
	 * refresh of the table after a change is left to ListManager.
	 */
	private void changeStatus(boolean activate) {
		try {
			if (activate) {
				listManager.activate();
			} else {
				listManager.deactivate();
			}
		} catch (IOException e) {
			Utils.showExceptionDialog("Could not change the status.", e);
		}
	}

	private void updateStatusButtons() {
		activateButton.setVisible(inactiveButton.isSelected());
		deactivateButton.setVisible(activeButton.isSelected());
	}

	public void setComponentsEnabled(boolean enabled) {
		activeButton.setEnabled(enabled);
		inactiveButton.setEnabled(enabled);
		selectAllButton.setEnabled(enabled);
		deselectAllButton.setEnabled(enabled);
		// Both status buttons are enabled or disabled together; which one is visible is decided
		// separately by updateStatusButtons.
		activateButton.setEnabled(enabled);
		deactivateButton.setEnabled(enabled);
		reloadButton.setEnabled(enabled);
	}
}
