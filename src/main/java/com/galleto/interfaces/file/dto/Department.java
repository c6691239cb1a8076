/*
 * A named record whose only field of its own is name, exposed through WithName.
 */
package com.galleto.interfaces.file.dto;

public class Department extends WorkMaxDto implements WithName {

	private String name;

	@Override
	public String getName() {
		return this.name;
	}
}
