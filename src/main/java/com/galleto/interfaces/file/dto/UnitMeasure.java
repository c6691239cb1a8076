/*
 * A named unit of measure record; Task holds such an id in unitMeasureId.
 */
package com.galleto.interfaces.file.dto;

public class UnitMeasure extends WorkMaxDto implements WithName {

	private String name;

	@Override
	public String getName() {
		return this.name;
	}
}
