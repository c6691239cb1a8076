package com.galleto.interfaces.file.dto;

import com.galleto.xpressmax.json.JsonUtils;

/**
 * Task record. Code and name are trimmed when set; the full name is the colon-joined path from
 * the root task, worked out locally by TaskDataManager.
 */
public class Task extends WorkMaxDto implements Importable, WithCode, WithName {

	private String code;
	private String name;
	private String parent_id;
	private String division_id;
	private String unitMeasureId;
	/**
	 * Transient, so Gson neither saves nor reads it; it stays null until TaskDataManager sets it.
	 */
	private transient String fullName;

	@Override
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		// Trimmed so padded input matches, e.g. " A1 " is stored as "A1"; null stays null.
		this.code = trimString(code);
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		// Trimmed in the same way as the code.
		this.name = trimString(name);
	}

	public String getParent_id() {
		return this.parent_id;
	}

	public void setParent_id(String parent_id) {
		// Kept as given; getParentId is the reading that treats a blank id as no parent.
		this.parent_id = parent_id;
	}

	/**
	 * The parent id with a blank id read as no parent.
	 */
	public String getParentId() {
		return JsonUtils.getExternalId(this.parent_id, this.division_id);
	}

	public String getDivision_id() {
		return this.division_id;
	}

	public void setDivision_id(String division_id) {
		this.division_id = division_id;
	}

	public String getUnitMeasureId() {
		return this.unitMeasureId;
	}

	public void setUnitMeasureId(String unitMeasureId) {
		this.unitMeasureId = unitMeasureId;
	}

	public String getFullName() {
		return this.fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
