/*
 * Builds an internal frame with four tabs for locations, employees, tasks and assets, where the
 * user checks rows and activates or deactivates them. Each tab pairs a checkbox table model with
 * an anonymous ListManager, and both are handed to a ListPanel. A tab's data is loaded the first
 * time the tab is selected: a LoadingTask calls the matching data manager's loadAllData and then
 * asks the panel to reload its list. Activate and deactivate first collect the checked rows and
 * ask the user to confirm. They then call WorkMaxDataManager and, only when it returns no message,
 * update each row's status and refill the table.
 */
package com.galleto.xpressmax.ui;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.AssetDataManager;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.gui.LoadingTask;
import com.galleto.interfaces.file.gui.LoadingTaskManager;
import com.galleto.timesuite.icons.IconResources;
import com.galleto.xpressmax.ListManager;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * Holds one ListManager, table model and ListPanel for each of the four entity types, so the tab
 * listener, the loaders and setComponentsEnabled can reach the panels by field.
 */
public class ListManagerUi extends JInternalFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Created in initComponents, which has to run before any addXxxTab method because each of them
	 * adds its panel to this pane.
	 */
	private JideTabbedPane tabbedPane;

	private ListManager locationListManager;
	private LocationTableModel locationTableModel;
	private ListPanel locationListPanel;

	private ListManager employeeListManager;
	private EmployeeTableModel employeeTableModel;
	private ListPanel employeeListPanel;

	private ListManager taskListManager;
	private TaskTableModel taskTableModel;
	private ListPanel taskListPanel;

	private ListManager assetListManager;
	private AssetTableModel assetTableModel;
	private ListPanel assetListPanel;

	/**
	 * Labels are read once, when the class is initialised, and used for tab titles and dialog
	 * text; the loading messages further down call CustomLabelManager again instead of using these
	 * constants.
	 */
	private static final String LOCATION_LABEL = CustomLabelManager
			.getLocationLabel();
	private static final String EMPLOYEE_LABEL = CustomLabelManager
			.getEmployeeLabel();
	private static final String TASK_LABEL = CustomLabelManager.getTaskLabel();
	private static final String ASSET_LABEL = CustomLabelManager.getAssetLabel();

	/**
	 * Each flag is set to true as soon as that tab's first load is queued, whatever its outcome,
	 * so selecting the tab again never queues another lazy load; a forced reload goes through
	 * ListManager.loadList instead.
	 */
	private boolean locationLoaded;
	private boolean employeeLoaded;
	private boolean taskLoaded;
	private boolean assetLoaded;

	/**
	 * One manager is shared by all four loaders; every loadXxxList call adds its task here and
	 * places the component returned by runTasks in the frame's south region.
	 */
	private LoadingTaskManager loadingTaskManager = new LoadingTaskManager();

	public ListManagerUi() {
		// The change listener is registered in initComponents before any tab exists. Swing selects
		// the first tab added, so adding the location tab fires the listener and starts the
		// location load while the constructor is still running.
		initComponents();

		// The call order fixes the tab order: location, employee, task, asset.
		addLocationTab();
		addEmployeeTab();
		addTaskTab();
		addAssetTab();

		setFrameIcon(new ImageIcon(IconResources.WORK_MAX_ICON_16.getImage()));
	}

	private void addLocationTab() {
		// Initialize the location table model
		locationTableModel = new LocationTableModel();

		// Setup the location list manager
		locationListManager = new ListManager() {
			@Override
			public void selectAll() {
				// The checked state is stored on each Location object, and selectAll refreshes the
				// whole table after changing it.
				locationTableModel.selectAll(true);
			}

			@Override
			public void loadInactiveList() throws IOException {
				// Copies the data manager's inactive collection into an ArrayList, because setData
				// takes an ArrayList; setData then copies again into the model's own list.
				locationTableModel.setData(new ArrayList<>(
						LocationDataManager.getInstance().getAllInactiveData()));
			}

			@Override
			public void loadActiveList() throws IOException {
				locationTableModel
						.setData(new ArrayList<>(LocationDataManager
								.getInstance().getAllActiveData()));
			}

			@Override
			public AbstractTableModel getTableModel() {
				return locationTableModel;
			}

			@Override
			public void deselectAll() {
				locationTableModel.selectAll(false);
			}

			@Override
			public void deactivate() throws IOException {
				// Only rows whose checkbox flag is set on the Location object are returned; the
				// order follows the table.
				ArrayList<Location> locationList = locationTableModel
						.getSelectedLocationList();
				if (locationList.size() > 0) {
					// Adds an "s" only when more than one row is selected and the label does not
					// already end in s. Example: with label "Location", 3 rows give "3 Locations"
					// and 1 row gives "1 Location"; with label "Sites", 3 rows give "3 Sites".
					String locationMessage = locationList.size()
							+ " "
							+ LOCATION_LABEL
							+ (locationList.size() > 1
									&& !LOCATION_LABEL.toLowerCase().endsWith(
											"s") ? "s" : "");
					// The default confirm dialog offers Yes, No and Cancel; OK_OPTION and
					// YES_OPTION are both 0, so choosing Yes passes the check below, and No,
					// Cancel or closing the dialog do nothing.
					int option = JOptionPane.showConfirmDialog(
							ListManagerUi.this,
							"Are you sure you want to deactivate the selected "
									+ locationMessage + "?");
					if (option == JOptionPane.OK_OPTION) {
						// A null or empty result counts as success; any other text is shown as an
						// error, and the local statuses and the table are left unchanged.
						String debugMessage = WorkMaxDataManager.getInstance()
								.deactivateLocations(locationList);
						if (debugMessage != null && !debugMessage.isEmpty()) {
							// Display the error message
							JOptionPane.showMessageDialog(ListManagerUi.this,
									debugMessage, "Error",
									JOptionPane.ERROR_MESSAGE);
						} else {
							// Update the deactivated locations
							for (Location location : locationList) {
								// Statuses are changed on the same objects the table holds, and
								// this happens only after the server call succeeded; afterwards
								// the table is refilled from the active data.
								location.setStatus(TemplateConstants.STATUS_INACTIVE);
							}

							// Reload the list
							loadActiveList();

							// Display a confirmation
							JOptionPane.showMessageDialog(ListManagerUi.this,
									locationMessage
											+ " deactivated sucessfully!");
						}
					}
				} else {
					// With nothing checked, the prompt always uses the plural form unless the
					// label ends in s, for example "Please select the Locations you want to
					// deactivate."
					JOptionPane.showMessageDialog(ListManagerUi.this,
							"Please select the "
									+ LOCATION_LABEL
									+ (!LOCATION_LABEL.toLowerCase().endsWith(
											"s") ? "s" : "")
									+ " you want to deactivate.");
				}
			}

			@Override
			public void activate() throws IOException {
				ArrayList<Location> locationList = locationTableModel
						.getSelectedLocationList();
				if (locationList.size() > 0) {
					String locationMessage = locationList.size()
							+ " "
							+ LOCATION_LABEL
							+ (locationList.size() > 1
									&& !LOCATION_LABEL.toLowerCase().endsWith(
											"s") ? "s" : "");
					int option = JOptionPane.showConfirmDialog(
							ListManagerUi.this,
							"Are you sure you want to activate the selected "
									+ locationMessage + "?");
					if (option == JOptionPane.OK_OPTION) {
						// Mirrors deactivate, but calls activateLocations, sets STATUS_ACTIVE and
						// refills the table from the inactive data.
						String debugMessage = WorkMaxDataManager.getInstance()
								.activateLocations(locationList);
						if (debugMessage != null && !debugMessage.isEmpty()) {
							// Display the error message
							JOptionPane.showMessageDialog(ListManagerUi.this,
									debugMessage, "Error",
									JOptionPane.ERROR_MESSAGE);
						} else {
							// Update the activated locations
							for (Location location : locationList) {
								location.setStatus(TemplateConstants.STATUS_ACTIVE);
							}

							// Reload the list
							loadInactiveList();

							// Display a confirmation
							JOptionPane.showMessageDialog(ListManagerUi.this,
									locationMessage
											+ " activated sucessfully!");
						}
					}
				} else {
					JOptionPane.showMessageDialog(ListManagerUi.this,
							"Please select the "
									+ LOCATION_LABEL
									+ (!LOCATION_LABEL.toLowerCase().endsWith(
											"s") ? "s" : "")
									+ " you want to activate.");
				}
			}

			@Override
			public void loadList() {
				// Passes true so the data manager reloads even if it already holds data, unlike
				// the first-selection load from the tab listener, which passes false.
				loadLocationList(true);
			}

		};

		// Create the list panel
		locationListPanel = new ListPanel(locationListManager);

		// Add the panel to the tabbed pane
		tabbedPane.addTab(LOCATION_LABEL, locationListPanel);

	}

	private void addEmployeeTab() {
		// Initialize the employee table model
		employeeTableModel = new EmployeeTableModel();

		// Setup the employee list manager
		employeeListManager = new ListManager() {
			@Override
			public void selectAll() {
				employeeTableModel.selectAll(true);
			}

			@Override
			public void loadInactiveList() throws IOException {
				employeeTableModel
						.setData(new ArrayList<>(EmployeeDataManager
								.getInstance().getAllInactiveData()));
			}

			@Override
			public void loadActiveList() throws IOException {
				employeeTableModel
						.setData(new ArrayList<>(EmployeeDataManager
								.getInstance().getAllActiveData()));
			}

			@Override
			public AbstractTableModel getTableModel() {
				return employeeTableModel;
			}

			@Override
			public void deselectAll() {
				employeeTableModel.selectAll(false);
			}

			@Override
			public void deactivate() throws IOException {
				ArrayList<Employee> employeeList = employeeTableModel
						.getSelectedEmployeeList();
				if (employeeList.size() > 0) {
					// Kept as a separate counter because administrators are subtracted from it
					// later to build the success message.
					int deactivateSelectedCount = employeeList.size();
					String employeeMessage = getEmployeeMessage(deactivateSelectedCount);
					int option = JOptionPane.showConfirmDialog(
							ListManagerUi.this,
							"Are you sure you want to deactivate the selected "
									+ employeeMessage + "?");
					if (option == JOptionPane.OK_OPTION) {
						// The whole selection, administrators included, is sent to the server;
						// administrators are only left out of the local status update below.
						String debugMessage = WorkMaxDataManager.getInstance()
								.deactivateEmployees(employeeList);
						if (debugMessage != null && !debugMessage.isEmpty()) {
							// Display the error message
							JOptionPane.showMessageDialog(ListManagerUi.this,
									debugMessage, "Error",
									JOptionPane.ERROR_MESSAGE);
						} else {
							// Counts administrators found among the selected employees so they can
							// be reported as skipped.
							int adminCount = 0;
							// Update the deactivated employees; administrators are skipped
							for (Employee employee : employeeList) {
								// Administrators keep their status locally, and each one lowers
								// deactivateSelectedCount by one.
								if (!employee.isAdministrator()) {
									employee.setStatus(TemplateConstants.STATUS_INACTIVE);
								} else {
									adminCount++;
									deactivateSelectedCount--;
								}
							}

							// Reload the list
							loadActiveList();

							// Display a confirmation
							String deactivationMessage = employeeMessage
									+ " deactivated sucessfully!";
							// Stays empty unless at least one administrator was skipped, so the
							// plain success message is shown in that case.
							String adminDeactivationMessage = "";
							if (adminCount > 0) {
								// Rebuilds the count text from the reduced number. Example: 5
								// selected with 2 administrators and label "Employee" gives "3
								// Employees deactivated sucessfully! 2 administrator records
								// skipped"; if all 2 selected are administrators, the count is 0,
								// which prints as "0 Employee".
								employeeMessage = getEmployeeMessage(deactivateSelectedCount);
								deactivationMessage = employeeMessage
										+ " deactivated sucessfully!";
								// Starts with a space so it follows the success sentence; "record"
								// becomes plural only when more than one administrator was
								// skipped.
								adminDeactivationMessage = " " + adminCount
										+ " administrator record"
										+ (adminCount > 1 ? "s" : "")
										+ " skipped";
							}

							JOptionPane.showMessageDialog(ListManagerUi.this,
									deactivationMessage
											+ adminDeactivationMessage);
						}
					}
				} else {
					JOptionPane.showMessageDialog(ListManagerUi.this,
							"Please select the "
									+ EMPLOYEE_LABEL
									+ (!EMPLOYEE_LABEL.toLowerCase().endsWith(
											"s") ? "s" : "")
									+ " you want to deactivate.");
				}
			}

			// Builds "N label", adding "s" only when N is above 1 and the label does not already
			// end in s; this is the same rule the other tabs write inline.
			private String getEmployeeMessage(int employeeListSize) {
				return employeeListSize + " " + EMPLOYEE_LABEL
						+ (employeeListSize > 1
								&& !EMPLOYEE_LABEL.toLowerCase().endsWith("s") ? "s"
								: "");
			}

			@Override
			public void activate() throws IOException {
				ArrayList<Employee> employeeList = employeeTableModel
						.getSelectedEmployeeList();
				if (employeeList.size() > 0) {
					String employeeMessage = getEmployeeMessage(employeeList
							.size());
					int option = JOptionPane.showConfirmDialog(
							ListManagerUi.this,
							"Are you sure you want to activate the selected "
									+ employeeMessage + "?");
					if (option == JOptionPane.OK_OPTION) {
						// Unlike deactivate, activation makes no exception for administrators: on
						// success every selected employee is set active.
						String debugMessage = WorkMaxDataManager.getInstance()
								.activateEmployees(employeeList);
						if (debugMessage != null && !debugMessage.isEmpty()) {
							// Display the error message
							JOptionPane.showMessageDialog(ListManagerUi.this,
									debugMessage, "Error",
									JOptionPane.ERROR_MESSAGE);
						} else {
							// Update the activated employees
							for (Employee employee : employeeList) {
								employee.setStatus(TemplateConstants.STATUS_ACTIVE);
							}

							// Reload the list
							loadInactiveList();

							// Display a confirmation
							JOptionPane.showMessageDialog(ListManagerUi.this,
									employeeMessage
											+ " activated sucessfully!");
						}
					}
				} else {
					JOptionPane.showMessageDialog(ListManagerUi.this,
							"Please select the "
									+ EMPLOYEE_LABEL
									+ (!EMPLOYEE_LABEL.toLowerCase().endsWith(
											"s") ? "s" : "")
									+ " you want to activate.");
				}
			}

			@Override
			public void loadList() {
				// Forces a reload of employee data from the data manager, then, on success,
				// refreshes the panel through its loadList.
				loadEmployeeList(true);
			}
		};

		// Create the list panel
		employeeListPanel = new ListPanel(employeeListManager);

		// Add the panel to the tabbed pane
		tabbedPane.addTab(EMPLOYEE_LABEL, employeeListPanel);
	}

	private void addTaskTab() {

		// Initialize the task list table model
		taskTableModel = new TaskTableModel();

		// Setup the task list manager
		taskListManager = new ListManager() {

			@Override
			public void selectAll() {
				taskTableModel.selectAll(true);
			}

			@Override
			public void loadInactiveList() throws IOException {
				taskTableModel.setData(new ArrayList<>(TaskDataManager
						.getInstance().getAllInactiveData()));
			}

			@Override
			public void loadActiveList() throws IOException {
				taskTableModel.setData(new ArrayList<>(TaskDataManager
						.getInstance().getAllActiveData()));
			}

			@Override
			public AbstractTableModel getTableModel() {
				return taskTableModel;
			}

			@Override
			public void deselectAll() {
				taskTableModel.selectAll(false);
			}

			@Override
			public void deactivate() throws IOException {
				// Retrieve the selected rows
				ArrayList<Task> taskList = taskTableModel
						.getSelectedTaskList();
				// Follows the same sequence as the location deactivate: check the selection,
				// confirm, call the server, and on an empty result set the status, refill from the
				// active data and confirm.
				if (taskList.size() > 0) {
					String taskMessage = taskList.size()
							+ " "
							+ TASK_LABEL
							+ (taskList.size() > 1
									&& !TASK_LABEL.toLowerCase().endsWith("s") ? "s"
									: "");
					int option = JOptionPane
							.showConfirmDialog(
									ListManagerUi.this,
									"Are you sure you want to deactivate the selected "
											+ taskMessage + "?");
					if (option == JOptionPane.OK_OPTION) {
						String debugMessage = WorkMaxDataManager.getInstance()
								.deactivateTasks(taskList);
						if (debugMessage != null && !debugMessage.isEmpty()) {
							// Display the error message
							JOptionPane.showMessageDialog(ListManagerUi.this,
									debugMessage, "Error",
									JOptionPane.ERROR_MESSAGE);
						} else {
							// Update the deactivated tasks
							for (Task task : taskList) {
								task.setStatus(TemplateConstants.STATUS_INACTIVE);
							}

							// Reload the list
							loadActiveList();

							// Display a confirmation
							JOptionPane.showMessageDialog(ListManagerUi.this,
									taskMessage + " deactivated sucessfully!");
						}
					}
				} else {
					JOptionPane.showMessageDialog(ListManagerUi.this,
							"Please select the "
									+ TASK_LABEL
									+ (!TASK_LABEL.toLowerCase().endsWith("s") ? "s"
											: "") + " you want to deactivate.");
				}
			}

			@Override
			public void activate() throws IOException {
				ArrayList<Task> taskList = taskTableModel
						.getSelectedTaskList();
				if (taskList.size() > 0) {
					String taskMessage = taskList.size()
							+ " "
							+ TASK_LABEL
							+ (taskList.size() > 1
									&& !TASK_LABEL.toLowerCase().endsWith("s") ? "s"
									: "");
					int option = JOptionPane.showConfirmDialog(
							ListManagerUi.this,
							"Are you sure you want to activate the selected "
									+ taskMessage + "?");
					if (option == JOptionPane.OK_OPTION) {
						// Success sets STATUS_ACTIVE on each selected task and refills the table
						// from the inactive task data.
						String debugMessage = WorkMaxDataManager.getInstance()
								.activateTasks(taskList);
						if (debugMessage != null && !debugMessage.isEmpty()) {
							// Display the error message
							JOptionPane.showMessageDialog(ListManagerUi.this,
									debugMessage, "Error",
									JOptionPane.ERROR_MESSAGE);
						} else {
							// Update the activated tasks
							for (Task task : taskList) {
								task.setStatus(TemplateConstants.STATUS_ACTIVE);
							}

							// Reload the list
							loadInactiveList();

							// Display a confirmation
							JOptionPane.showMessageDialog(ListManagerUi.this,
									taskMessage + " activated sucessfully!");
						}
					}
				} else {
					JOptionPane.showMessageDialog(ListManagerUi.this,
							"Please select the "
									+ TASK_LABEL
									+ (!TASK_LABEL.toLowerCase().endsWith("s") ? "s"
											: "") + " you want to activate.");
				}
			}

			@Override
			public void loadList() {
				// Forced reload, as on the other tabs; the tab listener's first load passes false.
				loadTaskList(true);
			}

		};

		// Create the list panel
		taskListPanel = new ListPanel(taskListManager);

		// Add the panel to the tabbed pane
		tabbedPane.addTab(TASK_LABEL, taskListPanel);
	}

	private void addAssetTab() {

		// Initialize the asset list table model
		assetTableModel = new AssetTableModel();

		// Setup the asset list manager
		assetListManager = new ListManager() {

			@Override
			public void selectAll() {
				assetTableModel.selectAll(true);
			}

			@Override
			public void loadInactiveList() throws IOException {
				assetTableModel.setData(new ArrayList<>(AssetDataManager
						.getInstance().getAllInactiveData()));
			}

			@Override
			public void loadActiveList() throws IOException {
				assetTableModel.setData(new ArrayList<>(AssetDataManager
						.getInstance().getAllActiveData()));
			}

			@Override
			public AbstractTableModel getTableModel() {
				return assetTableModel;
			}

			@Override
			public void deselectAll() {
				assetTableModel.selectAll(false);
			}

			@Override
			public void deactivate() throws IOException {
				// Retrieve the selected rows
				ArrayList<Asset> assetList = assetTableModel
						.getSelectedAssetList();
				// Same flow as the other tabs; with label "Asset", 2 selected rows show "2 Assets"
				// in every dialog.
				if (assetList.size() > 0) {
					String assetMessage = assetList.size()
							+ " "
							+ ASSET_LABEL
							+ (assetList.size() > 1
									&& !ASSET_LABEL.toLowerCase().endsWith("s") ? "s"
									: "");
					int option = JOptionPane
							.showConfirmDialog(
									ListManagerUi.this,
									"Are you sure you want to deactivate the selected "
											+ assetMessage + "?");
					if (option == JOptionPane.OK_OPTION) {
						String debugMessage = WorkMaxDataManager.getInstance()
								.deactivateAssets(assetList);
						if (debugMessage != null && !debugMessage.isEmpty()) {
							// Display the error message
							JOptionPane.showMessageDialog(ListManagerUi.this,
									debugMessage, "Error",
									JOptionPane.ERROR_MESSAGE);
						} else {
							// Update the deactivated asset
							for (Asset asset : assetList) {
								asset.setStatus(TemplateConstants.STATUS_INACTIVE);
							}

							// Reload the list
							loadActiveList();

							// Display a confirmation
							JOptionPane.showMessageDialog(ListManagerUi.this,
									assetMessage + " deactivated sucessfully!");
						}
					}
				} else {
					JOptionPane.showMessageDialog(ListManagerUi.this,
							"Please select the "
									+ ASSET_LABEL
									+ (!ASSET_LABEL.toLowerCase().endsWith("s") ? "s"
											: "") + " you want to deactivate.");
				}
			}

			@Override
			public void activate() throws IOException {
				ArrayList<Asset> assetList = assetTableModel
						.getSelectedAssetList();
				if (assetList.size() > 0) {
					String assetMessage = assetList.size()
							+ " "
							+ ASSET_LABEL
							+ (assetList.size() > 1
									&& !ASSET_LABEL.toLowerCase().endsWith("s") ? "s"
									: "");
					int option = JOptionPane.showConfirmDialog(
							ListManagerUi.this,
							"Are you sure you want to activate the selected "
									+ assetMessage + "?");
					if (option == JOptionPane.OK_OPTION) {
						// A non-empty result is shown as an error, and the asset statuses and the
						// table stay as they were.
						String debugMessage = WorkMaxDataManager.getInstance()
								.activateAssets(assetList);
						if (debugMessage != null && !debugMessage.isEmpty()) {
							// Display the error message
							JOptionPane.showMessageDialog(ListManagerUi.this,
									debugMessage, "Error",
									JOptionPane.ERROR_MESSAGE);
						} else {
							// Update the activated asset
							for (Asset asset : assetList) {
								asset.setStatus(TemplateConstants.STATUS_ACTIVE);
							}

							// Reload the list
							loadInactiveList();

							// Display a confirmation
							JOptionPane.showMessageDialog(ListManagerUi.this,
									assetMessage + " activated sucessfully!");
						}
					}
				} else {
					JOptionPane.showMessageDialog(ListManagerUi.this,
							"Please select the "
									+ ASSET_LABEL
									+ (!ASSET_LABEL.toLowerCase().endsWith("s") ? "s"
											: "") + " you want to activate.");
				}
			}

			@Override
			public void loadList() {
				// Forced reload of asset data, then a panel refresh on success.
				loadAssetList(true);
			}

		};

		// Create the list panel
		assetListPanel = new ListPanel(assetListManager);

		// Add the panel to the tabbed pane
		tabbedPane.addTab(ASSET_LABEL, assetListPanel);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Created here rather than at the field so that it exists before the listener below and
		// before the constructor's addXxxTab calls.
		tabbedPane = new JideTabbedPane();

		// ======== this ========
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setTitle("Manage Lists");
		// pack at the end of this method sizes the frame from this preferred size, since the
		// tabbed pane is still empty at that point.
		setPreferredSize(new Dimension(800, 600));
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		// Load each tab's data the first time it is selected
		tabbedPane.addChangeListener(new ChangeListener() {
			// Only the tab being selected is checked, so each selection queues at most one load,
			// and only if that tab has not been loaded before.
			@Override
			public void stateChanged(ChangeEvent e) {
				// The null checks cover events fired while tabs are still being added, when panels
				// created later in the constructor are not yet assigned.
				if (locationListPanel != null
						&& locationListPanel.equals(tabbedPane
								.getSelectedComponent())) {
					if (!locationLoaded) {
						loadLocationList(false);
						// Set right after queuing, before the load finishes, so selecting the tab
						// again during a long load does not queue a duplicate.
						locationLoaded = true;
					}
				} else if (employeeListPanel != null
						&& employeeListPanel.equals(tabbedPane
								.getSelectedComponent())) {
					if (!employeeLoaded) {
						loadEmployeeList(false);
						employeeLoaded = true;
					}
				} else if (assetListPanel != null
						&& assetListPanel.equals(tabbedPane
								.getSelectedComponent())) {
					if (!assetLoaded) {
						loadAssetList(false);
						assetLoaded = true;
					}
				} else if (taskListPanel != null
						&& taskListPanel.equals(tabbedPane
								.getSelectedComponent()) && !taskLoaded) {
					loadTaskList(false);
					taskLoaded = true;
				}
			}
		});
		pack();
	}

	/**
	 * Queues a task that fetches location data and, when it completes, refreshes the location
	 * panel or reports the failure. forceReload is passed unchanged to loadAllData.
	 */
	private void loadLocationList(final boolean forceReload) {
		LoadingTask loadingTask = new LoadingTask() {
			// Carries a failure from load to loadCompleted, so the error is reported in
			// loadCompleted instead of being thrown from load.
			private IOException ioe;

			@Override
			public String getLoadingMessage() {
				return "Loading " + CustomLabelManager.getLocationLabel()
						+ " Data from WorkMax ...";
			}

			@Override
			public void load() {
				// Controls on every tab are disabled for the length of the load; loadCompleted
				// enables them again.
				setComponentsEnabled(false);
				try {
					LocationDataManager.getInstance().loadAllData(forceReload);
				} catch (IOException e) {
					// Log the exception
					e.printStackTrace();
					// Only IOException is caught; the stack trace is printed and the exception
					// kept for loadCompleted.
					ioe = e;
				}
			}

			@Override
			public void loadCompleted() {
				// On success the panel reloads its list; on failure an exception dialog naming the
				// location label is shown, and the panel keeps what it had.
				if (ioe == null) {
					locationListPanel.loadList();
				} else {
					Utils.showExceptionDialog(ioe,
							CustomLabelManager.getLocationLabel());
				}
				// Runs on both paths, so a failed load still leaves the controls enabled.
				setComponentsEnabled(true);
			}
		};
		// The task is added to the shared manager, and the component returned by runTasks is added
		// to the south region again on every call.
		loadingTaskManager.addLoadingTask(loadingTask);
		getContentPane().add(loadingTaskManager.runTasks(),
				java.awt.BorderLayout.SOUTH);
	}

	/**
	 * Same loader pattern as the location one, using EmployeeDataManager, the employee panel and
	 * the employee label.
	 */
	private void loadEmployeeList(final boolean forceReload) {
		LoadingTask loadingTask = new LoadingTask() {
			private IOException ioe;

			@Override
			public String getLoadingMessage() {
				return "Loading " + CustomLabelManager.getEmployeeLabel()
						+ " Data from WorkMax ...";
			}

			@Override
			public void load() {
				setComponentsEnabled(false);
				try {
					// With forceReload false, the data manager decides whether a new fetch is
					// needed; ListManager.loadList passes true.
					EmployeeDataManager.getInstance().loadAllData(forceReload);
				} catch (IOException e) {
					// Log the exception
					e.printStackTrace();
					ioe = e;
				}
			}

			@Override
			public void loadCompleted() {
				if (ioe == null) {
					employeeListPanel.loadList();
				} else {
					Utils.showExceptionDialog(ioe,
							CustomLabelManager.getEmployeeLabel());
				}
				setComponentsEnabled(true);
			}
		};
		loadingTaskManager.addLoadingTask(loadingTask);
		getContentPane().add(loadingTaskManager.runTasks(),
				java.awt.BorderLayout.SOUTH);
	}

	/**
	 * Same loader pattern, for assets.
	 */
	private void loadAssetList(final boolean forceReload) {
		LoadingTask loadingTask = new LoadingTask() {
			private IOException ioe;

			@Override
			public String getLoadingMessage() {
				return "Loading " + CustomLabelManager.getAssetLabel()
						+ " Data from WorkMax ...";
			}

			@Override
			public void load() {
				setComponentsEnabled(false);
				try {
					AssetDataManager.getInstance().loadAllData(forceReload);
				} catch (IOException e) {
					// Log the exception
					e.printStackTrace();
					ioe = e;
				}
			}

			@Override
			public void loadCompleted() {
				if (ioe == null) {
					assetListPanel.loadList();
				} else {
					Utils.showExceptionDialog(ioe,
							CustomLabelManager.getAssetLabel());
				}
				setComponentsEnabled(true);
			}
		};
		loadingTaskManager.addLoadingTask(loadingTask);
		getContentPane().add(loadingTaskManager.runTasks(),
				java.awt.BorderLayout.SOUTH);
	}

	/**
	 * Same loader pattern, for tasks.
	 */
	private void loadTaskList(final boolean forceReload) {
		LoadingTask loadingTask = new LoadingTask() {
			private IOException ioe;

			@Override
			public String getLoadingMessage() {
				return "Loading " + CustomLabelManager.getTaskLabel()
						+ " Data from WorkMax ...";
			}

			@Override
			public void load() {
				setComponentsEnabled(false);
				try {
					TaskDataManager.getInstance().loadAllData(forceReload);
				} catch (IOException e) {
					// Log the exception
					e.printStackTrace();
					ioe = e;
				}
			}

			@Override
			public void loadCompleted() {
				if (ioe == null) {
					taskListPanel.loadList();
				} else {
					Utils.showExceptionDialog(ioe,
							CustomLabelManager.getTaskLabel());
				}
				setComponentsEnabled(true);
			}
		};
		loadingTaskManager.addLoadingTask(loadingTask);
		getContentPane().add(loadingTaskManager.runTasks(),
				java.awt.BorderLayout.SOUTH);
	}

	/**
	 * A table of checkbox, code and name for locations. The row list is owned by the model, but
	 * the checked state lives on each Location object, and the ListManager's activate and
	 * deactivate read it back through getSelectedLocationList.
	 */
	private class LocationTableModel extends AbstractTableModel implements
			ContextSensitiveTableModel {

		private static final long serialVersionUID = 1L;

		// Column index for the location table columns
		public static final int COL_X_INDEX = 0;
		/**
		 * These indexes must match the positions in the columns array below; getValueAt and the
		 * column class lookup depend on them.
		 */
		public static final int COL_CODE_INDEX = 1;
		public static final int COL_NAME_INDEX = 2;

		private ArrayList<Location> locationList;
		/**
		 * The first header is TemplateConstants.CHECK_MARK, and getColumnClass declares that
		 * column Boolean so it is drawn and edited as a checkbox.
		 */
		private String[] columns = { TemplateConstants.CHECK_MARK, "Code", "Name" };

		public LocationTableModel() {
			locationList = new ArrayList<>();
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
		public int getRowCount() {
			return locationList.size();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Only column 0 is Boolean; every other column, including an index outside the table,
			// reports String.
			if (column == COL_X_INDEX) {
				return Boolean.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the checkbox column is editable, so setValueAt below never receives text from
			// the code or name cells.
			if (column == COL_X_INDEX) {
				return true;
			}
			return false;
		}

		@Override
		public Class<?> getCellClassAt(int row, int column) {
			return getColumnClass(column);
		}

		@Override
		public ConverterContext getConverterContextAt(int row, int column) {
			return null;
		}

		/**
		 * For the Boolean column this returns the JIDE checkbox editor context, so the cell is
		 * edited with a checkbox; other columns return null and use the default editor.
		 */
		@Override
		public EditorContext getEditorContextAt(int row, int column) {
			if (getColumnClass(column) == Boolean.class) {
				return BooleanCheckBoxCellEditor.CONTEXT;
			}
			return null;
		}

		@Override
		public Object getValueAt(int row, int column) {
			// get(row) throws if row is outside the current list, so callers must use indexes from
			// the current data.
			Location location = locationList.get(row);
			Object value = "";
			switch (column) {
			case COL_X_INDEX:
				value = location.isSelected();
				break;
			case COL_CODE_INDEX:
				value = location.getCode();
				break;
			case COL_NAME_INDEX:
				value = location.getName();
				break;
			default:
				break;
			}
			// A null code or name is shown as an empty string, so the renderers never receive
			// null; unknown columns also give "".
			if (value == null) {
				value = "";
			}
			return value;
		}

		@Override
		public final void setValueAt(Object obj, int row, int column) {
			if (column == COL_X_INDEX) {
				// The value is cast to Boolean, which matches the checkbox editor's output for
				// this column.
				locationList.get(row).setSelected((Boolean) obj);
			}
		}

		/**
		 * Builds a new list on each call, so the caller may change it without affecting the table
		 * rows.
		 */
		public ArrayList<Location> getSelectedLocationList() {
			ArrayList<Location> selectedLocationList = new ArrayList<>();
			for (Location location : locationList) {
				if (location.isSelected()) {
					selectedLocationList.add(location);
				}
			}
			return selectedLocationList;
		}

		/**
		 * Clears the list before copying, so each call replaces the rows. A null argument leaves
		 * the table empty, and fireTableDataChanged makes the view re-read everything.
		 */
		public void setData(ArrayList<Location> newData) {
			locationList.clear();
			if (newData != null) {
				for (Location location : newData) {
					locationList.add(location);
				}
			}
			this.fireTableDataChanged();
		}

		/**
		 * Sets the flag on every row, not only the visible ones, then repaints the whole table
		 * with one data-changed event.
		 */
		public void selectAll(boolean select) {
			for (Location location : locationList) {
				location.setSelected(select);
			}
			fireTableDataChanged();
		}
	}

	/**
	 * Same design as the location model, with five columns: checkbox, code, first, middle and last
	 * name.
	 */
	private class EmployeeTableModel extends AbstractTableModel implements
			ContextSensitiveTableModel {

		private static final long serialVersionUID = 1L;

		// Column index for the employee table columns
		public static final int COL_X_INDEX = 0;
		public static final int COL_CODE_INDEX = 1;
		/**
		 * Indexes 2 to 4 line up with "First Name", "Middle Name" and "Last Name" in the columns
		 * array.
		 */
		public static final int COL_FIRST_NAME_INDEX = 2;
		public static final int COL_MIDDLE_NAME_INDEX = 3;
		public static final int COL_LAST_NAME_INDEX = 4;

		private ArrayList<Employee> employeeList;
		private String[] columns = { TemplateConstants.CHECK_MARK, "Code", "First Name",
				"Middle Name", "Last Name" };

		public EmployeeTableModel() {
			employeeList = new ArrayList<>();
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
		public int getRowCount() {
			return employeeList.size();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if (column == COL_X_INDEX) {
				return Boolean.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == COL_X_INDEX) {
				return true;
			}
			return false;
		}

		@Override
		public Class<?> getCellClassAt(int row, int column) {
			return getColumnClass(column);
		}

		@Override
		public ConverterContext getConverterContextAt(int row, int column) {
			return null;
		}

		@Override
		public EditorContext getEditorContextAt(int row, int column) {
			if (getColumnClass(column) == Boolean.class) {
				return BooleanCheckBoxCellEditor.CONTEXT;
			}
			return null;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Employee employee = employeeList.get(row);
			Object value = "";
			switch (column) {
			case COL_X_INDEX:
				value = employee.isSelected();
				break;
			case COL_CODE_INDEX:
				value = employee.getCode();
				break;
			case COL_FIRST_NAME_INDEX:
				value = employee.getFirstName();
				break;
			case COL_MIDDLE_NAME_INDEX:
				value = employee.getMiddleName();
				break;
			case COL_LAST_NAME_INDEX:
				value = employee.getLastName();
				break;
			default:
				break;
			}
			// A missing middle name, or any other null field, is shown as an empty cell.
			if (value == null) {
				value = "";
			}
			return value;
		}

		@Override
		public final void setValueAt(Object obj, int row, int column) {
			if (column == COL_X_INDEX) {
				employeeList.get(row).setSelected((Boolean) obj);
			}
		}

		/**
		 * Administrators are included here; the employee deactivate handles them after the server
		 * call.
		 */
		public ArrayList<Employee> getSelectedEmployeeList() {
			ArrayList<Employee> selectedEmployeeList = new ArrayList<>();
			for (Employee employee : employeeList) {
				if (employee.isSelected()) {
					selectedEmployeeList.add(employee);
				}
			}
			return selectedEmployeeList;
		}

		public void setData(ArrayList<Employee> newData) {
			employeeList.clear();
			if (newData != null) {
				for (Employee employee : newData) {
					employeeList.add(employee);
				}
			}
			fireTableDataChanged();
		}

		public void selectAll(boolean select) {
			for (Employee employee : employeeList) {
				employee.setSelected(select);
			}
			fireTableDataChanged();
		}
	}

	/**
	 * Same design as the location model, for tasks: checkbox, code and name.
	 */
	private class TaskTableModel extends AbstractTableModel implements
			ContextSensitiveTableModel {

		private static final long serialVersionUID = 1L;

		// Column index for the Task table columns
		public static final int COL_X_INDEX = 0;
		public static final int COL_CODE_INDEX = 1;
		public static final int COL_NAME_INDEX = 2;

		private ArrayList<Task> taskList;
		private String[] columns = { TemplateConstants.CHECK_MARK, "Code", "Name" };

		public TaskTableModel() {
			taskList = new ArrayList<>();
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
		public int getRowCount() {
			return taskList.size();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if (column == COL_X_INDEX) {
				return Boolean.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == COL_X_INDEX) {
				return true;
			}
			return false;
		}

		@Override
		public Class<?> getCellClassAt(int row, int column) {
			return getColumnClass(column);
		}

		@Override
		public ConverterContext getConverterContextAt(int row, int column) {
			return null;
		}

		@Override
		public EditorContext getEditorContextAt(int row, int column) {
			if (getColumnClass(column) == Boolean.class) {
				return BooleanCheckBoxCellEditor.CONTEXT;
			}
			return null;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Task task = taskList.get(row);
			Object value = "";
			switch (column) {
			case COL_X_INDEX:
				value = task.isSelected();
				break;
			case COL_CODE_INDEX:
				value = task.getCode();
				break;
			case COL_NAME_INDEX:
				value = task.getName();
				break;
			default:
				break;
			}
			if (value == null) {
				value = "";
			}
			return value;
		}

		@Override
		public final void setValueAt(Object obj, int row, int column) {
			if (column == COL_X_INDEX) {
				taskList.get(row).setSelected((Boolean) obj);
			}
		}

		/**
		 * Returns a new list of the checked tasks in table order; it is empty when nothing is
		 * checked, which the task actions treat as "nothing selected".
		 */
		public ArrayList<Task> getSelectedTaskList() {
			ArrayList<Task> selectedTaskList = new ArrayList<>();
			for (Task task : taskList) {
				if (task.isSelected()) {
					selectedTaskList.add(task);
				}
			}
			return selectedTaskList;
		}

		public void setData(ArrayList<Task> newData) {
			taskList.clear();
			if (newData != null) {
				for (Task task : newData) {
					taskList.add(task);
				}
			}
			this.fireTableDataChanged();
		}

		public void selectAll(boolean select) {
			for (Task task : taskList) {
				task.setSelected(select);
			}
			fireTableDataChanged();
		}
	}

	/**
	 * Same design as the location model, for assets: checkbox, code and name.
	 */
	private class AssetTableModel extends AbstractTableModel implements
			ContextSensitiveTableModel {

		private static final long serialVersionUID = 1L;

		// Column index for the asset table columns
		public static final int COL_X_INDEX = 0;
		public static final int COL_CODE_INDEX = 1;
		public static final int COL_NAME_INDEX = 2;

		private ArrayList<Asset> assetList;
		private String[] columns = { TemplateConstants.CHECK_MARK, "Code", "Name" };

		public AssetTableModel() {
			assetList = new ArrayList<>();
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
		public int getRowCount() {
			return assetList.size();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if (column == COL_X_INDEX) {
				return Boolean.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == COL_X_INDEX) {
				return true;
			}
			return false;
		}

		@Override
		public Class<?> getCellClassAt(int row, int column) {
			return getColumnClass(column);
		}

		@Override
		public ConverterContext getConverterContextAt(int row, int column) {
			return null;
		}

		@Override
		public EditorContext getEditorContextAt(int row, int column) {
			if (getColumnClass(column) == Boolean.class) {
				return BooleanCheckBoxCellEditor.CONTEXT;
			}
			return null;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Asset asset = assetList.get(row);
			Object value = "";
			switch (column) {
			case COL_X_INDEX:
				value = asset.isSelected();
				break;
			case COL_CODE_INDEX:
				value = asset.getCode();
				break;
			case COL_NAME_INDEX:
				value = asset.getName();
				break;
			default:
				break;
			}
			if (value == null) {
				value = "";
			}
			return value;
		}

		@Override
		public final void setValueAt(Object obj, int row, int column) {
			if (column == COL_X_INDEX) {
				assetList.get(row).setSelected((Boolean) obj);
			}
		}

		public ArrayList<Asset> getSelectedAssetList() {
			ArrayList<Asset> selectedAssetList = new ArrayList<>();
			for (Asset asset : assetList) {
				if (asset.isSelected()) {
					selectedAssetList.add(asset);
				}
			}
			return selectedAssetList;
		}

		/**
		 * Replaces the asset rows with the given list's contents, or with nothing if it is null,
		 * and then notifies the table.
		 */
		public void setData(ArrayList<Asset> newData) {
			assetList.clear();
			if (newData != null) {
				for (Asset asset : newData) {
					assetList.add(asset);
				}
			}
			this.fireTableDataChanged();
		}

		public void selectAll(boolean select) {
			for (Asset asset : assetList) {
				asset.setSelected(select);
			}
			fireTableDataChanged();
		}
	}

	/**
	 * Enables or disables the tabbed pane and the controls on each of the
	 * list panels.
	 * 
	 * @param enabled
	 *            set to <code>true</code> to enable the controls;
	 *            <code>false</code> otherwise.
	 */
	public void setComponentsEnabled(boolean enabled) {
		// First set the tabbed pane control
		if (tabbedPane != null) {
			// Disabling the tabbed pane stops the user from switching tabs while a load runs, so
			// the lazy-load listener cannot queue another load in the meantime.
			tabbedPane.setEnabled(enabled);
		}
		// Set location list panel controls...
		if (locationListPanel != null) {
			// Each panel is checked for null because a load started by the first tab's selection
			// can call this from the constructor, before the later panels exist.
			locationListPanel.setComponentsEnabled(enabled);
		}
		// ...then employee list panel...
		if (employeeListPanel != null) {
			employeeListPanel.setComponentsEnabled(enabled);
		}
		// ...then task list panel...
		if (taskListPanel != null) {
			taskListPanel.setComponentsEnabled(enabled);
		}
		// ...and then asset list panel.
		if (assetListPanel != null) {
			assetListPanel.setComponentsEnabled(enabled);
		}
	}
}
