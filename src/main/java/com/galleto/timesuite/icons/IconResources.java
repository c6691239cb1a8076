package com.galleto.timesuite.icons;

import javax.swing.ImageIcon;

public interface IconResources {
	/**
	 * Like ImageResources, these paths resolve against the working directory.
	 */
	ImageIcon WORK_MAX_ICON_16 = new ImageIcon("image/workmax_16.png");
	ImageIcon FOLDER_16 = new ImageIcon("image/folder_16.png");
	ImageIcon IMPORT_16 = new ImageIcon("image/import_16.png");
}
