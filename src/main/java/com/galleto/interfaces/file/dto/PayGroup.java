package com.galleto.interfaces.file.dto;

/**
 * Pay group record. The ids reference rules and pay periods held elsewhere, and the name is stored
 * untrimmed, unlike Location.
 */
public class PayGroup extends WorkMaxDto implements WithName {

	private int defaultShift;
	private String name;
	private String overtimeRuleId;
	private String payCodeRuleId;
	private String payPeriodId;
	private String shiftRuleId;
	
	
	
	/**
	 * @return the defaultShift
	 */
	public int getDefaultShift() {
		return this.defaultShift;
	}
	/**
	 * @param defaultShift the defaultShift to set
	 */
	public void setDefaultShift(int defaultShift) {
		this.defaultShift = defaultShift;
	}
	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return this.name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the overtimeRuleId
	 */
	public String getOvertimeRuleId() {
		return this.overtimeRuleId;
	}
	/**
	 * @param overtimeRuleId the overtimeRuleId to set
	 */
	public void setOvertimeRuleId(String overtimeRuleId) {
		this.overtimeRuleId = overtimeRuleId;
	}
	/**
	 * @return the payCodeRuleId
	 */
	public String getPayCodeRuleId() {
		return this.payCodeRuleId;
	}
	/**
	 * @param payCodeRuleId the payCodeRuleId to set
	 */
	public void setPayCodeRuleId(String payCodeRuleId) {
		this.payCodeRuleId = payCodeRuleId;
	}
	/**
	 * @return the payPeriodId
	 */
	public String getPayPeriodId() {
		return this.payPeriodId;
	}
	/**
	 * @param payPeriodId the payPeriodId to set
	 */
	public void setPayPeriodId(String payPeriodId) {
		this.payPeriodId = payPeriodId;
	}
	/**
	 * @return the shiftRuleId
	 */
	public String getShiftRuleId() {
		return this.shiftRuleId;
	}
	/**
	 * @param shiftRuleId the shiftRuleId to set
	 */
	public void setShiftRuleId(String shiftRuleId) {
		this.shiftRuleId = shiftRuleId;
	}


}
