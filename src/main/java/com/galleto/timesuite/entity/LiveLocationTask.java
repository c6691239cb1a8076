/*
 * Holds one job and cost code pairing with its hours and units, internal and external ids, and
 * other attributes. The setters for job code, job extra, cost code, description, both external
 * ids, company database and work comp trim surrounding whitespace. Barcode, unit of measure and
 * department are stored as given. Custom field values are read and written by sort order through
 * CustomFieldUtils against the task custom field set from CustomFieldSetDataManager.
 */
package com.galleto.timesuite.entity;

import com.galleto.interfaces.file.datamanager.CustomFieldSetDataManager;
import com.galleto.interfaces.file.dto.CustomField;
import com.galleto.timesuite.utils.CustomFieldUtils;

import java.io.IOException;
import java.util.ArrayList;

public class LiveLocationTask {
    /** Job code string */
    private String jobCode;
    /** Job extra string */
    private String jobExtra;
    /** Cost code string */
    private String costCodeCode;
    /** Description of this Job/Costcode */
    private String description;
    /** Hours used for this Job/Costcode */
    private double hours;
    /** Units used for this Job/Costcode */
    private double units;
    /** Job internal id */
    private int jobId;
    /** Cost code internal id */
    private int costCodeId;
    /** External database id */
    private String externalId;
    /** Parent external database id */
    private String parentExternalId;
    /** Name of database where this Job/Costcode exists */
    private String companyDatabase;
    /** Work Comp */
    private String workComp;
    /** Barcode */
    private String barcode;
    /** Unit of Measure */
    private String unitOfMeasure;
    /** department */
    private String department;
    /** track assets boolean */
    private Boolean trackAssets;
    /** Custom Fields */
    private ArrayList<CustomField> customFields;
    
    /**
     * Leaves every field null or zero, including customFields.
     */
    public LiveLocationTask(){}
    
    /**
     * Goes through the setters, so all four values are trimmed.
     */
    public LiveLocationTask(String jobCode, String jobExtra, String costCodeCode, String description){
	setJobCode(jobCode);
	setJobExtra(jobExtra);
	setCostCodeCode(costCodeCode);
	setDescription(description);
    }
    
    public String getJobCode() { return jobCode; }
    public void setJobCode(String jobCode) { this.jobCode = trimString(jobCode); }
    
    public String getCostCodeCode() { return costCodeCode; }
    public void setCostCodeCode(String costCodeCode) { this.costCodeCode = trimString(costCodeCode); }
    
    public String getJobExtra() { return jobExtra; }
    public void setJobExtra(String jobExtra) { this.jobExtra = trimString(jobExtra); }
    
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = trimString(description); }
    
    /**
     * Hours and units default to 0.0 and are only set through their setters.
     */
    public double getHours() { return hours; }
    public void setHours(double hours) { this.hours = hours; }
    
    public double getUnits() { return units; }
    public void setUnits(double units) { this.units = units; }
    
    public int getJobId() { return jobId; }
    public void setJobId(int jobId) { this.jobId = jobId; }
    
    public int getCostCodeId() { return costCodeId; }
    public void setCostCodeId(int costCodeId) { this.costCodeId = costCodeId; }
    
    public String getExternalId() { return externalId; }
    public void setExternalId(String externalId) { this.externalId = trimString(externalId); }
    
    public String getParentExternalId() { return parentExternalId; }
    public void setParentExternalId(String parentExternalId) { this.parentExternalId = trimString(parentExternalId); }

    public String getCompanyDatabase() { return companyDatabase; }
    public void setCompanyDatabase(String companyDatabase) { this.companyDatabase = trimString(companyDatabase); }
    
    public String getWorkComp() { return workComp; }
    public void setWorkComp(String workComp) { this.workComp = trimString(workComp); }
    
    public String getBarcode() { return barcode; }
	/**
	 * Unlike the code and id setters above, barcode, unit of measure and department are stored
	 * without trimming.
	 */
	public void setBarcode(String barcode) { this.barcode = barcode; }
	public String getUnitOfMeasure() { return unitOfMeasure; }
	public void setUnitOfMeasure(String unitOfMeasure) { this.unitOfMeasure = unitOfMeasure; }
	
	public String getDepartment() { return department; }
	public void setDepartment(String department) { this.department = department; }

	public ArrayList<CustomField> getCustomFields() { return customFields; }
	public void setCustomFields(ArrayList<CustomField> customFields) { this.customFields = customFields; }
	
	/**
	 * May return null, since the field is a Boolean and has no default, so unboxing it into a
	 * boolean can throw.
	 */
	public Boolean getTrackAssets() { return trackAssets; }
	public void setTrackAssets(Boolean trackAssets) { this.trackAssets = trackAssets; } 
	
	/**
	 * Looks the value up by sort order in this object's list against the task custom field set.
	 * Getting that set can throw IOException.
	 */
	public String getCustomFieldValue(Integer sortOrder) throws IOException {
		return CustomFieldUtils.getCustomFieldValue(sortOrder, customFields, CustomFieldSetDataManager.getTaskCustomFieldSet());
	}
	
	public void setCustomFieldValue(String value, Integer sortOrder) throws IOException {
		// The field is replaced by whatever list the helper returns, so a list given earlier to
		// setCustomFields may not be the one held afterwards.
		customFields = CustomFieldUtils.setCustomFieldValue(value, sortOrder, customFields, CustomFieldSetDataManager.getTaskCustomFieldSet());
	}
	
	private String trimString(String str){
	// Null stays null, and " A12 " becomes "A12".
	return (str != null) ? str.trim() : str;
    }
    
    @Override
    public String toString(){
	// Only the job code, cost code, hours and units are shown.
	return "LiveLocationTask [jobCode=" + jobCode + ", costCodeCode=" + costCodeCode 
		+ ", hours=" + hours + ", units=" + units + "]";
    }
}
