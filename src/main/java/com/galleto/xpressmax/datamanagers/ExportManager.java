/*
 * Exports closed time records from the time-tracking data into an accounting system, either as
 * QuickBooks TimeTrackingAdd requests or as Sage 100 requests (one DailyPayrollAdd per record, or
 * one DailyFieldReport per job, phase and date group). loadTemplateAndConnect loads a template
 * into templateProp and a ConnectionManager, then initManagerConnections caches the data-manager
 * singletons and connects to accounting. loadExportClosedTimeRecords turns closed time records in
 * a date range into selectable rows, leaving out those already flagged as exported.
 * sendSelectedExportTimeRecords picks an export path from the template's account type and the 6116
 * preference; each path builds XML, sends it, reads the parsed error item and flags the records
 * that succeeded; the flags are then written out. Every account-type check reads templateProp, and
 * the export paths use timeRecordExportManager directly, so the load and connect calls must run
 * before anything else.
 */
package com.galleto.xpressmax.datamanagers;

import com.galleto.enums.Sage100PayType;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.CustomListDataManager;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.CustomListOption;
import com.galleto.interfaces.file.dto.TimeRecord;
import com.galleto.interfaces.quickbooks.QBErrorItem;
import com.galleto.interfaces.quickbooks.QBRecord;
import com.galleto.interfaces.quickbooks.QBXmlParser;
import com.galleto.interfaces.quickbooks.datamanagers.QBConnectionManager;
import com.galleto.interfaces.quickbooks.datamanagers.QBTranslationsDataManager;
import com.galleto.timesuite.datamanagers.CustomListOptionManager;
import com.galleto.timesuite.utils.TimeSuiteUtils;
import com.galleto.xpressmax.client.WorkMaxManager;
import com.galleto.xpressmax.entity.TemplateProperties;
import com.galleto.xpressmax.json.JsonUtils;
import com.galleto.xpressmax.prefs.XPressPrefs;
import com.galleto.xpressmax.sage100.MBConnectionManager;
import com.galleto.xpressmax.sage100.MBDataManager;
import com.galleto.xpressmax.sage100.MBErrorItem;
import com.galleto.xpressmax.sage100.MBXMLParser;
import com.galleto.xpressmax.sage100.Sage100Record;
import com.galleto.xpressmax.ui.ConnectionIndicatorManager;
import com.galleto.xpressmax.ui.ExportRecordSelect;
import com.galleto.xpressmax.ui.StatusDialog;

import java.awt.Color;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;

/**
 * Kept as a single instance; the constructor sets nothing, so every field below except xmlParser
 * stays null until the load and connect methods fill it in.
 */
public class ExportManager {

	private WorkMaxManager wMaxMgr;
	private TemplateManager templateManager;
	/**
	 * Set from the loaded template in handleManagerLoad; isAcctType_Quickbooks, isAcctType_SAGE100
	 * and getTemplateAcctType dereference it, so a template must be loaded before any of them is
	 * called.
	 */
	private TemplateProperties templateProp;
	/**
	 * Built from templateProp on each template load, or supplied through setConnectionManager;
	 * connectToAccounting and the ImportManager created during the Sage 100 load both depend on
	 * it.
	 */
	private ConnectionManager connectionManager;
	private EmployeeDataManager employeeManager;
	private LocationDataManager locationManager;
	private TaskDataManager taskManager;
	/**
	 * Holds the export flags, keyed by time record UUID, with "_PD" appended for Sage 100 per diem
	 * records. The export paths read and write this field directly rather than through its getter,
	 * so initManagerConnections must have filled it first.
	 */
	private TimeRecordExportManager timeRecordExportManager;
	/**
	 * One parser shared by both Sage 100 paths; each path calls parseResponse and then reads
	 * getErrorItem right away, so that order must be kept for the error item to belong to the
	 * response just sent.
	 */
	private MBXMLParser xmlParser = new MBXMLParser();
	/**
	 * Recreated on every Sage 100 load in loadExportClosedTimeRecords and handed to
	 * toSage100TimeRecord while records are converted.
	 */
	private ImportManager importManager;
	private static volatile ExportManager instance = null;
	/**
	 * The per diem pay type code as text; it becomes the PayType of every daily field report line
	 * when the per diem preference is on.
	 */
	private static final String PER_DIEM = String.valueOf(Sage100PayType.PERDIEM.getIntValue());

	/**
	 * Private, so getInstance is the only way to obtain an ExportManager.
	 */
	private ExportManager() {}

	/**
	 * Lazily creates the single instance. The check and assignment are synchronized, so calls from
	 * several threads at once share one instance.
	 */
	public static synchronized ExportManager getInstance() {
		if (instance == null) {
			instance = new ExportManager();
		}
		return instance;
	}

	/**
	 * Returns null when the template loaded and accounting connected; any other value is a message
	 * for the user from whichever step failed. A null workingFile makes handleManagerLoad use the
	 * first active template.
	 */
	public String loadTemplateAndConnect(File workingFile) throws IOException {
		String templateLoadMessage = handleManagerLoad(workingFile);
		if (templateLoadMessage == null) {
			return initManagerConnections();
		}
		return templateLoadMessage;		
	}
	
	/**
	 * Both calls go to the shared translations manager: the QuickBooks data is loaded first, then
	 * the task lookup.
	 */
	public void loadQuickbooksData() {
		QBTranslationsDataManager.getInstance().loadQBData(false, true);
		QBTranslationsDataManager.getInstance().loadTaskLookup();
	}

	/**
	 * Replaces templateManager on every call. It returns null once a template is loaded, or a
	 * message when no file was given and none was found in the active directory.
	 */
	private String handleManagerLoad(File workingFile) throws IOException {
		templateManager = new TemplateManager();

		// choose the first active template...
		if (workingFile == null) {
			// getActiveTemplates returns null when the directory is missing, hence the null check;
			// with several active templates, files[0] is whichever file listFiles lists first, and
			// File.listFiles promises no particular order.
			File[] files = getActiveTemplates();
			if (files != null && files.length > 0) {
				workingFile = files[0];
			}
		}
		if (workingFile != null) {
			templateManager.loadTemplate(workingFile, false);
			templateProp = templateManager.getTemplateProperties();
			// A new ConnectionManager is created on every load, so one set earlier through
			// setConnectionManager is replaced.
			connectionManager = new ConnectionManager(templateProp);
		}
		else {
			System.err.println("No templates are in Active directory.");
			return "No templates are in Active directory.";
		}
		return null;
	}

	/**
	 * Returns the connection manager's message, or the message of the exception that stopped the
	 * connection, as a failure.
	 */
	private String connectToAccounting() {
		String connectionMessage = null;
		try {
			// A null return means the connection succeeded; any non-null string is treated below
			// as the failure message.
			connectionMessage = connectionManager.connectToAccountingDatabase(true);
		} catch (SQLException | IllegalAccessException | InstantiationException | ClassNotFoundException e) {
			e.printStackTrace();
			connectionMessage = "Could not connect to accounting: " + e.getMessage();
			// The connection indicator is turned off only on an exception; a failure message
			// returned without an exception leaves the indicator as it was.
			ConnectionIndicatorManager.getInstance().setQuickBooksConnectionStatus(false);
		}
		if (connectionMessage != null) {
			System.err.println("Could not connect to accounting. Please check the ConnectMax connection settings.");
			return connectionMessage;
		}
		return null;
	}

	/**
	 * True only for the two account types that have an export path in
	 * sendSelectedExportTimeRecords; it needs a loaded template because both checks read
	 * templateProp.
	 */
	public boolean timeExportSupported() {
		// only QuickBooks and Sage 100 support time export
		if (!isAcctType_Quickbooks() && !isAcctType_SAGE100()) {
			return false;
		}
		return true;
	}

	public String getTemplateAcctType() {
		return templateProp.getAcctTypeProp();
	}

	public boolean isAcctType_Quickbooks() {
		// The account type is trimmed and compared without case, so " quickbooks " also matches.
		return templateProp.getAcctTypeProp().trim().equalsIgnoreCase("Quickbooks");
	}

	public boolean isAcctType_SAGE100() {
		return templateProp.getAcctTypeProp().trim().equalsIgnoreCase("Sage 100");
	}

	/**
	 * Returns null on success, or the message from connectToAccounting. Every call creates a new
	 * WorkMaxManager.
	 */
	public String initManagerConnections() {
		// Initialize all needed DataManagers
		System.err.println("Connect to WorkMax...");
		wMaxMgr = new WorkMaxManager();
		System.err.println("Connected! WorkMax");

		// load base data
		getLocationManger();
		getEmployeeManger();
		getTaskManger();
		getTimeRecordExportManager();

		// The accounting connection is the last step, so the data managers are cached even when it
		// fails.
		return connectToAccounting();
	}

	/**
	 * "./active" is resolved against the process working directory. File.listFiles returns null
	 * when that path is missing or is not a directory, and callers must allow for that.
	 */
	public File[] getActiveTemplates() {
		File dir = new File("./active");
		return dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// select files that end with .xmgson
				return name.toLowerCase().endsWith(".xmgson");
			}
		});
	}

	/**
	 * Each of these getters fetches its singleton on first use and then returns the cached
	 * reference from then on.
	 */
	public LocationDataManager getLocationManger() {
		if (locationManager == null) {
			locationManager = LocationDataManager.getInstance();
		}
		return locationManager;
	}

	public EmployeeDataManager getEmployeeManger() {
		if (employeeManager == null) {
			employeeManager = EmployeeDataManager.getInstance();
		}
		return employeeManager;
	}

	public TaskDataManager getTaskManger() {
		if (taskManager == null) {
			taskManager = TaskDataManager.getInstance();
		}
		return taskManager;
	}

	public TimeRecordExportManager getTimeRecordExportManager() {
		if (timeRecordExportManager == null) {
			timeRecordExportManager = TimeRecordExportManager.getInstance();
		}
		return timeRecordExportManager;
	}

	/**
	 * Returns the message from the chosen path; the 6116 path returns nothing, so in that mode the
	 * result stays "". When neither account type matches, nothing is sent, but the flags are still
	 * stored.
	 */
	public String sendSelectedExportTimeRecords(ArrayList<ExportRecordSelect> timeSelection, StatusDialog statusDlog) throws IOException {
		String message = "";

		if (isAcctType_Quickbooks()) {
			message = processQBTimeRecords(timeSelection, statusDlog);
		} else if (isAcctType_SAGE100()) {
			// The mb6116 preference chooses grouped daily field reports over one DailyPayrollAdd
			// request per record.
			if (XPressPrefs.getInstance().mb6116()) {
				process6116(timeSelection, statusDlog);
			}
			else {
				message = process551(timeSelection, statusDlog);
			}
		}
		// Writes all export flags to disk
		storeAllExportedFlags();

		return message;
	}

	/**
	 * Sage 100 export in daily field report mode. Each selected record that has not been grouped
	 * yet triggers one request covering its whole job, phase and date group. Already-exported
	 * flags are not checked in this mode. The selected records that a request carried are flagged
	 * as exported once it is answered without error.
	 */
	private void process6116(ArrayList<ExportRecordSelect> timeSelection, StatusDialog statusDlog) throws IOException {
		int exported = 0;
		String response = "";
		// All records flagged in this run share one export timestamp, taken before any request is
		// sent.
		Timestamp exportDate = new Timestamp(System.currentTimeMillis());

		statusDlog.getTextPane().setText("");
		int recordsSize = timeSelection.size();
		int totalCountSelectedRecs = 0;

		// An empty list only shows a message; the progress maximum is left alone and the loop
		// below has nothing to do.
		if (recordsSize < 1) {
			statusDlog.setStatus("There are no records to export!", Color.BLACK);
			exportSleep();
		} else {
			
			for (ExportRecordSelect exportRecordSelect : timeSelection) {
				if (exportRecordSelect.isSelected()) {
					totalCountSelectedRecs++;
				}
			}
			statusDlog.setStatus("Exporting Selected Record(s). Please wait...", Color.BLACK);
			statusDlog.setProgressBarMax(totalCountSelectedRecs);
			statusDlog.setProgressBarString("Exporting 0 of " + totalCountSelectedRecs);
			exportSleep();
		}

		int i = 0;
		// Every selected record acts as the anchor of a group in turn. For example, with A and B
		// on the same job, phase and date and C on another, A sends a request holding A and B, B
		// then gets null because both are already processed, and C sends its own request. The
		// processed mark is set while the request is built, so a group whose send fails is not
		// tried again later in this loop.
		for (ExportRecordSelect exportRecordSelect : timeSelection) {
			if (exportRecordSelect.isSelected()) {
				Sage100Record timeRec = (Sage100Record) exportRecordSelect.getAbttRec();
				ArrayList<Sage100Record> sentRecs = new ArrayList<Sage100Record>();

				String request = buildXML6116(timeSelection, timeRec, sentRecs);
				// A null request means every matching line was skipped or already grouped, so
				// nothing is sent and no record is flagged.
				if (request == null) {
					continue;
				}
				response = processSage100Request(request);
				// The shared parser is filled from this response and then asked for its error
				// item.
				xmlParser.parseResponse(response, xmlParser);
				MBErrorItem mbItem = xmlParser.getErrorItem();
				// A null error is turned into "" so that the trim below works; a missing error
				// value therefore counts as success.
				if (mbItem.getError() == null) {
					mbItem.setError("");
				}
				// Only an error value of "Error" (trimmed, in any case) counts as failure; then
				// none of the group's records is flagged and the parser's message is shown in red.
				if (!mbItem.getError().trim().equalsIgnoreCase("Error")) {
					for (Sage100Record sentRec : sentRecs) {
						statusDlog.setStatus(TimeSuiteUtils.padWithTrailingSpaces(sentRec.getEmployeeName(), 32) + " " + TimeSuiteUtils.padWithTrailingSpaces(sentRec.getDisplayStartTime(), 32)
							+ " " + sentRec.getDuration(), Color.BLACK);
						exportSleep();
						// i counts records, not requests, so the progress bar moves against
						// totalCountSelectedRecs; records the per diem filter skips are never
						// counted, so the final count can stay below the total.
						i++;
						statusDlog.setProgressBarString("Exporting " + i + " of " + totalCountSelectedRecs);
						statusDlog.setProgressBarValue(i);
						// The "_PD" suffix must match the key used by loadExportClosedTimeRecords,
						// or a per diem record would be offered again on the next load.
						flagActivityRecord(sentRec.getTimeRecordUUId() + (sentRec.isPerDiem() ? "_PD" : ""), exportDate);
						exported++;
					}
				} else {
					statusDlog.setStatus(mbItem.getMessage(), Color.RED);
				}
			}
		}
		statusDlog.setProgressBarString("Exported " + i + " of " + totalCountSelectedRecs);
		statusDlog.setProgressBarValue(i);
		statusDlog.setStatus("Exported " + exported + " records.", Color.BLACK);
		exportSleep();
		QBConnectionManager.closeQBConnection();
	}

	/**
	 * Sends one DailyPayrollAddRq for each selected record that has no export flag yet, flagging
	 * it when the response carries no "Error".
	 */
	private String process551(ArrayList<ExportRecordSelect> timeSelection, StatusDialog statusDlog) {
		String message = "";
		int exported = 0;
		String response = "";
		Timestamp exportDate = new Timestamp(System.currentTimeMillis());

		statusDlog.getTextPane().setText("");
		int recordsSize = timeSelection.size();
		int totalCountSelectedRecs = 0;

		if (recordsSize < 1) {
			statusDlog.setStatus("There are no records to export!", Color.BLACK);
			exportSleep();
		} else {
			for (ExportRecordSelect exportRecordSelect : timeSelection) {
				if (exportRecordSelect.isSelected()) {
					totalCountSelectedRecs++;
				}
			}
			statusDlog.setStatus("Exporting Selected Record(s). Please wait...", Color.BLACK);
			statusDlog.setProgressBarMax(totalCountSelectedRecs);
			statusDlog.setProgressBarString("Exporting 0 of " + totalCountSelectedRecs);
			exportSleep();
		}

		int i = 0;
		int discrepancy = 0;
		for (ExportRecordSelect exportRecordSelect : timeSelection) {
			if (exportRecordSelect.isSelected()) {
				String request = "";
				Sage100Record timeRec = (Sage100Record) exportRecordSelect.getAbttRec();
				String timeUUId = timeRec.getTimeRecordUUId();
				// Per diem records get their own key, so the per diem part and the time part of
				// the same time record are flagged independently.
				if (timeRec.isPerDiem()) {
					timeUUId = timeUUId + "_PD";
				}

				// 	Only export records that have not been exported already 
				if (!timeRecordExportManager.isExported(timeUUId)) {
					try {
						request = buildXMLRequestString(timeRec);
						if (!request.isEmpty()) {
							response = processSage100Request(request);
							String detailLog = request + "\n\n------------\n\n" + response + "\n\n";
							if (XPressPrefs.getInstance().mbVerbose()) {
								System.err.println(detailLog + "\n\n");
							}
							

							xmlParser.parseResponse(response, xmlParser);
							MBErrorItem mbItem = xmlParser.getErrorItem();
							// The error value is trimmed and compared as read; a response whose
							// error item reports "Error" counts as a discrepancy and leaves the
							// record unflagged.
							if (!mbItem.getError().trim().equalsIgnoreCase("Error")) {
								statusDlog.setStatus(TimeSuiteUtils.padWithTrailingSpaces(timeRec.getEmployeeName(), 32) + " "
									+ TimeSuiteUtils.padWithTrailingSpaces(timeRec.getDisplayStartTime(), 32) + " " + timeRec.getDuration(), Color.BLACK);
								flagActivityRecord(timeUUId, exportDate);
								exported++;
								i++;
							} else {
								System.out.println(request);
								statusDlog.setStatus(mbItem.getMessage(), Color.RED);
								System.err.println("Error: " + mbItem.getMessage());
								// Counts the records the server rejected; they appear in the
								// summary below but are not flagged, so they are offered again
								// next time.
								discrepancy++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Runs once for every list entry, selected or not, so each entry adds one progress
			// refresh and one 20 ms pause.
			statusDlog.setProgressBarString("Exporting " + i + " of " + totalCountSelectedRecs);
			statusDlog.setProgressBarValue(i);
			exportSleep();
		}
		statusDlog.setStatus("Exported " + exported + " records.", Color.BLACK);
		// One rejection gives the singular message and more than one the plural; none adds no
		// line.
		if (discrepancy == 1) {
			statusDlog.setStatus("There was " + discrepancy + " Discrepancy", Color.RED);
		}
		else if (discrepancy > 1) {
			statusDlog.setStatus("There were " + discrepancy + " Discrepancies", Color.RED);
		}
		statusDlog.setProgressBarString("Exported " + i + " of " + totalCountSelectedRecs);
		QBConnectionManager.closeQBConnection();
		return message;
	}

	/**
	 * Picks the pay amount that matches the payroll item: "3" gives premium, "2" gives overtime
	 * and anything else gives regular, so " 2 " gives overtime. A null or blank amount becomes "0"
	 * so that the Double parse in buildXMLRequestString gets a number; for example, payroll item
	 * "3" with an empty premium amount returns "0". The payroll item must not be null here.
	 */
	public String getMasterBuilderPayRate(Sage100Record mbRecord) {
		String mbPayRate = "";
		String payrollItemID = mbRecord.getPayrollItem();
		int payId = -1;
		if (payrollItemID.trim().equalsIgnoreCase("3")) {
			payId = -3;
		}
		else if (payrollItemID.trim().equalsIgnoreCase("2")) {
			payId = -2;
		}
		else {
			payId = -1;
		}
		switch (payId) {
		case -3: // premium pay rate
			mbPayRate = mbRecord.getPremiumPayAmount();
			break;
		case -2: // over time pay rate
			mbPayRate = mbRecord.getOvertimePayAmount();
			break;
		case -1: // regular pay rate
			mbPayRate = mbRecord.getRegularPayAmount();
			break;
		default: // regular pay rate
			mbPayRate = mbRecord.getRegularPayAmount();
		}
		if ((mbPayRate == null) || (mbPayRate.trim().equalsIgnoreCase(""))) {
			mbPayRate = "0";

		}
		return mbPayRate;
	}

	/**
	 * Builds one DailyFieldReportAddRq for mbRecord that holds a line for every selected record in
	 * timeSelection sharing its job, phase and start date. Each record added is marked processed
	 * so it never joins a later request, and is added to sentRecs. Returns
	 * null when no line was added, which tells process6116 to skip sending. A null or literal
	 * "null" phase on mbRecord is replaced with "".
	 */
	private String buildXML6116(ArrayList<ExportRecordSelect> timeSelection, Sage100Record mbRecord, ArrayList<Sage100Record> sentRecs) throws IOException {
		boolean subRecords = false;
		// The session header takes company and user from the static ConnectionManager fields and
		// is repeated in every MBXML request this class builds.
		String xmlRequest = "<api:MBXML xmlns:api=\"http://sagemasterbuilder.com/api\">";
		xmlRequest += "<MBXMLSessionRq>";
		// company
		xmlRequest += "<Company>";
		xmlRequest += replaceXMLSpecialChars(ConnectionManager.company);
		xmlRequest += "</Company>";
		// user
		xmlRequest += "<User>";
		xmlRequest += replaceXMLSpecialChars(ConnectionManager.userName);
		xmlRequest += "</User>";
		xmlRequest += "</MBXMLSessionRq>";
		xmlRequest += "<MBXMLMsgsRq messageSetID=\"1\" onError=\"continueOnError\">";
		xmlRequest += "<DailyFieldReportAddRq requestID=\"1\">";
		// reportDate
		xmlRequest += "<ReportDate>";
		xmlRequest += replaceXMLSpecialChars(mbRecord.getStartDate());
		xmlRequest += "</ReportDate>";
		// jobRef
		xmlRequest += "<JobRef>";
		xmlRequest += "<ObjectID>";
		xmlRequest += replaceXMLSpecialChars(mbRecord.getJobObjectId());
		xmlRequest += "</ObjectID>";
		xmlRequest += "</JobRef>";
		// Phase Ref
		xmlRequest += "<PhaseRef>";
		xmlRequest += "<ObjectID>";
		// The anchor's phase is normalized on the record itself, before the header and the
		// comparisons below. The other records are compared with their phase as stored, so one
		// whose phase is the text "null" only joins a group once it becomes the anchor and is
		// normalized.
		if (mbRecord.getPhaseId() == null) {
			mbRecord.setPhaseId("");
		} else if (mbRecord.getPhaseId().trim().equalsIgnoreCase("null")) {
			mbRecord.setPhaseId("");
		}
		xmlRequest += replaceXMLSpecialChars(mbRecord.getPhaseId());
		xmlRequest += "</ObjectID>";
		xmlRequest += "</PhaseRef>";
		// desc
		xmlRequest += "<Desc>";
		String description = "Daily Time";
		xmlRequest += replaceXMLSpecialChars(description);
		xmlRequest += "</Desc>";
		// employeeRequired
		xmlRequest += "<EmployeeRef>";
		xmlRequest += "<ObjectID>";
		xmlRequest += replaceXMLSpecialChars("");
		xmlRequest += "</ObjectID>";
		xmlRequest += "</EmployeeRef>";
		// WeatherConditions
		xmlRequest += "<WeatherConditions>";
		xmlRequest += "";
		xmlRequest += "</WeatherConditions>";
		// Temperature
		xmlRequest += "<Temperature>";
		xmlRequest += "";
		xmlRequest += "</Temperature>";
		// UserDefined1
		xmlRequest += "<UserDefined1>";
		xmlRequest += "";
		xmlRequest += "</UserDefined1>";
		// UserDefined2
		xmlRequest += "<UserDefined2>";
		xmlRequest += "";
		xmlRequest += "</UserDefined2>";
		// InHotList
		xmlRequest += "<InHotList>";
		xmlRequest += "0";
		xmlRequest += "</InHotList>";
		// LockEdit
		xmlRequest += "<LockEdit>";
		xmlRequest += "0";
		xmlRequest += "</LockEdit>";
		// Memo
		xmlRequest += "<Memo>";
		xmlRequest += (mbRecord.getNotes() == null ? "" : replaceXMLSpecialChars(mbRecord.getNotes()));
		xmlRequest += "</Memo>";

		// searches through the qbRecords and builds DailyFieldReportLineAdd
		for (ExportRecordSelect exportRecordSelect : timeSelection) {
			Sage100Record localMBRecord = (Sage100Record) exportRecordSelect.getAbttRec();
			// Records that are processed or not selected are skipped; this includes ones already
			// placed in an earlier group.
			if (localMBRecord.isProcessed() || !exportRecordSelect.isSelected()) {
				continue;// skip it and check the next one. 
			}
			String lcJobObjectId = localMBRecord.getJobObjectId();
			String mbRecordJobObjectId = mbRecord.getJobObjectId();
			if (lcJobObjectId == null) {
				lcJobObjectId = "";
			}
			if (mbRecordJobObjectId == null) {
				mbRecordJobObjectId = "";
			}
			String lcPhaseObjectId = localMBRecord.getPhaseId();
			String mbRecordPhaseObjectId = mbRecord.getPhaseId();
			if (lcPhaseObjectId == null) {
				lcPhaseObjectId = "";
			}
			if (mbRecordPhaseObjectId == null) {
				mbRecordPhaseObjectId = "";
			}
			System.err.println(lcJobObjectId + "=J=" + mbRecordJobObjectId);
			System.err.println(lcPhaseObjectId + "=P=" + mbRecordPhaseObjectId);
			// Adds the records that share the job, phase and start date of the mbRecord
			if ((lcJobObjectId.equals(mbRecordJobObjectId)) && (lcPhaseObjectId.equals(mbRecordPhaseObjectId)) && (localMBRecord.getStartDate().trim().equalsIgnoreCase(mbRecord.getStartDate().trim()))) {
				//verify that the perdiem does have units, otherwise we need to move on.
				if(XPressPrefs.getInstance().mb6116PerDiem()==true){//if we expect perdiems we need to lets make sure this is a real one.
					// With per diem on, a line whose units are null, blank, "0" or "0.0" is
					// skipped and stays unprocessed and unflagged; "0.00" does not match any of
					// these and is sent.
					if((localMBRecord.getUnits()==null) || (localMBRecord.getUnits().trim().equalsIgnoreCase("")) || (localMBRecord.getUnits().trim().equalsIgnoreCase("0")) || (localMBRecord.getUnits().trim().equalsIgnoreCase("0.0"))){
						continue;//skip this one not an actual perdiem.
					}
				}
				
				xmlRequest += "<DailyFieldReportLineAdd>";
				// employee
				xmlRequest += "<EmployeeRef>";
				xmlRequest += "<ObjectID>";
				// Each line needs a non-null employee item and task item, because both are
				// dereferenced here without a check.
				xmlRequest += replaceXMLSpecialChars(localMBRecord.getEmpItem().getCode());
				xmlRequest += "</ObjectID>";
				xmlRequest += "</EmployeeRef>";
				// costCode
				xmlRequest += "<CostCodeRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += replaceXMLSpecialChars(localMBRecord.getTaskItem().getCostCodeCode());
				xmlRequest += "</ObjectID>";
				xmlRequest += "</CostCodeRef>";
				// payType
				if(localMBRecord.getPayrollItem()==null){
					localMBRecord.setPayrollItem("1");
				}
				if((localMBRecord.getPayrollItem().trim().equalsIgnoreCase(""))){
					localMBRecord.setPayrollItem("1");
				}
				xmlRequest += "<PayType>";				
				// In per diem mode every line's pay type is the fixed per diem code, whatever the
				// payroll item is.
				if (XPressPrefs.getInstance().mb6116PerDiem()) {
					xmlRequest += PER_DIEM;
				}else{
					xmlRequest += localMBRecord.getPayrollItem();
				}
				xmlRequest += "</PayType>";
				// payGroup
				xmlRequest += "<PaygroupRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += "";
				xmlRequest += "</ObjectID>";
				xmlRequest += "</PaygroupRef>";
				// Completed: units for per diem, otherwise the duration
				xmlRequest += "<Completed>";
				// Per diem lines report units as Completed; other lines report the duration.
				if (XPressPrefs.getInstance().mb6116PerDiem()) {
					xmlRequest += replaceXMLSpecialChars(localMBRecord.getUnits());
				}else{
					xmlRequest += replaceXMLSpecialChars(localMBRecord.getDuration());					
				}
				xmlRequest += "</Completed>";
				// UserDefined1
				xmlRequest += "<UserDefined1>";
				xmlRequest += "";
				xmlRequest += "</UserDefined1>";
				// Memo
				xmlRequest += "<Memo>";
				xmlRequest += (localMBRecord.getNotes() == null ? "" : replaceXMLSpecialChars(localMBRecord.getNotes()));
				xmlRequest += "";
				xmlRequest += "</Memo>";
				// EmployeeAbsense
				xmlRequest += "<EmployeeAbsenseRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += "";
				xmlRequest += "</ObjectID>";
				xmlRequest += "</EmployeeAbsenseRef>";
				// TrainingTypeRef
				xmlRequest += "<TrainingTypeRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += "";
				xmlRequest += "</ObjectID>";
				xmlRequest += "</TrainingTypeRef>";
				// DailyFieldReportLineAdd
				xmlRequest += "</DailyFieldReportLineAdd>";
				// Marked only after the whole line is appended, so any other anchor in this run
				// leaves the record out.
				localMBRecord.setProcessed(true);
				sentRecs.add(localMBRecord);
				subRecords = true;
			}			
		}
		xmlRequest += "</DailyFieldReportAddRq>";
		xmlRequest += "</MBXMLMsgsRq>";
		xmlRequest += "</api:MBXML>";
		// A report with no lines is not sent: null tells process6116 to skip this anchor.
		if (!subRecords) {
			xmlRequest = null;
		}
		return xmlRequest;
	}

	/**
	 * Builds one DailyPayrollAddRq for a single record. Which elements appear depends on the
	 * preferences and on the record's workers comp, pay group, job, work order, equipment and per
	 * diem fields; a pay amount that cannot be parsed throws out of this method.
	 */
	private String buildXMLRequestString(Sage100Record mbRecord) throws IOException {
		boolean isCompCodeValid = true;
		boolean isPayGroupValid = true;
		String jobNum = "";
		double rate = 0;
		// A null pay group becomes "" so that the trims in the pay group check below work.
		if (mbRecord.getPayGroup() == null) {
			mbRecord.setPayGroup("");
		}

		// round rate
		if (XPressPrefs.getInstance().mbRoundRate()) {
			// The chosen pay amount is escaped and then parsed; with rounding on, the result goes
			// through TimeSuiteUtils.roundDouble.
			rate = TimeSuiteUtils.roundDouble(new Double(replaceXMLSpecialChars(getMasterBuilderPayRate(mbRecord))));
		} else {
			rate = new Double(replaceXMLSpecialChars(getMasterBuilderPayRate(mbRecord)));
		}

		// Without a workers comp code the rate is forced to 0, and both PayType and
		// WorkersCompCodeRef are left out further down.
		if ((mbRecord.getWorkersComp() == null) || (mbRecord.getWorkersComp().trim().equalsIgnoreCase("0")) || (mbRecord.getWorkersComp().trim().equalsIgnoreCase(""))) {
			isCompCodeValid = false;
			rate = 0;
		}
		// if the rate is 0 or no payGroup is present dont include it
		if ((rate == 0) || (mbRecord.getPayGroup().trim().equalsIgnoreCase("")) || (mbRecord.getPayGroup().trim().equalsIgnoreCase("0"))) {
			isPayGroupValid = false;
		}
		// if the rates are controlled by the customList then set isPayGroupValid
		// = true
		if ((XPressPrefs.getInstance().mbCustomListRates()) && (mbRecord.isCustomList())) {
			isPayGroupValid = true;
		}

		// A null job id becomes "", and that empty value decides below whether a JobRef is sent.
		String jobItemCode = (mbRecord.getJobObjectId() != null ? mbRecord.getJobObjectId().trim() : "");

		String xmlRequest = "<api:MBXML xmlns:api=\"http://sagemasterbuilder.com/api\">";
		xmlRequest += "<MBXMLSessionRq>";
		// company
		xmlRequest += "<Company>";
		xmlRequest += replaceXMLSpecialChars(ConnectionManager.company);
		xmlRequest += "</Company>";
		// user
		xmlRequest += "<User>";
		xmlRequest += replaceXMLSpecialChars(ConnectionManager.userName);
		xmlRequest += "</User>";
		xmlRequest += "</MBXMLSessionRq>";
		xmlRequest += "<MBXMLMsgsRq messageSetID=\"1\" onError=\"continueOnError\">";
		xmlRequest += "<DailyPayrollAddRq requestID=\"1\">";
		// Object Reference (WorkDate)
		xmlRequest += "<ObjectRef>";
		xmlRequest += "<WorkDate>";
		xmlRequest += replaceXMLSpecialChars(mbRecord.getStartDate());
		xmlRequest += "</WorkDate>";
		xmlRequest += "</ObjectRef>";
		//  Employee
		xmlRequest += "<EmployeeRef>";
		xmlRequest += "<ObjectID>";
		xmlRequest += replaceXMLSpecialChars((mbRecord.getEmpItem() != null ? mbRecord.getEmpItem().getCode() : mbRecord.getEmpObjectId()));
		xmlRequest += "</ObjectID>";
		xmlRequest += "</EmployeeRef>";
		// Description
		if (XPressPrefs.getInstance().mbCustListDesc() && mbRecord.getCustomListStr() != null) {
			CustomListOption customListOption = CustomListDataManager.getInstance().getCustomListOption(mbRecord.getCustomListStr());
			if (customListOption != null) {
				String desc = customListOption.getValue();
				if (desc != null && !desc.isEmpty()) {
					xmlRequest += "<Desc>";
					xmlRequest += replaceXMLSpecialChars(desc);
					xmlRequest += "</Desc>";
				}
			}
		}
		// If use ticket num preference selected send the ticket num as
		// ServiceOrderRef and the Job Item Code as JobRef
		if (XPressPrefs.getInstance().mbUseTicketNum()) {
			if ((mbRecord.getTicketNum() != null) && !(mbRecord.getTicketNum().trim().equalsIgnoreCase(""))) {
				xmlRequest += "<ServiceOrderRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += replaceXMLSpecialChars(mbRecord.getTicketNum());
				xmlRequest += "</ObjectID>";
				xmlRequest += "</ServiceOrderRef>";
			}
			if (!jobItemCode.isEmpty()) {
				xmlRequest += "<JobRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += replaceXMLSpecialChars(jobItemCode);
				xmlRequest += "</ObjectID>";
				xmlRequest += "</JobRef>";
			}
			// If the work order preference is checked & mbRecord is workOrder
			// then send jobItemCode as ServiceOrderRef & the work order job id
			// as JobRef
		} else if ((XPressPrefs.getInstance().isMBWorkOrder()) && (mbRecord.isWorkOrder())) {
			xmlRequest += "<ServiceOrderRef>";
			xmlRequest += "<ObjectID>";
			xmlRequest += replaceXMLSpecialChars(jobItemCode);
			xmlRequest += "</ObjectID>";
			xmlRequest += "</ServiceOrderRef>";
			// Check for WorkOrder JobID and that TaskItem is assigned
			if ((mbRecord.getWoJobId() != null) && !(mbRecord.getWoJobId().trim().equalsIgnoreCase("")) && mbRecord.getTaskItem() != null && !mbRecord.getTaskItem().getCostCodeCode().equalsIgnoreCase("")) {
				xmlRequest += "<JobRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += replaceXMLSpecialChars(mbRecord.getWoJobId());
				xmlRequest += "</ObjectID>";
				xmlRequest += "</JobRef>";
			}
		} else {
			if (!jobItemCode.isEmpty()) {
				// Job
				xmlRequest += "<JobRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += replaceXMLSpecialChars(jobItemCode);
				xmlRequest += "</ObjectID>";
				xmlRequest += "</JobRef>";
			} else {
				// empty Job
				xmlRequest += "<JobRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += ("");
				xmlRequest += "</ObjectID>";
				xmlRequest += "</JobRef>";
				if (mbRecord.isMechanic()) {
					xmlRequest += "<RepairedEquipmentRef>";
					xmlRequest += "<ObjectID>";
					if ((!mbRecord.isEquipment()) && (mbRecord.getEquipmentObjectId().equalsIgnoreCase(""))) {
						xmlRequest += "";
					} else {
						// The equipment id is parsed as a double and cut to an int, so "42.0" is
						// sent as 42.
						xmlRequest += new Double(replaceXMLSpecialChars(mbRecord.getEquipmentObjectId())).intValue();
					}
					xmlRequest += "</ObjectID>";
					xmlRequest += "</RepairedEquipmentRef>";
				}
			}
		}

		// begin only export if the pref is not checked for canada.
		if (!XPressPrefs.getInstance().mbCanada()) {
			// Local Payroll District
			// taken from the job if it has one, otherwise from the record

			xmlRequest += "<LocalPayrollTaxDistrictRef>";
			xmlRequest += "<ObjectID>";
			// The tax district comes from the job item when it has one, otherwise from the record;
			// when neither has one, an empty ObjectID is sent.
			if ((mbRecord.getJobItem() != null) && (mbRecord.getJobItem().getLocalTaxDistrict() != null)) {
				xmlRequest += replaceXMLSpecialChars(mbRecord.getJobItem().getLocalTaxDistrict());
			} else if (mbRecord.getLocalTaxDistrict() != null) { 
				xmlRequest += replaceXMLSpecialChars(mbRecord.getLocalTaxDistrict());
			}
			xmlRequest += "</ObjectID>";
			xmlRequest += "</LocalPayrollTaxDistrictRef>";
			//Certified
			if (mbRecord.isCertified()) {
				if (!mbRecord.isEmpCertifiedExempt()) { // uses the Employee Certification info along with the Job Info to determine if should be sent as a certified record.
					xmlRequest += "<Certified>";
					xmlRequest += "Y";
					xmlRequest += "</Certified>";
				} else {
					xmlRequest += "<Certified>";
					xmlRequest += "N";
					xmlRequest += "</Certified>";	
				}
			}
		}
		// end only export if the pref is not checked for canada.

		// Phase Ref
		if (mbRecord.isPhase()) {
			xmlRequest += "<PhaseRef>";
			xmlRequest += "<ObjectID>";
			xmlRequest += replaceXMLSpecialChars(mbRecord.getPhaseId());
			xmlRequest += "</ObjectID>";
			xmlRequest += "</PhaseRef>";
		}

		if (mbRecord.getTaskItem() == null) {
			System.err.println("WARNING: TASK IS NULL");
		}
		// Cost Code - this is either the TaskItem or PerDiem info if this is a
		// PerDiem record
		if ((mbRecord.isPerDiemRecord()) && (XPressPrefs.getInstance().mbPerDiemCostCode() != null) && (!XPressPrefs.getInstance().mbPerDiemCostCode().trim().equalsIgnoreCase(""))) {
			xmlRequest += "<CostCodeRef>";
			xmlRequest += "<ObjectID>";
			xmlRequest += replaceXMLSpecialChars(XPressPrefs.getInstance().mbPerDiemCostCode());
			xmlRequest += "</ObjectID>";
			xmlRequest += "</CostCodeRef>";
		} else if (XPressPrefs.getInstance().mbDefaultTask() != null) {
			xmlRequest += "<CostCodeRef>";
			xmlRequest += "<ObjectID>";
			xmlRequest += replaceXMLSpecialChars(XPressPrefs.getInstance().mbDefaultTask());
			xmlRequest += "</ObjectID>";
			xmlRequest += "</CostCodeRef>";
		} else if ((mbRecord.getTaskItem() != null) && (!XPressPrefs.getInstance().isMBWorkOrder())) {
			xmlRequest += "<CostCodeRef>";
			xmlRequest += "<ObjectID>";
			xmlRequest += replaceXMLSpecialChars(mbRecord.getTaskItem().getCostCodeCode());
			xmlRequest += "</ObjectID>";
			xmlRequest += "</CostCodeRef>";
		} else {
			if (mbRecord.getDepartmentRef() == null) {
				System.err.println("WARNING: DEPARTMENT IS NULL");
			}
			if (mbRecord.getTaskItem() != null) {
				// In work order mode, a work-order record sends its task's cost code only when its
				// work order job id is set.
				if (mbRecord.isWorkOrder()) {
					if ((mbRecord.getWoJobId() != null) && !(mbRecord.getWoJobId().trim().equalsIgnoreCase(""))) {
						xmlRequest += "<CostCodeRef>";
						xmlRequest += "<ObjectID>";
						xmlRequest += replaceXMLSpecialChars(mbRecord.getTaskItem().getCostCodeCode());
						xmlRequest += "</ObjectID>";
						xmlRequest += "</CostCodeRef>";
					}
				} else {
					xmlRequest += "<CostCodeRef>";
					xmlRequest += "<ObjectID>";
					xmlRequest += replaceXMLSpecialChars(mbRecord.getTaskItem().getCostCodeCode());
					xmlRequest += "</ObjectID>";
					xmlRequest += "</CostCodeRef>";
				}
			} else if ((mbRecord.getTaskItem() != null) && (mbRecord.isPhase())) {
				xmlRequest += "<CostCodeRef>";
				xmlRequest += "<ObjectID>";
				xmlRequest += replaceXMLSpecialChars(mbRecord.getTaskItem().getCostCodeCode());
				xmlRequest += "</ObjectID>";
				xmlRequest += "</CostCodeRef>";
			}
		}
		// The payroll item defaults to "1" here, before the rate branches below compare it with
		// "3" and "2".
		if (mbRecord.getPayrollItem() == null) {
			mbRecord.setPayrollItem("1");
		}
		if (mbRecord.getPayrollItem().trim().equalsIgnoreCase("")) {
			mbRecord.setPayrollItem("1");
		}
		if (isCompCodeValid) {
			xmlRequest += "<PayType>";
			// The pay type's int value is sent, or -1 when the record has none.
			xmlRequest += (mbRecord.getPayType() != null ? mbRecord.getPayType().getIntValue() : -1);
			xmlRequest += ("");
			xmlRequest += "</PayType>";
		}
		if (isPayGroupValid) {
			xmlRequest += "<PaygroupRef>";
			xmlRequest += "<ObjectID>";
			xmlRequest += replaceXMLSpecialChars(mbRecord.getPayGroup());
			xmlRequest += "</ObjectID>";
			xmlRequest += "</PaygroupRef>";
		}
		// A per diem record sends its per diem rate as it stands, without the rounding or the
		// workers comp zeroing applied to the other rates.
		if (mbRecord.isPerDiemRecord()) {// Per Diem rate
			// track amount
			xmlRequest += "<Rate>";
			xmlRequest += mbRecord.getPerDiemRate();
			xmlRequest += "</Rate>";
		} else { // normal rate
			xmlRequest += "<Rate>";
			// With custom list rates on, the special amount for the payroll item is used unless it
			// is "" or "0.0", in which case the rate computed above is used. For example, payroll
			// item "2" with special overtime "0.0" sends the overtime rate from
			// getMasterBuilderPayRate, or 0 when there is no workers comp code; a special amount
			// of "0" is not in that list and is sent as 0.0.
			if ((XPressPrefs.getInstance().mbCustomListRates()) && (mbRecord.isCustomList())) {
				if (mbRecord.getPayrollItem().trim().equalsIgnoreCase("3")) {// premium Pay amount
					if (!(mbRecord.getSpecialPremiumPayAmount().trim().equals("")) && !(mbRecord.getSpecialPremiumPayAmount().trim().equals("0.0"))) {
						if (XPressPrefs.getInstance().mbRoundRate()) {
							xmlRequest += TimeSuiteUtils.roundDouble(new Double(mbRecord.getSpecialPremiumPayAmount()).doubleValue());
						} else {
							xmlRequest += new Double(mbRecord.getSpecialPremiumPayAmount()).doubleValue();
						}
					} else {
						xmlRequest += rate;
					}
				} else if (mbRecord.getPayrollItem().trim().equalsIgnoreCase("2")) {// overtime Pay amount
					if (!(mbRecord.getSpecialOvertimePayAmount().trim().equals("")) && !(mbRecord.getSpecialOvertimePayAmount().trim().equals("0.0"))) {
						if (XPressPrefs.getInstance().mbRoundRate()) {
							xmlRequest += TimeSuiteUtils.roundDouble(new Double(mbRecord.getSpecialOvertimePayAmount()).doubleValue());
						} else {
							xmlRequest += new Double(mbRecord.getSpecialOvertimePayAmount()).doubleValue();
						}
					} else {
						xmlRequest += rate;
					}
				} else {// regular Pay amount
					if (!(mbRecord.getSpecialRegularPayAmount().trim().equals("")) && !(mbRecord.getSpecialRegularPayAmount().trim().equals("0.0"))) {
						if (XPressPrefs.getInstance().mbRoundRate()) {
							xmlRequest += TimeSuiteUtils.roundDouble(new Double(mbRecord.getSpecialRegularPayAmount()).doubleValue());
						} else {
							xmlRequest += new Double(mbRecord.getSpecialRegularPayAmount()).doubleValue();
						}
					} else {
						xmlRequest += rate;
					}
				}
			} else if (XPressPrefs.getInstance().mbSpecialPayItems()) { // use pay item amounts
				if (mbRecord.getPayrollItem().trim().equalsIgnoreCase("3")) {// premium Pay amount
					if (XPressPrefs.getInstance().mbRoundRate()) {
						xmlRequest += TimeSuiteUtils.roundDouble(new Double(mbRecord.getPremiumPayAmount()).doubleValue());
					} else {
						xmlRequest += new Double(mbRecord.getPremiumPayAmount()).doubleValue();
					}
				} else if (mbRecord.getPayrollItem().trim().equalsIgnoreCase("2")) {// overtime Pay amount
					if (XPressPrefs.getInstance().mbRoundRate()) {
						xmlRequest += TimeSuiteUtils.roundDouble(new Double(mbRecord.getOvertimePayAmount()).doubleValue());
					} else {
						xmlRequest += new Double(mbRecord.getOvertimePayAmount()).doubleValue();
					}
				} else {// regular Pay amount
					if (XPressPrefs.getInstance().mbRoundRate()) {
						xmlRequest += TimeSuiteUtils.roundDouble(new Double(mbRecord.getRegularPayAmount()).doubleValue());
					} else {
						xmlRequest += new Double(mbRecord.getRegularPayAmount()).doubleValue();
					}
				}
			} else {
				xmlRequest += rate;
			}
			xmlRequest += "</Rate>";
		} // end else normal rate
			// duration hrs
		xmlRequest += "<Duration>";
		xmlRequest += replaceXMLSpecialChars(mbRecord.getDuration());
		xmlRequest += "</Duration>";
		if (isCompCodeValid) {// workersComp
			xmlRequest += "<WorkersCompCodeRef>";
			xmlRequest += "<ObjectID>";
			xmlRequest += replaceXMLSpecialChars(mbRecord.getWorkersComp());
			xmlRequest += "</ObjectID>";
			xmlRequest += "</WorkersCompCodeRef>";
		}
		// department reference id looked up by the department name
		xmlRequest += "<DepartmentRef>";
		xmlRequest += "<ObjectID>";
		if (mbRecord.getDepartmentRef() != null) {
			xmlRequest += replaceXMLSpecialChars(MBDataManager.getInstance().getDepartmentRefByName(mbRecord.getDepartmentRef()));
		}
		xmlRequest += "</ObjectID>";
		xmlRequest += "</DepartmentRef>";
		// Records that are not a mechanic's send the operated equipment instead of the repaired
		// equipment.
		if (!mbRecord.isMechanic()) {
			// add operated eqipment
			xmlRequest += "<OperatedEquipmentRef>";
			xmlRequest += "<ObjectID>";
			String opEquObjectId = "";
			if ((!mbRecord.isEquipment()) && (mbRecord.getEquipmentObjectId().equalsIgnoreCase(""))) {
				opEquObjectId = "";
			} else {
				opEquObjectId = String.valueOf(new Double(replaceXMLSpecialChars(mbRecord.getEquipmentObjectId())).intValue());
			}
			xmlRequest += opEquObjectId;
			xmlRequest += "</ObjectID>";
			xmlRequest += "</OperatedEquipmentRef>";
			// OperatedQuantity is the duration the equipment was operated
			if (!opEquObjectId.isEmpty()) {
				xmlRequest += "<OperatedQuantity>";
				xmlRequest += replaceXMLSpecialChars(mbRecord.getDuration());
				xmlRequest += "</OperatedQuantity>";
			}
		}
		// UserDefined1
		String customListStr = "";
		if ((XPressPrefs.getInstance().mbCustListUserDefined() && (mbRecord.getCustomListStr() != null))) {
			customListStr = CustomListOptionManager.getInstance().findCustomListOptionCodeByUUId(mbRecord.getCustomListStr());
		}
		xmlRequest += "<UserDefined1>";
		xmlRequest += replaceXMLSpecialChars(customListStr);
		xmlRequest += "</UserDefined1>";
		// Memo
		xmlRequest += "<Memo>";
		xmlRequest += (mbRecord.getNotes() == null ? "" : replaceXMLSpecialChars(mbRecord.getNotes()));
		xmlRequest += "</Memo>";
		xmlRequest += "</DailyPayrollAddRq>";
		xmlRequest += "</MBXMLMsgsRq>";
		xmlRequest += "</api:MBXML>";

		// Every request built here is printed to standard error, whatever the verbose setting.
		System.err.println(xmlRequest);

		return xmlRequest;
	}

	/**
	 * Opens the QuickBooks connection and sends one TimeTrackingAdd request for each selected
	 * record that has no export flag yet. When the connection is not open, nothing is sent and the
	 * user is told QuickBooks must be running.
	 */
	private String processQBTimeRecords(ArrayList<ExportRecordSelect> timeSelection, StatusDialog statusDlog) throws IOException {
		String message = "";
		int exported = 0;
		Timestamp exportDate = new Timestamp(System.currentTimeMillis());
		String connectionMessage = "";
		try {
			// An exception while opening is only printed; isConnected below decides whether the
			// export goes ahead.
			connectionMessage = QBConnectionManager.openQBConnection("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println(connectionMessage);
		statusDlog.getTextPane().setText("");
		int totalCountSelectedRecs = 0;

		if (QBConnectionManager.isConnected()) {
			int qbRecordsSize = timeSelection.size();

			if (qbRecordsSize < 1) {
				statusDlog.setStatus("There are no records to export!", Color.BLACK);
				exportSleep();
			} else {
				for (ExportRecordSelect exportRecordSelect : timeSelection) {
					if (exportRecordSelect.isSelected()) {
						totalCountSelectedRecs++;
					}
				}

				statusDlog.setStatus("Exporting Selected Record(s). Please wait...", Color.BLACK);
				statusDlog.setProgressBarMax(totalCountSelectedRecs);
				statusDlog.setProgressBarString("Exporting 0 of " + totalCountSelectedRecs);
				exportSleep();
			}

			// A local parser for QuickBooks responses, separate from the shared Sage 100 parser.
			QBXmlParser xmlParser = new QBXmlParser();
			int i = 0;
			int discrepancy = 0;
			for (ExportRecordSelect exportRecordSelect : timeSelection) {
				if (exportRecordSelect.isSelected()) {
					QBRecord timeRec = (QBRecord) exportRecordSelect.getAbttRec();
					String timeUUId = timeRec.getTimeRecordUUId();

					// Only export records that have not been exported already
					if (!timeRecordExportManager.isExported(timeUUId)) {
						// Calls the QBRecord overload of buildXMLRequestString; the argument's
						// type picks the overload.
						String request = buildXMLRequestString(timeRec);
						String response = processRequest(request);
						String detailLog = request + "\n\n------------\n\n" + response + "\n\n";
						if (XPressPrefs.getInstance().qbVerbose()) {
							System.err.println(detailLog + "\n\n");
						}

						xmlParser.parseResponse(response, xmlParser);
						QBErrorItem qbItem = xmlParser.getErrorItem();
						// As on the Sage 100 side, only an error value of "Error" (trimmed, in any
						// case) counts as a rejection.
						if (!qbItem.getError().trim().equalsIgnoreCase("Error")) {
							statusDlog.setStatus(TimeSuiteUtils.padWithTrailingSpaces(timeRec.getEmployeeName(), 32) + " "
								+ TimeSuiteUtils.padWithTrailingSpaces(timeRec.getDisplayStartTime(), 32) + " " + timeRec.getDuration(), Color.BLACK);
							flagActivityRecord(timeUUId, exportDate);
							exported++;
							i++;
						} else {
							statusDlog.setStatus(qbItem.getMessage(), Color.RED);
							System.out.println(request);
							System.err.println("Error: " + qbItem.getMessage());
							discrepancy++;

						}
					}
					// Refreshed once for each selected record, including ones skipped because they
					// are already exported; i counts only the records sent.
					statusDlog.setProgressBarString("Exporting " + i + " of " + totalCountSelectedRecs);
					statusDlog.setProgressBarValue(i);
					exportSleep();
				}
			}
			// The summary counts successes against every selected record, so records already
			// exported lower the first number.
			statusDlog.setStatus("Exported " + i + " of " + totalCountSelectedRecs, Color.BLACK);
			if (discrepancy == 1) {
				statusDlog.setStatus("There was " + discrepancy + " Discrepancy", Color.RED);
			}
			else if (discrepancy > 1) {
				statusDlog.setStatus("There were " + discrepancy + " Discrepancies", Color.RED);
			}
			statusDlog.setProgressBarString("Exported " + i + " of " + totalCountSelectedRecs);
			QBConnectionManager.closeQBConnection();
		} else {
			statusDlog.setStatus("QuickBooks must be running to export Time records.", Color.RED);
		}
		return message;
	}

	/**
	 * The flag is held in the export manager until storeAllExportedFlags writes it out.
	 */
	private void flagActivityRecord(String timeUUId, Timestamp exprtDt) {
		timeRecordExportManager.flagAsExported(timeUUId, exprtDt);
	}

	/**
	 * Clears the flags in the export manager; the cleared state is written out only at the next
	 * store.
	 */
	public void clearAllExportedFlags() {
		timeRecordExportManager.clearAllExportedFlags();
	}

	// Writes all export flags to disk
	public void storeAllExportedFlags() {
		// With either verbose preference on, the complete set of flags is printed before it is
		// written.
		if (XPressPrefs.getInstance().qbVerbose() || XPressPrefs.getInstance().mbVerbose()) {
			System.err.println("Exported Time:");
			System.err.println(timeRecordExportManager.getFlagged().toString());
		}
		timeRecordExportManager.store();
	}

	// Loads the closed time records in the date range that have not been exported yet
	public ArrayList<ExportRecordSelect> loadExportClosedTimeRecords(LocalDateTime startOfDate, LocalDateTime endOfDate) throws IOException {

		ArrayList<ExportRecordSelect> timeSelection = new ArrayList<ExportRecordSelect>();
		// Only closed records are fetched here; the date range is checked again in the loop
		// against each record's in-time.
		ArrayList<TimeRecord> timeRecords = WorkMaxDataManager.getInstance().getClosedTimeRecordList(startOfDate, endOfDate, null, false, true, null);

		if (timeRecords.size() > 0) {
			long startParse = System.currentTimeMillis();

			// Sage 100 conversion needs live accounting data, so this path connects again and
			// loads it through a new ImportManager first; a failed connection is raised as an
			// IOException and no rows are returned.
			if (isAcctType_SAGE100()) {
				importManager = new ImportManager();
				String connectionMessage = connectToAccounting();
				if (connectionMessage != null) {
					throw new IOException(connectionMessage);
				}
				importManager.setConnectionManager(connectionManager);
				importManager.loadSage100Data(templateProp);
				ConnectionIndicatorManager.getInstance().setQuickBooksConnectionStatus(true);
			}

			// Associated entities for all records are loaded in one call before the per-record
			// conversion.
			WorkMaxDataManager.getInstance().loadTimeRecordAssociatedEntities(timeRecords, false, false);
			for (TimeRecord timeRecord : timeRecords) {

				LocalDateTime inLocalDateTime = null;
				ZonedDateTime inTime = timeRecord.getInTimeStampAsZonedDateTime();
				if (inTime != null) {
					inLocalDateTime = inTime.toLocalDateTime();
				}
				// Records with no in-time, or with an in-time outside the range, are left out.
				if (inLocalDateTime != null && Utils.isDateBetween(inLocalDateTime, startOfDate, endOfDate)) {



					try {
						if (isAcctType_Quickbooks()) {

							QBRecord timeRecQB = timeRecord.toQBRecord(templateProp);
							// The start date is replaced by the formatted in-time; the request
							// builders send this value, and buildXML6116 groups records by it.
							timeRecQB.setStartDate(JsonUtils.formatDate(inLocalDateTime));

							if (!timeRecordExportManager.isExported(timeRecQB.getTimeRecordUUId())) {
								timeSelection.add(new ExportRecordSelect(timeRecQB, ExportRecordSelect.Action.INSERT));
							}
						}
						else if (isAcctType_SAGE100()) {

							Sage100Record timeRec = timeRecord.toSage100TimeRecord(templateProp, importManager);
							timeRec.setStartDate(JsonUtils.formatDate(inLocalDateTime));

							// The key must be built the same way as in process551 and process6116
							// so that per diem records are filtered by their own flag.
							if (!timeRecordExportManager.isExported(timeRec.getTimeRecordUUId() + (timeRec.isPerDiem() ? "_PD" : ""))) {
								timeSelection.add(new ExportRecordSelect(timeRec, ExportRecordSelect.Action.INSERT));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (XPressPrefs.getInstance().timeVerbose()) {
				System.err.println("Loaded Export Time: " + (System.currentTimeMillis() - startParse) + "ms");
			}

		}
		System.out.println("==================================================");
		return timeSelection;
	}

	/**
	 * The QuickBooks class preference selects mode 0, which sends the task name as ClassRef with
	 * no service item and marks the entry not billable. Otherwise a custom-list class setting
	 * selects mode 2, which sends job, task item and the custom list code as ClassRef when
	 * present, and anything else selects mode 1, which sends job and task item. With stopOnError,
	 * the first failure ends the request.
	 */
	private String buildXMLRequestString(QBRecord qbRecord) throws IOException {
		int costCodeClassSelection;
		if (XPressPrefs.getInstance().qbClass()) {
			costCodeClassSelection = 0;
		} else if (XPressPrefs.getInstance().qbClassCustomList() != null) {
			costCodeClassSelection = 2;
		} else {
			costCodeClassSelection = 1;
		}
		String xmlRequest = "<?xml version=\"1.0\" encoding=\"iso-8859-1\" ?>";
		xmlRequest += "<!DOCTYPE QBXML PUBLIC '-//INTUIT//DTD QBXML QBD 1.0//EN' >";
		xmlRequest += "<QBXML>";
		xmlRequest += "<QBXMLMsgsRq onError = \"stopOnError\">";
		xmlRequest += "<TimeTrackingAddRq requestID = \"UUIDTYPE\">";
		xmlRequest += "<TimeTrackingAdd>";
		// The start date is inserted without escaping, so it must already be valid XML text.
		xmlRequest += "<TxnDate>" + qbRecord.getStartDate() + "</TxnDate>";
		xmlRequest += "<EntityRef>";
		xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getEmployeeName()) + "</FullName>";
		xmlRequest += "</EntityRef>";
		if (costCodeClassSelection == 2) {
			xmlRequest += "<CustomerRef>";
			xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getJobName()) + "</FullName>";
			xmlRequest += "</CustomerRef>";
			xmlRequest += "<ItemServiceRef>";
			xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getTaskName()) + "</FullName>";
			xmlRequest += "</ItemServiceRef>";
			xmlRequest += "<Duration>" + qbRecord.getDuration() + "</Duration>";
			if ((qbRecord.getCustomListCode() != null) && !(qbRecord.getCustomListCode().trim().equalsIgnoreCase(""))) {
				xmlRequest += "<ClassRef>";
				xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getCustomListCode()) + "</FullName>";
				xmlRequest += "</ClassRef>";
			}
		} else if (costCodeClassSelection == 3) {
			xmlRequest += "<ItemServiceRef>";
			xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getTaskName()) + "</FullName>";
			xmlRequest += "</ItemServiceRef>";
			xmlRequest += "<Duration>" + qbRecord.getDuration() + "</Duration>";
		} else {
			if (costCodeClassSelection == 1) {
				xmlRequest += "<CustomerRef>";
				xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getJobName()) + "</FullName>";
				xmlRequest += "</CustomerRef>";
				xmlRequest += "<ItemServiceRef>";
				xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getTaskName()) + "</FullName>";
				xmlRequest += "</ItemServiceRef>";
				xmlRequest += "<Duration>" + qbRecord.getDuration() + "</Duration>";
			}
			if (costCodeClassSelection == 0) {
				xmlRequest += "<CustomerRef>";
				xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getJobName()) + "</FullName>";
				xmlRequest += "</CustomerRef>";
				xmlRequest += "<Duration>" + qbRecord.getDuration() + "</Duration>";
				xmlRequest += "<ClassRef>";
				xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getTaskName()) + "</FullName>";
				xmlRequest += "</ClassRef>";
			}
		}
		xmlRequest += "<PayrollItemWageRef>";
		xmlRequest += "<FullName>" + replaceXMLSpecialChars(qbRecord.getPayrollItem()) + "</FullName>";
		xmlRequest += "</PayrollItemWageRef>";
		// Notes go through the variant that keeps line breaks; every other field uses
		// replaceXMLSpecialChars, which removes them.
		xmlRequest += "<Notes>" + replaceXMLSpecialCharsNotes(qbRecord.getNote()) + "</Notes>";

		if (costCodeClassSelection == 0) {
			xmlRequest += "<IsBillable>0</IsBillable>";
		}
		xmlRequest += "</TimeTrackingAdd>";
		xmlRequest += "</TimeTrackingAddRq>";
		xmlRequest += "</QBXMLMsgsRq>";
		xmlRequest += "</QBXML>";

		return xmlRequest;
	}

	/**
	 * Turns null into "" and escapes the five XML special characters; the result is trimmed. For
	 * example, "A & B " becomes "A &amp; B".
	 */
	private String replaceXMLSpecialChars(String element) {
		if (element == null) {
			element = "";
		}
		// The ampersand has to be escaped first; if it came later, the ampersands in "&lt;" and
		// the other entities just written would be escaped again.
		element = element.replaceAll("&", "&amp;");
		element = element.replaceAll("<", "&lt;");
		element = element.replaceAll(">", "&gt;");
		element = element.replaceAll("\"", "&quot;");
		element = element.replaceAll("'", "&#39;");
		// Removes every carriage return and line feed, so "line1\nline2" becomes "line1line2".
		element = element.replaceAll("[\\r\\n]*", "");
		return element.trim();
	}

	/**
	 * Like replaceXMLSpecialChars except that line breaks are kept, so multi-line notes keep their
	 * layout.
	 */
	private String replaceXMLSpecialCharsNotes(String element) {
		if (element == null) {
			element = "";
		}
		element = element.replaceAll("&", "&amp;");
		element = element.replaceAll("<", "&lt;");
		element = element.replaceAll(">", "&gt;");
		element = element.replaceAll("\"", "&quot;");
		element = element.replaceAll("'", "&#39;");
		return element.trim();
	}

	private String processRequest(String xmlTimeRecord) {
		// The request goes to QuickBooks through the static QBConnectionManager, which must have
		// been opened first.
		return QBConnectionManager.sendReqToQB(xmlTimeRecord, false);
	}

	private String processSage100Request(String xmlTimeRecord) {
		// The Sage 100 sender takes arrays of requests and passwords, so the single request is
		// wrapped in a one-element array; the static password is trimmed and must not be null.
		String[] requestArray = new String[1];
		String[] passwordArray = new String[1];
		requestArray[0] = xmlTimeRecord;
		passwordArray[0] = ConnectionManager.password.trim();
		return MBConnectionManager.getInstance().sendReqToMB(requestArray, passwordArray);
	}

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/**
	 * Replaces the manager that handleManagerLoad built; the next template load replaces it again.
	 */
	public void setConnectionManager(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	/**
	 * A short pause after each status update, so the dialog has time to show the change.
	 */
	private void exportSleep() {
		try {
			// Each call pauses 20 ms; in process551 it runs once per list entry, so 500 entries
			// add about 10 seconds.
			Thread.sleep(20);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Wraps body in an MBXML SQLRunRq envelope with the same session header as the other requests.
	 * The body goes inside the SQL element without escaping, so the caller must supply valid XML
	 * text.
	 */
	private String buildRequestString(String body) {
		String header = "<api:MBXML xmlns:api=\"http://sagemasterbuilder.com/api\">";
		header += "<MBXMLSessionRq>";
		// company
		header += "<Company>";
		header += replaceXMLSpecialChars(ConnectionManager.company);
		header += "</Company>";
		// user
		header += "<User>";
		header += replaceXMLSpecialChars(ConnectionManager.userName);
		header += "</User>";
		header += "</MBXMLSessionRq>";
		header += "<MBXMLMsgsRq messageSetID=\"1\" onError=\"continueOnError\">";
		header += "<SQLRunRq requestID=\"1\">";
		header += "<SQL>";
		String footer = "</SQL>";
		footer += "</SQLRunRq>";
		footer += "</MBXMLMsgsRq>";
		footer += "</api:MBXML>";

		return header + body + footer;

	}

}
