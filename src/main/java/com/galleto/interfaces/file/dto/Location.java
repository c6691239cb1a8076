package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.AddressDataManager;
import com.galleto.interfaces.file.datamanager.CustomFieldSetDataManager;
import com.galleto.interfaces.file.datamanager.DataManager;
import com.galleto.interfaces.file.datamanager.DepartmentDataManager;
import com.galleto.interfaces.file.datamanager.DivisionDataManager;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.timesuite.entity.LiveLocationTask;
import com.galleto.timesuite.utils.CustomFieldUtils;
import com.galleto.xpressmax.json.JsonUtils;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Location record that can be imported and exported. Its natural order (compareTo) sorts by name,
 * then code, then id, all case-insensitive with nulls first. Setters for code, name, contact
 * fields, description, barcode, wc fields and localTaxDistrict pass the value through trimString,
 * while the other string setters store it unchanged.
 */
public class Location extends WorkMaxDto implements Exportable, Importable,
		WithCode, WithName, Comparable<Location> {

	private ArrayList<String> budgetIdList;
	private String code;
	private String contactName;
	private String contactPhone;
	private ArrayList<CustomField> customFields;
	private String department_id;
	private String description;
	private String division_id;
	private Instant earliestInTime;
	private int flagConditions;
	private String flagHeatIndexTemp;
	private String flagHighHumidity;
	private String flagHighTemp;
	private String flagLowHumidity;
	private String flagLowTemp;
	private String flagVisibility;
	private String flagWindChillTemp;
	private String flagWindSpeed;
	private String geoFenceRadius;
	private boolean isPrevailingWage;
	private boolean isAddressUserOverride;
	private boolean isGeoCodeUserOverride;
	private String latitude;
	private Instant latestOutTime;
	private String longitude;
	private String minuteRoundingAmount;
	private String name;
	private String parent_id;
	private String fullName;
	private ArrayList<String> partIdList;
	private String payGroupId;
	private String wcLocal;
	private String wcState;
	private String barcode;
	private SortedSet<String> permittedTaskIds;
	private String address_id;
	private Address address;
	private SortedSet<Budget> budgets;
	private int locationId;
	private int locationParentId;
	private String locationParentExternalId;
	private int origin;
	private int payGroupsId;
	/**
	 * Transient, so serialization skips it, and a deserialized Location always starts untouched.
	 */
	private transient boolean isTouched;
	private boolean isWorkOrder;
	private String localTaxDistrict;
	private boolean certifiedBool;

	/**
	 * @return the budgetIdList
	 */
	public ArrayList<String> getBudgetIdList() {
		return this.budgetIdList;
	}

	/**
	 * @param budgetIdList
	 *            the budgetIdList to set
	 */
	public void setBudgetIdList(ArrayList<String> budgetIdList) {
		this.budgetIdList = budgetIdList;
	}

	@Override
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = trimString(code);
	}

	/**
	 * @return the contactName
	 */
	public String getContactName() {
		return this.contactName;
	}

	/**
	 * @param contactName
	 *            the contactName to set
	 */
	public void setContactName(String contactName) {
		this.contactName = trimString(contactName);
	}

	/**
	 * @return the contactPhone
	 */
	public String getContactPhone() {
		return this.contactPhone;
	}

	/**
	 * @param contactPhone
	 *            the contactPhone to set
	 */
	public void setContactPhone(String contactPhone) {
		this.contactPhone = trimString(contactPhone);
	}

	/**
	 * @return the customFields
	 */
	public ArrayList<CustomField> getCustomFields() {
		return this.customFields;
	}

	/**
	 * @param customFields the customFields to set
	 */
	public void setCustomFields(ArrayList<CustomField> customFields) {
		this.customFields = customFields;
	}
	
	/**
	 * Merges by custom field name: a match only has its value overwritten, and otherwise the field
	 * is appended. A null argument is ignored, and the list is created on first use. The loop does
	 * not stop at the first match, so duplicate names already in the list all get the new value. A
	 * null name on an existing entry throws NullPointerException.
	 */
	public void addOrUpdateCustomField(CustomField customField) {
		if(customField != null) {
			if(this.customFields == null) {
				this.customFields = new ArrayList<>();
			}
	
			boolean addNewCustomField = true;
			for(CustomField oldCustomField : this.customFields) {
				if(oldCustomField.getName().equals(customField.getName())) {
					oldCustomField.setValue(customField.getValue());
					addNewCustomField = false;
				}
			}
	
			if(addNewCustomField) {
				this.customFields.add(customField);
			}
		}
	}
	
	/**
	 * Looks up a value by sort order against the location custom field set. That set is loaded
	 * through CustomFieldSetDataManager, which is why this can throw IOException.
	 */
	public String getCustomFieldValue(Integer sortOrder) throws IOException {
		return CustomFieldUtils.getCustomFieldValue(sortOrder, this.customFields,
				CustomFieldSetDataManager.getLocationCustomFieldSet());
	}
	
	/**
	 * The helper's result replaces the whole customFields list, so callers holding the old list
	 * reference may no longer see changes.
	 */
	public void setCustomFieldValue(String value, Integer sortOrder) throws IOException {
		this.customFields = CustomFieldUtils.setCustomFieldValue(value, sortOrder, this.customFields,
				CustomFieldSetDataManager.getLocationCustomFieldSet());
	}

	/**
	 * @return the department
	 */
	public Department getDepartment() throws IOException {
		// Resolved on every call with no caching, unlike getAddress, so each call repeats the data
		// manager lookup.
		return DepartmentDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.department_id);
	}

	/**
	 * @return the department_id
	 */
	public String getDepartment_id() {
		return this.department_id;
	}

	/**
	 * @param department_id
	 *            the department_id to set
	 */
	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = trimString(description);
	}

	/**
	 * @return the division
	 */
	public Division getDivision() throws IOException {
		return DivisionDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.division_id);
	}

	/**
	 * @return the division_id
	 */
	public String getDivision_id() {
		return this.division_id;
	}

	/**
	 * @param division_id
	 *            the division_id to set
	 */
	public void setDivision_id(String division_id) {
		this.division_id = division_id;
	}

	/**
	 * @return the earliestInTime
	 */
	public ZonedDateTime getEarliestInTimeAsZonedDateTime() {
		// The stored Instant is exposed in UTC regardless of where the location is.
		return Utils.getAsZonedDateTime(this.earliestInTime, ZoneOffset.UTC.getId());
	}

	/**
	 * @return the earliestInTime
	 */
	public Instant getEarliestInTime() {
		return this.earliestInTime;
	}

	/**
	 * @param earliestInTime
	 *            the earliestInTime to set
	 */
	public void setEarliestInTime(Instant earliestInTime) {
		this.earliestInTime = earliestInTime;
	}

	/**
	 * @return the flagConditions
	 */
	public int getFlagConditions() {
		return this.flagConditions;
	}

	/**
	 * @param flagConditions
	 *            the flagConditions to set
	 */
	public void setFlagConditions(int flagConditions) {
		this.flagConditions = flagConditions;
	}

	/**
	 * @return the flagHeatIndexTemp
	 */
	public String getFlagHeatIndexTemp() {
		return this.flagHeatIndexTemp;
	}

	/**
	 * @param flagHeatIndexTemp
	 *            the flagHeatIndexTemp to set
	 */
	public void setFlagHeatIndexTemp(String flagHeatIndexTemp) {
		this.flagHeatIndexTemp = flagHeatIndexTemp;
	}

	/**
	 * @return the flagHighHumidity
	 */
	public String getFlagHighHumidity() {
		return this.flagHighHumidity;
	}

	/**
	 * @param flagHighHumidity
	 *            the flagHighHumidity to set
	 */
	public void setFlagHighHumidity(String flagHighHumidity) {
		this.flagHighHumidity = flagHighHumidity;
	}

	/**
	 * @return the flagHighTemp
	 */
	public String getFlagHighTemp() {
		return this.flagHighTemp;
	}

	/**
	 * @param flagHighTemp
	 *            the flagHighTemp to set
	 */
	public void setFlagHighTemp(String flagHighTemp) {
		this.flagHighTemp = flagHighTemp;
	}

	/**
	 * @return the flagLowHumidity
	 */
	public String getFlagLowHumidity() {
		return this.flagLowHumidity;
	}

	/**
	 * @param flagLowHumidity
	 *            the flagLowHumidity to set
	 */
	public void setFlagLowHumidity(String flagLowHumidity) {
		this.flagLowHumidity = flagLowHumidity;
	}

	/**
	 * @return the flagLowTemp
	 */
	public String getFlagLowTemp() {
		return this.flagLowTemp;
	}

	/**
	 * @param flagLowTemp
	 *            the flagLowTemp to set
	 */
	public void setFlagLowTemp(String flagLowTemp) {
		this.flagLowTemp = flagLowTemp;
	}

	/**
	 * @return the flagVisibility
	 */
	public String getFlagVisibility() {
		return this.flagVisibility;
	}

	/**
	 * @param flagVisibility
	 *            the flagVisibility to set
	 */
	public void setFlagVisibility(String flagVisibility) {
		this.flagVisibility = flagVisibility;
	}

	/**
	 * @return the flagWindChillTemp
	 */
	public String getFlagWindChillTemp() {
		return this.flagWindChillTemp;
	}

	/**
	 * @param flagWindChillTemp
	 *            the flagWindChillTemp to set
	 */
	public void setFlagWindChillTemp(String flagWindChillTemp) {
		this.flagWindChillTemp = flagWindChillTemp;
	}

	/**
	 * @return the flagWindSpeed
	 */
	public String getFlagWindSpeed() {
		return this.flagWindSpeed;
	}

	/**
	 * @param flagWindSpeed
	 *            the flagWindSpeed to set
	 */
	public void setFlagWindSpeed(String flagWindSpeed) {
		this.flagWindSpeed = flagWindSpeed;
	}

	/**
	 * @return the geoFenceRadius
	 */
	public String getGeoFenceRadius() {
		return this.geoFenceRadius;
	}

	/**
	 * @param geoFenceRadius
	 *            the geoFenceRadius to set
	 */
	public void setGeoFenceRadius(String geoFenceRadius) {
		this.geoFenceRadius = geoFenceRadius;
	}

	/**
	 * @return the isPrevailingWage
	 */
	public boolean isPrevailingWage() {
		return this.isPrevailingWage;
	}

	/**
	 * @param isPrevailingWage
	 *            the isPrevailingWage to set
	 */
	public void setPrevailingWage(boolean isPrevailingWage) {
		this.isPrevailingWage = isPrevailingWage;
	}

	/**
	 * @return the isAddressUserOverride
	 */
	public boolean isAddressUserOverride() {
		return this.isAddressUserOverride;
	}

	/**
	 * @param isAddressUserOverride
	 *            the isAddressUserOverride to set
	 */
	public void setAddressUserOverride(boolean isAddressUserOverride) {
		this.isAddressUserOverride = isAddressUserOverride;
	}

	/**
	 * @return the isGeoCodeUserOverride
	 */
	public boolean isGeoCodeUserOverride() {
		return this.isGeoCodeUserOverride;
	}

	/**
	 * @param isGeoCodeUserOverride
	 *            the isGeoCodeUserOverride to set
	 */
	public void setGeoCodeUserOverride(boolean isGeoCodeUserOverride) {
		this.isGeoCodeUserOverride = isGeoCodeUserOverride;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return this.latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the latestOutTime
	 */
	public ZonedDateTime getLatestOutTimeAsZonedDateTime() {
		// Same UTC conversion as getEarliestInTimeAsZonedDateTime.
		return Utils.getAsZonedDateTime(this.latestOutTime, ZoneOffset.UTC.getId());
	}

	/**
	 * @return the latestOutTime
	 */
	public Instant getLatestOutTime() {
		return this.latestOutTime;
	}

	/**
	 * @param latestOutTime
	 *            the latestOutTime to set
	 */
	public void setLatestOutTime(Instant latestOutTime) {
		this.latestOutTime = latestOutTime;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return this.longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the minuteRoundingAmount
	 */
	public String getMinuteRoundingAmount() {
		return this.minuteRoundingAmount;
	}

	/**
	 * @param minuteRoundingAmount
	 *            the minuteRoundingAmount to set
	 */
	public void setMinuteRoundingAmount(String minuteRoundingAmount) {
		this.minuteRoundingAmount = minuteRoundingAmount;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = trimString(name);
	}
	
	/**
	 * Falls back to name when fullName is null or blank. The stored fullName is returned
	 * untrimmed, and setFullName does not trim either.
	 */
	public String getFullName() {
		if(this.fullName == null || this.fullName.trim().isEmpty()) {
			return this.name;
		}
		
		return this.fullName;
	}
	
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @return the parent_id
	 */
	public String getParent_id() {
		// Returns the raw parent_id combined with division_id through JsonUtils.getExternalId, not
		// the value given to setParent_id, so a set/get round trip can differ.
		return JsonUtils.getExternalId(this.parent_id, this.division_id);
	}

	/**
	 * @param parent_id the parent_id to set
	 */
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	/**
	 * @return the partIdList
	 */
	public ArrayList<String> getPartIdList() {
		return this.partIdList;
	}

	/**
	 * @param partIdList
	 *            the partIdList to set
	 */
	public void setPartIdList(ArrayList<String> partIdList) {
		this.partIdList = partIdList;
	}

	/**
	 * @return the payGroupId
	 */
	public String getPayGroupId() {
		return this.payGroupId;
	}

	/**
	 * @param payGroupId
	 *            the payGroupId to set
	 */
	public void setPayGroupId(String payGroupId) {
		this.payGroupId = payGroupId;
	}

	/**
	 * @return the wcLocal
	 */
	public String getWcLocal() {
		return this.wcLocal;
	}

	/**
	 * @param wcLocal
	 *            the wcLocal to set
	 */
	public void setWcLocal(String wcLocal) {
		this.wcLocal = trimString(wcLocal);
	}

	/**
	 * @return the wcState
	 */
	public String getWcState() {
		return this.wcState;
	}

	/**
	 * @param wcState
	 *            the wcState to set
	 */
	public void setWcState(String wcState) {
		this.wcState = trimString(wcState);
	}

	/**
	 * @return the barcode
	 */
	public String getBarcode() {
		return this.barcode;
	}

	/**
	 * @param barcode
	 *            the barcode to set
	 */
	public void setBarcode(String barcode) {
		this.barcode = trimString(barcode);
	}	
	
	/**
	 * @return the permittedTaskIds
	 */
	public SortedSet<String> getPermittedTaskIds() {
		return this.permittedTaskIds;
	}

	/**
	 * @param permittedTaskIds the permittedTaskIds to set
	 */
	public void setPermittedTaskIds(SortedSet<String> permittedTaskIds) {
		this.permittedTaskIds = permittedTaskIds;
	}
	
	/**
	 * Merges into the existing set instead of replacing it. A null or empty argument is a no-op
	 * and leaves a null field null. A set is created lazily, so ids stay sorted and duplicates
	 * collapse.
	 */
	public void addPermittedTaskIds(SortedSet<String> permittedTaskIds) {
		if(permittedTaskIds != null && !permittedTaskIds.isEmpty()) {
			if(this.permittedTaskIds == null) {
				this.permittedTaskIds = new TreeSet<>();
			}
			this.permittedTaskIds.addAll(permittedTaskIds);
		}
	}

	/**
	 * @return the address_id
	 */
	public String getAddress_id() {
		return this.address_id;
	}

	/**
	 * @param address_id
	 *            the address_id to set
	 */
	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	/**
	 * @return the address
	 */
	public Address getAddress() throws IOException {
		// Lazy load that is cached on first success. A later setAddress_id does not clear the
		// cached address, so the old Address is still returned. A blank id is never looked up.
		if (this.address == null && this.address_id != null && !this.address_id.trim().isEmpty()) {
			this.address = AddressDataManager.getInstance().getDataByFieldValue(DataManager.ByField.ID, this.address_id);
		}
		
		return this.address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * 
	 * @return the locationId
	 */
	public int getLocationId() {
		return this.locationId;
	}

	/**
	 * 
	 * @param locationId the locationId to set
	 */
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	/**
	 * @return the locationParentId
	 */
	public int getLocationParentId() {
		return this.locationParentId;
	}

	/**
	 * @param locationParentId the locationParentId to set
	 */
	public void setLocationParentId(int locationParentId) {
		this.locationParentId = locationParentId;
	}

	/**
	 * @return the locationParentExternalId
	 */
	public String getLocationParentExternalId() {
		return this.locationParentExternalId;
	}

	/**
	 * @param locationParentExternalId the locationParentExternalId to set
	 */
	public void setLocationParentExternalId(String locationParentExternalId) {
		this.locationParentExternalId = locationParentExternalId;
	}

	/**
	 * @return the origin
	 */
	public int getOrigin() {
		return this.origin;
	}

	/**
	 * @param origin the origin to set
	 */
	public void setOrigin(int origin) {
		this.origin = origin;
	}

	/**
	 * @return the payGroupsId
	 */
	public int getPayGroupsId() {
		return this.payGroupsId;
	}

	/**
	 * @param payGroupsId the payGroupsId to set
	 */
	public void setPayGroupsId(int payGroupsId) {
		this.payGroupsId = payGroupsId;
	}
	
	public boolean isTouched() {
		return this.isTouched;
	}

	/**
	 * @param isTouched the isTouched to set
	 */
	public void setTouched(boolean isTouched) {
		this.isTouched = isTouched;
	}

	/**
	 * @return the isWorkOrder
	 */
	public boolean isWorkOrder() {
		return this.isWorkOrder;
	}

	/**
	 * @param isWorkOrder the isWorkOrder to set
	 */
	public void setWorkOrder(boolean isWorkOrder) {
		this.isWorkOrder = isWorkOrder;
	}
	
	/**
	 * @return the localTaxDistrict
	 */
	public String getLocalTaxDistrict() {
		return this.localTaxDistrict;
	}

	/**
	 * @param localTaxDistrict the localTaxDistrict to set
	 */
	public void setLocalTaxDistrict(String localTaxDistrict) {
		this.localTaxDistrict = trimString(localTaxDistrict);
	}
	
	/**
	 * @return the certifiedBool
	 */
	public boolean isCertifiedBool() {
		return this.certifiedBool;
	}

	/**
	 * @param certifiedBool the certifiedBool to set
	 */
	public void setCertifiedBool(boolean certifiedBool) {
		this.certifiedBool = certifiedBool;
	}
	
	public SortedSet<Budget> getBudgets() {
		return this.budgets;
	}

	/**
	 * @param budgets the budgets to set
	 */
	public void setBudgets(SortedSet<Budget> budgets) {
		this.budgets = budgets;
	}
	
	/**
	 * Always replaces budgets with a new set, even when the argument is null, so null clears any
	 * existing budgets. Each restriction whose task is not found by external id gets no task id,
	 * and is therefore dropped by include().
	 */
	public void setTaskRestrictions(ArrayList<LiveLocationTask> taskRestrictions) throws IOException {
		this.budgets = new TreeSet<>();
		
		if(taskRestrictions != null) {
			for(LiveLocationTask liveLocationTask : taskRestrictions) {
				Budget budget = new Budget();
				budget.setBudgetHours(liveLocationTask.getHours());
				budget.setBudgetUnits(liveLocationTask.getUnits());

				// A database-style lookup per restriction, so cost grows with list size.
				Task task = TaskDataManager.getInstance().getDataByFieldValue(DataManager.ByField.EXTERNAL_ID, liveLocationTask.getExternalId());
				if(task != null) {
					budget.setTask_id(task.getId());
				}
				
				// A TreeSet of Budget relies on Budget's ordering, so budgets that compare equal
				// collapse into one entry.
				if(include(budget)) {
					this.budgets.add(budget);
				}
			}
		}
	}
	
	/**
	 * A budget is kept only if it has a task and at least one of hours or units. For example, task
	 * "T1" with no hours and no units is rejected.
	 */
	public static boolean include(Budget budget) {
		return Utils.notEmpty(budget.getTask_id()) && (Utils.notEmpty(budget.getBudgetHours()) || Utils.notEmpty(budget.getBudgetUnits()));
	}
	
	@Override
	public String getExportEntityType() {
		return "Location";
	}
	
    public boolean isActive() {
    	// Only status 1 counts as active, and every other value is treated as inactive.
    	return getStatus() == TemplateConstants.STATUS_ACTIVE;
    }
	
	@Override
	public int compareTo(Location otherLocation) {
		// The comparator is rebuilt on every call, so sorting large collections allocates per
		// comparison. Ties on name fall through to code, then id.
		Comparator<Location> comparator = Comparator.comparing(Location::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
		comparator = comparator.thenComparing(Location::getCode, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
		comparator = comparator.thenComparing(Location::getId, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
		return comparator.compare(this, otherLocation);
	}
	
	public boolean hasParentId() {
		// There are two sources of parent: a positive numeric id, or a non-empty string parent_id.
		// Whitespace-only parent_id still counts here, unlike the blank checks elsewhere.
		return locationParentId > 0 || (parent_id != null && !parent_id.isEmpty());
	}
	
	@Override
	public String toString() {
		return "Location [code=" + this.code + ", name=" + this.name + ", getId()=" + getId() + "]";
	}
	
	@Override
	public String getExternalId() {
		// Overrides the inherited external id by combining it with division_id, consistent with
		// getParent_id.
		return JsonUtils.getExternalId(super.getExternalId(), division_id);
	}
}
