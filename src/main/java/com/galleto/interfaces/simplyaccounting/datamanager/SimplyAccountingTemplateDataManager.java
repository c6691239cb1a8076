package com.galleto.interfaces.simplyaccounting.datamanager;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.simplyaccounting.dto.ExportList;
import com.galleto.interfaces.simplyaccounting.dto.SimplyAccountingTemplate;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Keeps the Simply Accounting templates as JSON files in ./SimplyAccountingTemplates/ (one per
 * template, named after it) and the ids of the exported time records in
 * ./simplyAccountingExportList.json.
 */
public class SimplyAccountingTemplateDataManager
{
	/**
	 * Both paths are relative, so they resolve against the working directory.
	 */
	public static final String TEMPLATE_PATH = "./SimplyAccountingTemplates/";
	public static final String EXPORT_LIST_FILE = "./simplyAccountingExportList.json";
	/**
	 * volatile for the double-checked locking in getInstance.
	 */
	private static volatile SimplyAccountingTemplateDataManager instance;
	private final Gson gson = WorkMaxDataManager.createGson();
	private ExportList exportList;
	
	private SimplyAccountingTemplateDataManager() throws IOException
	{
		Path path = Paths.get(EXPORT_LIST_FILE);
		// No file yet means an empty list.
		exportList = Files.exists(path) ? read(path, ExportList.class) : new ExportList();
	}
	
	public static SimplyAccountingTemplateDataManager getInstance() throws IOException
	{
		if (instance == null)
		{
			synchronized (SimplyAccountingTemplateDataManager.class)
			{
				if (instance == null)
				{
					// A constructor that throws leaves instance null, so the next call tries
					// again.
					instance = new SimplyAccountingTemplateDataManager();
				}
			}
		}
		return instance;
	}
	
	private <T> T read(Path path, Class<T> type) throws IOException
	{
		try (Reader reader = Files.newBufferedReader(path))
		{
			return gson.fromJson(reader, type);
		}
	}
	
	/**
	 * The saved templates sorted by name; none when the folder does not exist yet.
	 */
	public ArrayList<SimplyAccountingTemplate> getTemplateList() throws IOException
	{
		ArrayList<SimplyAccountingTemplate> templateList = new ArrayList<SimplyAccountingTemplate>();
		Path dir = Paths.get(TEMPLATE_PATH);
		if (Files.isDirectory(dir))
		{
			// Only files ending in .json are read as templates.
			try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json"))
			{
				for (Path file : files)
				{
					templateList.add(read(file, SimplyAccountingTemplate.class));
				}
			}
		}
		// Directory order is not fixed, hence the sort.
		templateList.sort(Comparator.comparing(SimplyAccountingTemplate::getName));
		return templateList;
	}
	
	/**
	 * Writes the template to the file of its name, replacing a template of the same name.
	 */
	public void saveTemplate(SimplyAccountingTemplate template) throws IOException
	{
		// Creates the folder on the first save.
		Files.createDirectories(Paths.get(TEMPLATE_PATH));
		// The template name is the file name, so saving under the same name overwrites that file.
		Files.writeString(Paths.get(TEMPLATE_PATH, template.getName() + ".json"), gson.toJson(template));
	}
	
	public ExportList getExportList()
	{
		return exportList;
	}
	
	public void saveExportList() throws IOException
	{
		// Rewrites the whole file with the current list.
		Files.writeString(Paths.get(EXPORT_LIST_FILE), gson.toJson(exportList));
	}
}
