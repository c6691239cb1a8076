package com.galleto.timesuite.datamanagers;

import com.galleto.interfaces.file.datamanager.CustomListDataManager;
import com.galleto.interfaces.file.dto.CustomList;
import com.galleto.interfaces.file.dto.CustomListOption;

import java.io.IOException;
import java.util.ArrayList;

public class CustomListOptionManager {
	private static volatile CustomListOptionManager instance;

	private CustomListOptionManager() {}

	public static CustomListOptionManager getInstance() {
		if (instance == null) {
			synchronized (CustomListOptionManager.class) {
				if (instance == null) {
					instance = new CustomListOptionManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The code of the option with this id, or "" when there is none.
	 */
	public String findCustomListOptionCodeByUUId(String customListOptionId) throws IOException {
		CustomListOption customListOption = CustomListDataManager.getInstance().getCustomListOption(customListOptionId);
		// "" both when there is no option with this id and when the option has no code.
		return (customListOption != null && customListOption.getCode() != null) ? customListOption.getCode() : "";
	}

	/**
	 * The id, among the option ids, of an option of the custom list with this priority; null when
	 * there is none.
	 */
	public String findCustomListOptionId(ArrayList<String> customListOptionIds, int priority) throws IOException {
		// A null list gives null. The first id in list order whose list has the priority wins.
		if (customListOptionIds != null) {
			for (String customListOptionId : customListOptionIds) {
				CustomList customList = CustomListDataManager.getInstance().getCustomListByCustomListOption(customListOptionId);
				if (customList != null && customList.getPriority() == priority) {
					return customListOptionId;
				}
			}
		}
		return null;
	}
}
