/*
 * Implemented by Task and UnitMeasure to expose a record's name.
 */
package com.galleto.interfaces.file.dto;

public interface WithName {
	String getName();
}
