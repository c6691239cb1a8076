/*
 * Reads an accounting template file as JSON into TemplateProperties with Gson and keeps the last
 * one read for getTemplateProperties.
 */
package com.galleto.xpressmax.datamanagers;

import com.galleto.xpressmax.entity.TemplateProperties;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads an accounting template, a .xmgson file holding its TemplateProperties as JSON.
 */
public class TemplateManager {
	private TemplateProperties templateProperties;

	public void loadTemplate(File file, boolean verbose) throws IOException {
		try (Reader reader = new FileReader(file)) {
			templateProperties = new Gson().fromJson(reader, TemplateProperties.class);
		}
		// Gson yields null for an empty file; the field is then left null and the load fails.
		if (templateProperties == null) {
			throw new IOException("The template " + file + " is empty.");
		}
		if (verbose) {
			System.err.println("Loaded template " + file);
		}
	}

	public TemplateProperties getTemplateProperties() {
		return templateProperties;
	}
}
