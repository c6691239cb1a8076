/*
 * Table model for asset usages, using a parser built over the same list, with the final superclass
 * argument fixed at true. applyFilters rebuilds the filtered list, repoints the parser at it and
 * fires a data-changed event.
 */
package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.file.dto.AssetUsage;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.parse.AssetUsageParser;

import java.io.IOException;
import java.util.ArrayList;

public class AssetUsageTableModel extends WorkMaxDtoTableModel<AssetUsage>
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	public AssetUsageTableModel(ArrayList<AssetUsage> assetUsageList, ArrayList<Field> fieldList) 
	{
		super(assetUsageList, fieldList, new AssetUsageParser(assetUsageList), true);
	}
	
	public void applyFilters(Filters filters) throws IOException
	{
		// Checks run employee, then location, then asset. Once one is rejected the later include
		// calls are skipped, so a usage with a rejected employee never has its location or asset
		// checked.
		filteredWorkMaxDtoList.clear();
		for (AssetUsage assetUsage: originalWorkMaxDtoList)
		{
			boolean include = true;
			
			if (include)
				include = filters.include(assetUsage.getEmployee());

			if (include)
				include = filters.include(assetUsage.getLocation());
				
			if (include)
				include = filters.include(assetUsage.getAsset());
			
			if (include)
				filteredWorkMaxDtoList.add(assetUsage);
		}
		parser.setWorkMaxDtoList(filteredWorkMaxDtoList);
		fireTableDataChanged();
	}
}
