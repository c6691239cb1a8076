package com.galleto.interfaces.file.dto;

import com.galleto.enums.RoleOption;

/**
 * Holds a role's name, exposed through WithName, and its RoleOption; the setters store both as
 * given, with no trimming or checks.
 */
public class Role extends WorkMaxDto implements WithName {

	private RoleOption roleOption;
	private String name;

	public RoleOption getRoleOption() {
		return this.roleOption;
	}

	public void setRoleOption(RoleOption roleOption) {
		this.roleOption = roleOption;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
}
