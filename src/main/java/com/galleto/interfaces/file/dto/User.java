/*
 * Beyond the base record fields, holds only the ids of the user's roles.
 */
package com.galleto.interfaces.file.dto;

import java.util.ArrayList;

public class User extends WorkMaxDto {

	private ArrayList<String> roleIds;

	public ArrayList<String> getRoleIds() {
		return this.roleIds;
	}
}
