package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.file.datamanager.EmployeeDataManager;

import java.io.IOException;
import java.time.Instant;
import java.util.Comparator;

/**
 * Odometer-style mileage entry. Its natural order puts the newest entry first.
 */
public class Mileage extends WorkMaxDto implements Comparable<Mileage> {

	private Instant entryTimeStamp;
	private String entryTimeZone;
	private int mileage;
	private String updatedBy_id;
	

	/**
	 * @return the entryTimeStamp
	 */
	public Instant getEntryTimeStamp() {
		return this.entryTimeStamp;
	}
	/**
	 * @param entryTimeStamp the entryTimeStamp to set
	 */
	public void setEntryTimeStamp(Instant entryTimeStamp) {
		this.entryTimeStamp = entryTimeStamp;
	}
	/**
	 * @return the entryTimeZone
	 */
	public String getEntryTimeZone() {
		return this.entryTimeZone;
	}
	/**
	 * @param entryTimeZone the entryTimeZone to set
	 */
	public void setEntryTimeZone(String entryTimeZone) {
		this.entryTimeZone = entryTimeZone;
	}
	/**
	 * @return the mileage
	 */
	public int getMileage() {
		return this.mileage;
	}
	/**
	 * @param mileage the mileage to set
	 */
	public void setMileage(int mileage) {
		this.mileage = mileage;
	}
	/**
	 * @return the updatedBy_id
	 */
	public String getUpdatedBy_id() {
		return this.updatedBy_id;
	}
	/**
	 * @param updatedBy_id the updatedBy_id to set
	 */
	public void setUpdatedBy_id(String updatedBy_id) {
		this.updatedBy_id = updatedBy_id;
	}
	
	/**
	 * Looks up by user id through EmployeeDataManager, not by employee id.
	 */
	public Employee getUpadtedBy() throws IOException {
		return EmployeeDataManager.getInstance().getEmployeeByUserId(updatedBy_id);
	}
	
	@Override
	public int compareTo(Mileage otherMileage) {
		// reversed() applies to the whole comparator, including nullsFirst, so entries with a null
		// timestamp sort last and the latest timestamps come first.
		Comparator<Mileage> comparator = Comparator.comparing(Mileage::getEntryTimeStamp, Comparator.nullsFirst(Comparator.naturalOrder())).reversed();
		return comparator.compare(this, otherMileage);
	}
}
