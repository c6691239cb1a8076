/*
 * Shared UI images, created once when the interface is first initialised, and reached as
 * implicitly public static final fields.
 */
package com.galleto.images;

import java.awt.Image;
import java.awt.Toolkit;

public interface ImageResources {
	/**
	 * Toolkit.getImage returns without reading the file. Pixels load when the image is first
	 * drawn, and a missing file raises no exception here.
	 */
	Image loading = Toolkit.getDefaultToolkit().getImage("image/loading.gif");
	Image play_16 = Toolkit.getDefaultToolkit().getImage("image/play_16.png");
	Image pause_16 = Toolkit.getDefaultToolkit().getImage("image/pause_16.png");
	Image play_24 = Toolkit.getDefaultToolkit().getImage("image/play_24.png");
	Image pause_24 = Toolkit.getDefaultToolkit().getImage("image/pause_24.png");
}
