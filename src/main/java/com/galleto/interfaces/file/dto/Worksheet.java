/*
 * Converts a worksheet to and from a JSON object with the keys name and templateId. A missing key
 * or a JSON null reads back as a Java null.
 */
package com.galleto.interfaces.file.dto;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One worksheet of a multiple-template export: its name and the export template that fills it.
 */
public class Worksheet {

	private String name;
	private String templateId;
	
	public Worksheet(JsonObject jsonObject) {
		this.name = getString(jsonObject, "name");
		this.templateId = getString(jsonObject, "templateId");
	}
	
	private static String getString(JsonObject jsonObject, String key) {
		JsonElement jsonElement = jsonObject.get(key);
		// Both a missing key and an explicit JSON null come back as null.
		return jsonElement != null && !jsonElement.isJsonNull() ? jsonElement.getAsString() : null;
	}
	
	public JsonObject toJsonObject() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("name", this.name);
		// Gson stores a null value as JSON null, so a null name or templateId survives a round
		// trip as null.
		jsonObject.addProperty("templateId", this.templateId);
		return jsonObject;
	}
}
