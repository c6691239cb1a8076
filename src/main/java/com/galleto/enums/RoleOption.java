/*
 * Modules a role can be granted. Each has a display name and a module id string, and can be looked
 * up by that id.
 */
package com.galleto.enums;

public enum RoleOption {
	SYSTEM("System", "system-Platform"),
	TIME("Time", "system-Time"),
	ASSETS("Assets", "system-Assets"),
	FORMS("Forms", "system-Forms"),
	SERVICE("Service", "system-Service"),
	INSIGHT("Insight", "system-Insight");
	
	/**
	 * This field is separate from the final name() method. SYSTEM gives "System" from getName but
	 * "SYSTEM" from name().
	 */
	private String name;
	private String moduleId;
	
	private RoleOption(String name, String moduleId) {
		this.name = name;
		this.moduleId = moduleId;
	}
	
	public String getName() {return name;}
	public String getModuleId() {return moduleId;}
	
	public static RoleOption ofModuleId(String moduleId) {
		// Blank or null ids return null. Otherwise the match is exact, so "system-time" finds
		// nothing, while "system-Time" gives TIME.
		if (moduleId != null && !moduleId.trim().isEmpty()) {
			for (RoleOption roleOption : values()) {
				if (roleOption.getModuleId().equals(moduleId)) {
					return roleOption;
				}
			}
		}
		return null;
	}
}
