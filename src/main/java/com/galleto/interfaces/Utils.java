/*
 * Static helpers for an import flow that compares each "wm" entity with its "live" counterpart and
 * picks an ImportAction for it, plus date/time, cloning, URL-encoding and error-dialog helpers.
 * For a location, employee, task or asset pair, the matching update*Needed method builds import
 * JSON for both sides, serializes each through toJson and compares the text. When the text differs
 * and verbose updates are enabled, the logDifferences overloads walk both JSON trees in parallel
 * and print each changed leaf to stderr. determineImportAction then combines that difference flag
 * with both objects' status values. The employee check rewrites the live employee's PIN before
 * comparing, so it changes the caller's object.
 */
package com.galleto.interfaces;

import com.galleto.enums.ImportAction;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.galleto.interfaces.file.json.AssetJson;
import com.galleto.interfaces.file.json.EmployeeJson;
import com.galleto.interfaces.file.json.LocationJson;
import com.galleto.interfaces.file.json.TaskJson;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.galleto.xpressmax.prefs.XPressPrefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;
import com.rits.cloning.Cloner;

import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Utils
{
	/**
	 * Seven S letters print the fraction of a second cut to seven digits, in units of 100 ns. The
	 * 'Z' is a quoted literal, so it is printed whatever zone the LocalDateTime was meant to be
	 * in.
	 */
	public static final String JSON_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'";
	public static final DateTimeFormatter JSON_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(JSON_DATE_TIME_PATTERN);

	/**
	 * serializeNulls keeps members whose value is null, so "key":null is written rather than
	 * dropped; toJson depends on this to make blank and missing strings serialize the same way.
	 */
	private static final Gson gson = createGson();

	/**
	 * One Cloner is shared by every deepClone call.
	 */
	private static final Cloner CLONER = new Cloner();

	/**
	 * Returns a copy of the whole object graph built by the shared Cloner, so changes to the copy
	 * do not reach the original.
	 */
	public static <T> T deepClone(T object)
	{
		return CLONER.deepClone(object);
	}

	public static String formatToJsonString(LocalDateTime dateTime)
	{
		return JSON_DATE_TIME_FORMATTER.format(dateTime);
	}

	/**
	 * Uses zone id "Z" (UTC); a null instant gives null.
	 */
	public static ZonedDateTime getAsZonedDateTime(Instant instant)
	{
		return getAsZonedDateTime(instant, ZoneId.of("Z").getId());
	}

	/**
	 * When zoneId is blank or invalid we will use "Z" by default.
	 */
	public static ZonedDateTime getAsZonedDateTime(Instant instant, String zoneId)
	{
		// Stays null when instant is null, so callers must handle a null result.
		ZonedDateTime zonedDateTime = null;
		if (instant != null)
		{
			if (zoneId == null || zoneId.trim().isEmpty())
			{
				zoneId = ZoneId.of("Z").getId();
			}
			// ZoneId.of throws for malformed or unknown ids such as "Mars/Base"; the catch turns
			// any such failure into a UTC result instead of letting it reach the caller.
			try
			{
				zonedDateTime = instant.atZone(ZoneId.of(zoneId));
			}
			catch (Exception e)
			{
				zonedDateTime = instant.atZone(ZoneId.of("Z"));
			}
		}
		return zonedDateTime;
	}

	public static LocalDate getAsLocalDate(ZonedDateTime zonedDateTime)
	{
		LocalDate localDate = null;
		if (zonedDateTime != null)
		{
			localDate = zonedDateTime.toLocalDate();
		}
		return localDate;
	}

	/**
	 * Returns true if the instants are equal, fall in the same UTC minute, or fall on the same
	 * calendar day in zoneId; returns false if either is null. The day test covers the minute
	 * test, so in practice any two instants on the same local day match.
	 */
	public static boolean isEqualUptoMinuteOrDay(Instant instant1, Instant instant2, String zoneId)
	{
		if (instant1 != null && instant2 != null)
		{
			// Both conversions use the fallback above, so a blank or invalid zoneId compares days
			// in UTC.
			ZonedDateTime zonedInstant1 = getAsZonedDateTime(instant1, zoneId);
			ZonedDateTime zonedInstant2 = getAsZonedDateTime(instant2, zoneId);
			if (instant1.equals(instant2))
			{
				return true;
			}
			else if (instant1.truncatedTo(ChronoUnit.MINUTES).equals(instant2.truncatedTo(ChronoUnit.MINUTES)))
			{
				return true;
			}
			else if (zonedInstant1.truncatedTo(ChronoUnit.DAYS).equals(zonedInstant2.truncatedTo(ChronoUnit.DAYS)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Floor the date time by truncating the hour, minute, second and nano second to zero.
	 *
	 * @param dateTime Date time to floor
	 * @return floor the dateTime
	 */
	public static LocalDateTime floorDateTime(LocalDateTime dateTime)
	{
		// Gives the same result as truncatedTo(ChronoUnit.DAYS); a null dateTime throws
		// NullPointerException.
		return dateTime.withHour(0).withMinute(0).withSecond(0).withNano(0);
	}

	/**
	 * Ceil the date time by setting the hour, minute, second and nano second to their maximum.
	 *
	 * @param dateTime Date time to ceil
	 * @return ceil the dateTime
	 */
	public static LocalDateTime ceilDateTime(LocalDateTime dateTime)
	{
		// 23:59:59.999999999 is the last value a LocalDateTime can hold for that day, so
		// floorDateTime and ceilDateTime together give an inclusive whole-day range for
		// isDateBetween.
		return dateTime.withHour(23).withMinute(59).withSecond(59).withNano(999999999);
	}

	public static boolean isDateBetween(LocalDateTime dateTime, LocalDateTime from, LocalDateTime to)
	{
		// Both ends are inclusive. If from is after to, only exact equality with one of the ends
		// returns true. Null arguments throw NullPointerException.
		if (dateTime.equals(from) || dateTime.equals(to) || (dateTime.isAfter(from) && dateTime.isBefore(to)))
			return true;
		else
			return false;
	}

	/**
	 * Takes the union of both objects' member names and recurses per member, building a dotted
	 * path: memberLabel "(Main)" and member "code" give "(Main).code".
	 */
	public static void logDifferences(String entityLabel, String memberLabel, JsonObject oldObject, JsonObject newObject)
	{
		Set<String> members = null;

		// Pull out all the set member names we're checking
		if (oldObject != null)
		{
			// The key set is copied into a HashSet because new keys are added to it below. HashSet
			// order is unspecified, so the order of log lines can vary between runs.
			members = new HashSet<>(oldObject.keySet());
		}
		else if (newObject != null)
		{
			// The new object's own key set is used as is; in this branch oldObject is null, so
			// nothing is added to it.
			members = newObject.keySet();
		}

		// Add any members from the new object missing in the old
		if (oldObject != null && newObject != null)
		{
			members.addAll(newObject.keySet());
		}

		JsonElement oldElement;
		JsonElement newElement;
		if (members != null)
		{
			for (String member : members)
			{
				oldElement = (oldObject != null ? oldObject.get(member) : null);
				newElement = (newObject != null ? newObject.get(member) : null);

				// oldElement is declared as JsonElement, so this call goes to the JsonElement
				// overload, which dispatches on the element's kind.
				logDifferences(entityLabel, memberLabel + "." + member, oldElement, newElement);
			}
		}
	}

	/**
	 * Arrays are matched by position, not by content. With old [a,b,c] and new [a,x], index 1
	 * compares b with x, and c is compared with null and logged as removed.
	 */
	private static void logDifferences(String entityLabel, String member, JsonArray oldArray, JsonArray newArray)
	{
		int i, j;
		if (oldArray != null && newArray != null)
		{
			for (i = 0; i < oldArray.size() && i < newArray.size(); i++)
			{
				logDifferences(entityLabel, member, oldArray.get(i), newArray.get(i));
			}

			// i is left at the shorter array's length, so these two loops cover only the extra
			// tail of whichever array is longer.
			for (j = i; j < oldArray.size(); j++)
			{
				logDifferences(entityLabel, member, oldArray.get(j), (JsonElement) null);
			}

			for (j = i; j < newArray.size(); j++)
			{
				logDifferences(entityLabel, member, (JsonElement) null, newArray.get(j));
			}
		}
		else if (oldArray != null)
		{
			for (i = 0; i < oldArray.size(); i++)
			{
				logDifferences(entityLabel, member, oldArray.get(i), (JsonElement) null);
			}
		}
		else if (newArray != null)
		{
			for (i = 0; i < newArray.size(); i++)
			{
				logDifferences(entityLabel, member, (JsonElement) null, newArray.get(i));
			}
		}
	}

	/**
	 * A JsonNull element counts as absent, so a member that is null on one side is reported as
	 * added or removed. When both are present, the old element's kind picks the overload. When
	 * both are absent, nothing is logged.
	 */
	private static void logDifferences(String entityLabel, String member, JsonElement oldElement, JsonElement newElement)
	{
		// If we have a new or old without the other fill in with a phantom and recurse
		if (oldElement != null && !oldElement.isJsonNull() && newElement != null && !newElement.isJsonNull())
		{
			// If both elements are primitive types do a text compare
			if (oldElement.isJsonPrimitive())
			{
				logDifferences(entityLabel, member, oldElement.getAsJsonPrimitive(), newElement.getAsJsonPrimitive());
			}
			// If both elements are objects recurse building up the hierarchy of member names
			else if (oldElement.isJsonObject())
			{
				logDifferences(entityLabel, member, oldElement.getAsJsonObject(), newElement.getAsJsonObject());
			}
			// If both elements are arrays so recurse index by index
			else if (oldElement.isJsonArray())
			{
				logDifferences(entityLabel, member, oldElement.getAsJsonArray(), newElement.getAsJsonArray());
			}
		}
		else if (oldElement != null && !oldElement.isJsonNull())
		{
			if (oldElement.isJsonPrimitive())
			{
				// The null is cast so that the compiler can choose the JsonPrimitive overload; an
				// uncast null would be ambiguous among the overloads.
				logDifferences(entityLabel, member, oldElement.getAsJsonPrimitive(), (JsonPrimitive) null);
			}
			else if (oldElement.isJsonObject())
			{
				logDifferences(entityLabel, member, oldElement.getAsJsonObject(), (JsonObject) null);
			}
			else if (oldElement.isJsonArray())
			{
				logDifferences(entityLabel, member, oldElement.getAsJsonArray(), (JsonArray) null);
			}
		}
		else if (newElement != null && !newElement.isJsonNull())
		{
			if (newElement.isJsonPrimitive())
			{
				logDifferences(entityLabel, member, (JsonPrimitive) null, newElement.getAsJsonPrimitive());
			}
			else if (newElement.isJsonObject())
			{
				logDifferences(entityLabel, member, (JsonObject) null, newElement.getAsJsonObject());
			}
			else if (newElement.isJsonArray())
			{
				logDifferences(entityLabel, member, (JsonArray) null, newElement.getAsJsonArray());
			}
		}
	}

	private static void logDifferences(String entityLabel, String member, JsonPrimitive oldPrimitive, JsonPrimitive newPrimitive)
	{
		boolean log = false;
		if (oldPrimitive != null && newPrimitive != null)
		{
			// When both values exist, JsonPrimitive.equals decides whether they differ.
			log = !oldPrimitive.equals(newPrimitive);
		}
		// New element is blank
		else if (oldPrimitive != null)
		{
			// When only one side exists, it is logged only if its text is not blank, so a
			// whitespace-only value against a missing one prints nothing.
			log = !oldPrimitive.getAsString().trim().isEmpty();
		}
		// Old element is blank
		else if (newPrimitive != null)
		{
			log = !newPrimitive.getAsString().trim().isEmpty();
		}

		if (log)
		{
			// entityLabel and member are joined with nothing between them: entityLabel "Location"
			// with member "(Main).code" prints Update Location(Main).code: "A" => "B", with
			// strings quoted by JsonPrimitive.toString.
			System.err.println("Update " + entityLabel + "" + member + ": " + oldPrimitive + " => " + newPrimitive);
		}
	}

	/**
	 * Returns false when either location is null; otherwise compares both locations' import JSON.
	 */
	public static boolean updateLocationNeeded(Location wmLocation, Location liveLocation) throws IOException
	{
		boolean updateNeeded = false;

		if (wmLocation != null && liveLocation != null)
		{
			JsonObject wmLocationJsonObject = LocationJson.toJsonObjectForImport(wmLocation, true);
			JsonObject liveLocationJsonObject = LocationJson.toJsonObjectForImport(liveLocation, true);

			// Resolve the parent id from the external id, falling back to the external id when the parent is not found
			String parentUUId = liveLocation.getParent_id();
			// Only when the live location has no parent id is the parent looked up by its external
			// id. An external id that does not resolve, such as "B-12", is itself written as
			// parent_id. Only the live JSON is changed, never the Location object.
			if (parentUUId == null || parentUUId.trim().isEmpty())
			{
				String parentExternalId = liveLocation.getLocationParentExternalId();
				if (parentExternalId != null && !parentExternalId.trim().isEmpty())
				{
					parentUUId = LocationDataManager.getInstance().getIdByFieldValue(DataManager.ByField.EXTERNAL_ID, parentExternalId);
					if (parentUUId != null && !parentUUId.isEmpty())
					{
						liveLocationJsonObject.addProperty("parent_id", parentUUId);
					}
					else
					{
						liveLocationJsonObject.addProperty("parent_id", parentExternalId);
					}
				}
			}

			updateNeeded = isImportJsonDifferent(wmLocationJsonObject, liveLocationJsonObject, CustomLabelManager.getLocationLabel(), wmLocation.getName());
		}

		return updateNeeded;
	}

	public static boolean updateEmployeeNeeded(Employee wmEmployee, Employee liveEmployee) throws IOException
	{
		boolean updateNeeded = false;

		if (wmEmployee != null && liveEmployee != null)
		{
			// Must run before either side is serialized, because it may overwrite the live
			// employee's PIN; that change stays on the caller's object.
			preFlightPin(wmEmployee, liveEmployee);
			JsonObject employeeJsonObject = EmployeeJson.toJsonObjectForImport(wmEmployee, true);
			JsonObject liveEmployeeJsonObject = EmployeeJson.toJsonObjectForImport(liveEmployee, true);

			updateNeeded = isImportJsonDifferent(employeeJsonObject, liveEmployeeJsonObject, CustomLabelManager.getEmployeeLabel(), wmEmployee.getFullName());
		}

		return updateNeeded;
	}

	protected static void preFlightPin(Employee wmEmployee, Employee liveEmployee) throws IOException
	{
		// A null employee or a null PIN becomes "", so the equality test below never sees null.
		String wmPin = wmEmployee != null ? (wmEmployee.getPin() != null ? wmEmployee.getPin() : "") : "";
		String livePin = liveEmployee != null ? (liveEmployee.getPin() != null ? liveEmployee.getPin() : "") : "";

		// When no PIN update is needed, copy the PIN onto the live employee so a PIN difference is not compared
		if (!EmployeeJson.isPinUpdateNeeded(wmEmployee, liveEmployee))
		{
			if (!wmPin.equals(livePin))
			{
				if (liveEmployee != null)
				{
					liveEmployee.setPin(wmPin);
				}
			}
		}
	}

	/**
	 * Same pattern as updateLocationNeeded, using TaskJson's one-argument import JSON; returns
	 * false when either task is null.
	 */
	public static boolean updateTaskNeeded(Task wmTask, Task liveTask)
	{
		boolean updateNeeded = false;

		if (wmTask != null && liveTask != null)
		{
			JsonObject taskJsonObject = TaskJson.toJsonObjectForImport(wmTask);
			JsonObject liveTaskJsonObject = TaskJson.toJsonObjectForImport(liveTask);

			updateNeeded = isImportJsonDifferent(taskJsonObject, liveTaskJsonObject, CustomLabelManager.getTaskLabel(),wmTask.getFullName());
		}

		return updateNeeded;
	}

	/**
	 * Same pattern using AssetJson's import JSON; returns false when either asset is null.
	 */
	public static boolean updateAssetNeeded(Asset wmAsset, Asset liveAsset)
	{
		boolean updateNeeded = false;

		if (wmAsset != null && liveAsset != null)
		{
			JsonObject assetJsonObject = AssetJson.toJsonObjectForImport(wmAsset);
			JsonObject liveAssetJsonObject = AssetJson.toJsonObjectForImport(liveAsset);

			updateNeeded = isImportJsonDifferent(assetJsonObject, liveAssetJsonObject, CustomLabelManager.getAssetLabel(), wmAsset.getName());
		}

		return updateNeeded;
	}

	/**
	 * A null wmDto always gives INSERT, and a non-null wmDto with a null liveDto gives NONE.
	 * Status transitions are checked before data changes: live ACTIVE with wm INACTIVE gives
	 * ACTIVATE, live ACTIVE with wm DELETED gives RESTORE, and live INACTIVE with wm ACTIVE gives
	 * DEACTIVATE.
	 */
	private static ImportAction determineImportAction(WorkMaxDto wmDto, WorkMaxDto liveDto, boolean updateNeeded)
	{
		ImportAction importAction = ImportAction.NONE;

		// Need to insert
		if (wmDto == null)
		{
			importAction = ImportAction.INSERT;
		}
		else
		{
			if (liveDto != null)
			{
				// Status changes decide the action first
				if (liveDto.getStatus() == TemplateConstants.STATUS_ACTIVE)
				{
					if (wmDto.getStatus() == TemplateConstants.STATUS_INACTIVE)
					{
						importAction = ImportAction.ACTIVATE;
					}
					else if (wmDto.getStatus() == TemplateConstants.STATUS_DELETED)
					{
						importAction = ImportAction.RESTORE;
					}
				}
				else if (liveDto.getStatus() == TemplateConstants.STATUS_INACTIVE)
				{
					if (wmDto.getStatus() == TemplateConstants.STATUS_ACTIVE)
					{
						importAction = ImportAction.DEACTIVATE;
					}
				}
				// Otherwise pick an action from the current status when the data differs
				if (importAction == ImportAction.NONE && updateNeeded)
				{
					if (wmDto.getStatus() == TemplateConstants.STATUS_INACTIVE)
					{
						importAction = ImportAction.ACTIVATE;
					}
					else if (wmDto.getStatus() == TemplateConstants.STATUS_DELETED)
					{
						importAction = ImportAction.RESTORE;
					}
					else
					{
						importAction = ImportAction.UPDATE;
					}
				}
			}
		}
		return importAction;
	}

	public static ImportAction determineEmployeeImportAction(Employee wmEmployee, Employee liveEmployee) throws IOException
	{
		// Arguments are evaluated first, so updateEmployeeNeeded and its PIN rewrite run even when
		// the result is INSERT.
		return determineImportAction(wmEmployee, liveEmployee, updateEmployeeNeeded(wmEmployee, liveEmployee));
	}

	public static ImportAction determineLocationImportAction(Location wmLocation, Location liveLocation) throws IOException
	{
		return determineImportAction(wmLocation, liveLocation, updateLocationNeeded(wmLocation, liveLocation));
	}

	public static ImportAction determineTaskImportAction(Task wmTask, Task liveTask)
	{
		return determineImportAction(wmTask, liveTask, updateTaskNeeded(wmTask, liveTask));
	}

	public static ImportAction determineAssetImportAction(Asset wmAsset, Asset liveAsset)
	{
		return determineImportAction(wmAsset, liveAsset, updateAssetNeeded(wmAsset, liveAsset));
	}

	public static final boolean notEmpty(String value)
	{
		// A whitespace-only string counts as empty.
		return (value != null && !value.trim().isEmpty());
	}

	public static final boolean notEmpty(Double value)
	{
		// Zero and negative numbers count as empty, as does null.
		return (value != null && value > 0);
	}

	/**
	 * C# numbers days 0 (Sunday) to 6 (Saturday), while DayOfWeek.of uses 1 (Monday) to 7
	 * (Sunday), hence the explicit mapping. Any value outside 0 to 6 gives null.
	 */
	public static final DayOfWeek getDayOfWeekFromCSharpValue(int cSharpDayOfWeek)
	{
		DayOfWeek dayOfWeek = null;

		switch (cSharpDayOfWeek)
		{
			case 0:
				dayOfWeek = DayOfWeek.SUNDAY;
				break;

			case 1:
				dayOfWeek = DayOfWeek.MONDAY;
				break;

			case 2:
				dayOfWeek = DayOfWeek.TUESDAY;
				break;

			case 3:
				dayOfWeek = DayOfWeek.WEDNESDAY;
				break;

			case 4:
				dayOfWeek = DayOfWeek.THURSDAY;
				break;

			case 5:
				dayOfWeek = DayOfWeek.FRIDAY;
				break;

			case 6:
				dayOfWeek = DayOfWeek.SATURDAY;
				break;
		}

		return dayOfWeek;
	}

	public static String encodeUrl(String url)
	{
		String encodedUrl = "";

		try
		{
			// URLEncoder does form encoding: a space becomes '+' and '/' becomes "%2F", which
			// suits a single query value rather than a whole URL. If the encoding fails, "" is
			// returned.
			encodedUrl = URLEncoder.encode(url, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return encodedUrl;
	}

	/**
	 * Null entries are dropped before Collections.max. An empty, null or all-null collection gives
	 * null. ZonedDateTime.compareTo orders by instant first.
	 */
	public static ZonedDateTime maxZonedDateTime(Collection<ZonedDateTime> collection)
	{
		if (collection != null && !collection.isEmpty())
		{
			// Remove nulls for the comparison so we don't get NPE.
			List<ZonedDateTime> dateTimes = collection.stream().filter(z -> z != null).collect(Collectors.toList());
			if (!dateTimes.isEmpty())
			{
				return Collections.max(dateTimes);
			}
		}
		return null;
	}

	/**
	 * Null entries are allowed and are copied into a list, which the collection overload then
	 * filters.
	 */
	public static ZonedDateTime maxZonedDateTime(ZonedDateTime... dateTimes)
	{
		if (dateTimes != null && dateTimes.length > 0)
		{
			ArrayList<ZonedDateTime> dateTimeList = new ArrayList<ZonedDateTime>();
			for (ZonedDateTime dateTime : dateTimes)
			{
				dateTimeList.add(dateTime);
			}
			return maxZonedDateTime(dateTimeList);
		}
		return null;
	}

	/**
	 * A null employee, a null function or a null result each give "", so callers never get null.
	 */
	public static String getEmployeeValue(Employee employee, Function<Employee, String> employeeFunc)
	{
		String value = "";
		if (employee != null && employeeFunc != null)
		{
			value = employeeFunc.apply(employee);
			if (value == null)
			{
				value = "";
			}
		}
		return value;
	}

	public static String getFirstName(Employee employee)
	{
		return getEmployeeValue(employee, (e) -> e.getFirstName());
	}

	public static String getLastName(Employee employee)
	{
		return getEmployeeValue(employee, (e) -> e.getLastName());
	}

	public static String getCode(Employee employee)
	{
		return getEmployeeValue(employee, (e) -> e.getCode());
	}

	/**
	 * Compares the serialized text, so member order counts as well as values. In verbose mode it
	 * prints both JSON strings and then the per-member differences, with memberLabel wrapped in
	 * parentheses as the root of each path.
	 */
	private static boolean isImportJsonDifferent(JsonObject wmJsonObject, JsonObject liveJsonObject, String entityLabel, String memberLabel)
	{
		boolean updateNeeded;

		String wmJson = toJson(wmJsonObject);
		String liveJson = toJson(liveJsonObject);

		updateNeeded = !wmJson.equals(liveJson);

		if (updateNeeded && XPressPrefs.getInstance().updateVerbose())
		{
			System.err.println("");
			System.err.println(wmJson);
			System.err.println(liveJson);
			logDifferences(entityLabel, "(" + memberLabel + ")", wmJsonObject, liveJsonObject);
		}

		return updateNeeded;
	}

	/**
	 * Gson writes string primitives through value(String), so the override turns "" into null.
	 * Together with serializeNulls, {"a":""} and {"a":null} both serialize to {"a":null}; a
	 * whitespace-only string is left unchanged.
	 */
	public static String toJson(JsonElement jsonElement)
	{
		StringWriter writer = new StringWriter();
		// Empty strings are written as null so blank and missing values compare equal
		JsonWriter jsonWriter = new JsonWriter(writer)
		{
			@Override
			public JsonWriter value(String value) throws IOException
			{
				if (value == null || value.isEmpty())
				{
					return nullValue();
				}
				return super.value(value);
			}
		};
		gson.toJson(jsonElement, jsonWriter);
		return writer.toString();
	}

	private static Gson createGson()
	{
		return new GsonBuilder().serializeNulls().create();
	}

	/**
	 * Prints the stack trace to stderr, then shows a modal error dialog with the message and trace
	 * in a read-only, non-wrapping 500x300 scroll area. The caret is set to 0 so the view opens at
	 * the top. A null ex throws NullPointerException on the first line.
	 */
	public static void showExceptionDialog(String message, Exception ex)
	{
		ex.printStackTrace();
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));

		StringBuilder builder = new StringBuilder();
		builder.append(message)
				.append(System.lineSeparator())
				.append("Please try again. If the problem persists, contact support.").append(System.lineSeparator())
				.append(System.lineSeparator()).append("Error Log:").append(System.lineSeparator())
				.append(sw.toString());

		JTextArea textArea = new JTextArea(builder.toString());
		textArea.setWrapStyleWord(false);
		textArea.setLineWrap(false);
		textArea.setEditable(false);
		textArea.setCaretPosition(0);

		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(500, 300));

		JOptionPane.showMessageDialog(null, scrollPane, "Error Occurred", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * A null dataLabel becomes "", giving "Something went wrong while loading the  data." before
	 * delegating to the other overload.
	 */
	public static void showExceptionDialog(Exception ex, String dataLabel)
	{
		if (dataLabel == null)
		{
			dataLabel = "";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("Something went wrong while loading the ")
				.append(dataLabel)
				.append(" data.");

		showExceptionDialog(builder.toString(), ex);
	}

}
