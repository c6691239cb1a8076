/*
 * Turns a stored template's JSON back into a Template through the shared Gson setup.
 */
package com.galleto.interfaces.file.json;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Template;
import com.google.gson.JsonObject;

public class TemplateJson {

	/**
	 * Reads a template as Template.toJsonObject writes it.
	 */
	public static Template getTemplateFromJson(JsonObject jsonObject) {
		// A new Gson is built for each call.
		return WorkMaxDataManager.createGson().fromJson(jsonObject, Template.class);
	}
}
