/*
 * Table model for asset assignments. Its applyFilters rebuilds the filtered list from the original
 * list, keeping an assignment only when the filters accept its assigned-to value, its location and
 * its asset. It then points the parser at the result and tells listeners the data changed. The
 * parser is built over the same list given to the superclass, whose final argument is fixed at
 * true here.
 */
package com.galleto.interfaces.file.gui.model;

import com.galleto.interfaces.file.dto.AssetAssignment;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Filters;
import com.galleto.interfaces.file.parse.AssetAssignmentParser;

import java.io.IOException;
import java.util.ArrayList;

public class AssetAssignmentTableModel extends WorkMaxDtoTableModel<AssetAssignment>
{
	/** Used to avoid unnecessary warnings. */
	private static final long serialVersionUID = 1L;

	public AssetAssignmentTableModel(ArrayList<AssetAssignment> assetAssignmentList, ArrayList<Field> fieldList) 
	{
		super(assetAssignmentList, fieldList, new AssetAssignmentParser(assetAssignmentList), true);
	}
	
	public void applyFilters(Filters filters) throws IOException
	{
		// Clearing first stops results from an earlier call from piling up. An IOException partway
		// through leaves the list partly rebuilt and the parser not repointed.
		filteredWorkMaxDtoList.clear();
		for (AssetAssignment assetAssignment: originalWorkMaxDtoList)
		{
			boolean include = true;
			
			if (include)
				include = filters.include(assetAssignment.getAssignedTo());

			if (include)
				include = filters.include(assetAssignment.getLocation());
				
			if (include)
				include = filters.include(assetAssignment.getAsset());
			
			if (include)
				filteredWorkMaxDtoList.add(assetAssignment);
		}
		parser.setWorkMaxDtoList(filteredWorkMaxDtoList);
		fireTableDataChanged();
	}
}
