/*
 * Six plain constants naming record kinds, with no data or behaviour.
 */
package com.galleto.enums;

public enum CustomFieldEntity {
	ASSET,
	COMPANY,
	EMPLOYEE,
	LOCATION,
	TASK,
	TIME
}
