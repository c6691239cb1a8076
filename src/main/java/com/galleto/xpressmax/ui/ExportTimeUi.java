/*
 * Lets the user pick a date range, list the closed time records in it with a tick box each, and
 * send the ticked ones through ExportManager. Every step runs as a LoadingTask: runTask disables
 * both buttons and shows the loading panel at the bottom, and each task's loadCompleted decides
 * whether the buttons come back on. The constructor starts connect, so List and Export stay
 * disabled until a template loads, a connection is made and time export is supported. After an
 * export the range is listed again, which refreshes the table and re-enables the buttons.
 */
package com.galleto.xpressmax.ui;

import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.gui.LoadingTask;
import com.galleto.interfaces.file.gui.LoadingTaskManager;
import com.galleto.interfaces.quickbooks.QBRecord;
import com.galleto.xpressmax.datamanagers.ExportManager;
import com.galleto.xpressmax.sage100.Sage100Record;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.table.AbstractTableModel;

/**
 * Exports the closed time records of a date range, not exported before, to the accounting program
 * of the active template (./active/*.xmgson).
 */
public class ExportTimeUi extends JInternalFrame {

	private static final long serialVersionUID = 1L;
	private final ExportManager exportManager = ExportManager.getInstance();
	/**
	 * The default range runs from seven days before today through today, each spinner holding
	 * midnight local time of its day.
	 */
	private final JSpinner fromSpinner = createDateSpinner(LocalDate.now().minusDays(7));
	private final JSpinner throughSpinner = createDateSpinner(LocalDate.now());
	private final JButton listButton = new JButton("List");
	private final JButton exportButton = new JButton("Export");
	private final ExportRecordTableModel tableModel = new ExportRecordTableModel();
	private final LoadingTaskManager loadingTaskManager = new LoadingTaskManager();

	public ExportTimeUi() {
		super("Export Time", true, true, true, true);
		JPanel rangePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rangePanel.add(new JLabel("From"));
		rangePanel.add(fromSpinner);
		rangePanel.add(new JLabel("Through"));
		rangePanel.add(throughSpinner);
		rangePanel.add(listButton);
		rangePanel.add(exportButton);
		listButton.addActionListener(e -> listRecords());
		exportButton.addActionListener(e -> exportRecords());
		getContentPane().add(rangePanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
		setSize(900, 500);
		connect();
	}

	private static JSpinner createDateSpinner(LocalDate date) {
		// The spinner steps by day and has no minimum or maximum; its value is midnight in the
		// system time zone, so getDate converts it back to the same local date.
		JSpinner spinner = new JSpinner(new SpinnerDateModel(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()), null, null, java.util.Calendar.DAY_OF_MONTH));
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
		return spinner;
	}

	/**
	 * Reads the spinner's Date in the system time zone; any time of day in the value is dropped by
	 * toLocalDate.
	 */
	private static LocalDate getDate(JSpinner spinner) {
		return ((Date) spinner.getValue()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private void setComponentsEnabled(boolean enabled) {
		listButton.setEnabled(enabled);
		exportButton.setEnabled(enabled);
	}

	/**
	 * The buttons stay disabled until the task's loadCompleted turns them back on; the panel
	 * returned by runTasks is placed in the SOUTH region of the content pane.
	 */
	private void runTask(LoadingTask loadingTask) {
		setComponentsEnabled(false);
		loadingTaskManager.addLoadingTask(loadingTask);
		getContentPane().add(loadingTaskManager.runTasks(), BorderLayout.SOUTH);
	}

	private void connect() {
		runTask(new LoadingTask() {
			private String message;
			private IOException ioe;

			@Override
			public String getLoadingMessage() {
				return "Loading the active template and connecting ...";
			}

			@Override
			public void load() {
				try {
					// A non-null message from loadTemplateAndConnect is an error to show; null
					// means connected, and the two checks below may then still set a message or
					// load the QBRecord side's data.
					message = exportManager.loadTemplateAndConnect(null);
					// An unsupported accounting type is reported like a connection failure, so it
					// also leaves both buttons disabled.
					if (message == null && !exportManager.timeExportSupported()) {
						message = "Time records cannot be exported to " + exportManager.getTemplateAcctType() + ".";
					} else if (message == null && exportManager.isAcctType_Quickbooks()) {
						exportManager.loadQuickbooksData();
					}
				} catch (IOException e) {
					ioe = e;
				}
			}

			@Override
			public void loadCompleted() {
				// Only the success branch re-enables the buttons, so after an exception or a
				// message the window can neither list nor export.
				if (ioe != null) {
					Utils.showExceptionDialog("Could not load the active template.", ioe);
				} else if (message != null) {
					JOptionPane.showMessageDialog(ExportTimeUi.this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
				} else {
					setComponentsEnabled(true);
				}
			}
		});
	}

	private void listRecords() {
		// Both dates are read before the task starts, so edits made to the spinners while it loads
		// don't change the query.
		final LocalDate from = getDate(fromSpinner);
		final LocalDate through = getDate(throughSpinner);
		runTask(new LoadingTask() {
			private ArrayList<ExportRecordSelect> timeSelection;
			private IOException ioe;

			@Override
			public String getLoadingMessage() {
				return "Loading closed time records ...";
			}

			@Override
			public void load() {
				try {
					// The range is inclusive at both ends: it runs from 00:00 on the first day to
					// LocalTime.MAX (23:59:59.999999999) on the last, so a record starting late on
					// the through day is still listed.
					timeSelection = exportManager.loadExportClosedTimeRecords(from.atStartOfDay(), through.atTime(LocalTime.MAX));
				} catch (IOException e) {
					ioe = e;
				}
			}

			@Override
			public void loadCompleted() {
				// The buttons come back on whether or not loading failed; after a failure the
				// table keeps its previous rows.
				setComponentsEnabled(true);
				if (ioe != null) {
					Utils.showExceptionDialog("Could not load the time records.", ioe);
				} else {
					tableModel.setTimeSelection(timeSelection);
				}
			}
		});
	}

	private void exportRecords() {
		// The status dialog is modeless and is shown before the task starts, so the export can
		// write progress into it while the rest of the application stays usable.
		final StatusDialog statusDialog = new StatusDialog();
		statusDialog.showDialog(this, getTitle());
		runTask(new LoadingTask() {
			private IOException ioe;

			@Override
			public String getLoadingMessage() {
				return "Exporting time records ...";
			}

			@Override
			public void load() {
				try {
					// Passes the same list object the table shows, so each row's selected flag is
					// read as the user left it.
					exportManager.sendSelectedExportTimeRecords(tableModel.getTimeSelection(), statusDialog);
				} catch (IOException e) {
					ioe = e;
				}
			}

			@Override
			public void loadCompleted() {
				if (ioe != null) {
					Utils.showExceptionDialog("Could not export the time records.", ioe);
				}
				// Relisting runs even after a failure; it re-enables the buttons and reloads the
				// table so it reflects what the export changed.
				listRecords();
			}
		});
	}

	/**
	 * Column 0 is the editable Export tick box, backed by each row's selected flag; columns 1 to 5
	 * are read-only text taken from the wrapped QBRecord or Sage100Record.
	 */
	private static class ExportRecordTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] columns = { "Export", "Employee", "Start", "Job", "Task", "Duration" };
		private ArrayList<ExportRecordSelect> timeSelection = new ArrayList<>();

		public ArrayList<ExportRecordSelect> getTimeSelection() {
			return timeSelection;
		}

		/**
		 * Keeps the given list rather than copying it, so tick box changes write into the same
		 * list that exportRecords later sends.
		 */
		public void setTimeSelection(ArrayList<ExportRecordSelect> timeSelection) {
			this.timeSelection = timeSelection;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return timeSelection.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Only column 0 is editable, so the value here is always the Boolean from the tick
			// box.
			timeSelection.get(row).setSelected((Boolean) value);
		}

		@Override
		public Object getValueAt(int row, int column) {
			ExportRecordSelect exportRecordSelect = timeSelection.get(row);
			if (column == 0) {
				return exportRecordSelect.isSelected();
			}
			// For columns 1 to 5 the array index is column - 1; for example, column 3 picks the
			// job name.
			if (exportRecordSelect.getAbttRec() instanceof QBRecord) {
				QBRecord qbRecord = (QBRecord) exportRecordSelect.getAbttRec();
				return new String[] { qbRecord.getEmployeeName(), qbRecord.getDisplayStartTime(), qbRecord.getJobName(), qbRecord.getTaskName(), qbRecord.getDuration() }[column - 1];
			}
			// Any row that is not a QBRecord is cast to Sage100Record. The Job cell is the job
			// object id, followed for a phase by " / " and the phase id, and the Task cell is the
			// task item's cost code.
			Sage100Record mbRecord = (Sage100Record) exportRecordSelect.getAbttRec();
			String job = mbRecord.getJobObjectId() + (mbRecord.isPhase() ? " / " + mbRecord.getPhaseId() : "");
			return new String[] { mbRecord.getEmployeeName(), mbRecord.getDisplayStartTime(), job, mbRecord.getTaskItem().getCostCodeCode(), mbRecord.getDuration() }[column - 1];
		}
	}
}
