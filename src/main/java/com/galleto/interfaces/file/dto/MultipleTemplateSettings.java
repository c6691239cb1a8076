/*
 * Holds a list of worksheets and converts it to and from a JSON object under the "worksheetList"
 * key, handing each element to Worksheet's own JSON constructor and toJsonObject.
 */
package com.galleto.interfaces.file.dto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;

public class MultipleTemplateSettings {

	private ArrayList<Worksheet> worksheetList;
	
	public MultipleTemplateSettings() {
	}
	
	/**
	 * A missing, JSON null or non-array "worksheetList" leaves the list null rather than empty.
	 * Each array element must be a JSON object, or getAsJsonObject throws.
	 */
	public MultipleTemplateSettings(JsonObject jsonObject) {
		JsonElement worksheetList = jsonObject.get("worksheetList");
		if(worksheetList != null && !worksheetList.isJsonNull() && worksheetList.isJsonArray()) {
			JsonArray jsonArray = worksheetList.getAsJsonArray();
			
			this.worksheetList = new ArrayList<>(jsonArray.size());
			
			Iterator<JsonElement> iterator = jsonArray.iterator();
			while(iterator.hasNext()) {
				this.worksheetList.add(new Worksheet(iterator.next().getAsJsonObject()));
			}
		}
	}
	
	public JsonObject toJsonObject() {
		JsonObject jsonObject = new JsonObject();
		
		// A null list writes no key at all, so reading the result back gives a null list again. An
		// empty list writes an empty array.
		if(this.worksheetList != null) {
			JsonArray jsonArray = new JsonArray();
			for(Worksheet worksheet : this.worksheetList) {
				jsonArray.add(worksheet.toJsonObject());
			}
			jsonObject.add("worksheetList", jsonArray);
		}
		
		return jsonObject;
	}
	
	/**
	 * @return the worksheetList
	 */
	public ArrayList<Worksheet> getWorksheetList() {
		return this.worksheetList;
	}

	/**
	 * @param worksheetList the worksheetList to set
	 */
	public void setWorksheetList(ArrayList<Worksheet> worksheetList) {
		this.worksheetList = worksheetList;
	}
}
