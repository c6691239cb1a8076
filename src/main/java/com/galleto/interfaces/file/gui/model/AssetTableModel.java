/*
 * Table model for assets, using a parser built over the same list; the caller chooses whether the
 * action field is hidden. applyFilters keeps each asset the filters accept as a whole, hands the
 * filtered list to the parser and fires a data-changed event.
 */
package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.parse.AssetParser;

import java.util.ArrayList;

public class AssetTableModel extends WorkMaxDtoTableModel<Asset>
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	public AssetTableModel(ArrayList<Asset> assetList, ArrayList<Field> fieldList, boolean hideActionField) 
	{
		super(assetList, fieldList, new AssetParser(assetList), hideActionField);
	}
	
	public void applyFilters(Filters filters)
	{
		filteredWorkMaxDtoList.clear();
		for (Asset asset: originalWorkMaxDtoList)
		{
			boolean include = filters.include(asset);
			if (include)
			{
				filteredWorkMaxDtoList.add(asset);
			}
		}
		parser.setWorkMaxDtoList(filteredWorkMaxDtoList);
		fireTableDataChanged();
	}
}
