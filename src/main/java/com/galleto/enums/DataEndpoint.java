/*
 * Maps each record kind to the path segment of its data service collection. getPath gives the bare
 * segment, while getEndpoint adds the query mark that the manager request strings build on and
 * that DataManager.importData cuts off again to get the collection for POST and PUT.
 */
package com.galleto.enums;

public enum DataEndpoint {
	ADDRESS("addresses"),
	ASSET("assets"),
	ASSET_ASSIGNMENT("assetAssignments"),
	ASSET_USAGE("assetUsages"),
	AWS_S3_CREDENTIALS("awsS3Credentials"),
	COMPANY("companies"),
	CUSTOM_FIELD_SET("customFieldSets"),
	CUSTOM_LIST("customLists"),
	DEPARTMENT("departments"),
	DEVICE("devices"),
	DIVISION("divisions"),
	EMPLOYEE("employees"),
	FORM("forms"),
	FORM_SUBMISSION("formSubmissions"),
	LOCATION("locations"),
	LOCATION_TASK_RESTRICTION("locationTaskRestrictions"),
	PAY_GROUP("payGroups"),
	PAY_PERIOD("payPeriods"),
	ROLE("roles"),
	SIGN_OFF("signOffs"),
	TASK("tasks"),
	TIME_BATCH("timeBatches"),
	TIME_NOTE("timeNotes"),
	TIME_PHOTO("timePhotos"),
	TIME_RECORD("timeRecords"),
	UNIT_MEASURE("unitMeasures"),
	USER("users"),
	VENDOR("vendors");

	/**
	 * Fixed per constant; each of the values is a distinct camel-case collection name.
	 */
	private final String path;

	DataEndpoint(String path) {
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * The path with its query mark, so a request string can append its parameters directly.
	 */
	public String getEndpoint() {
		return this.path + "?";
	}
}
