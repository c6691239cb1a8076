package com.galleto.interfaces.file.dto;

import com.galleto.interfaces.TemplateConstants;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

/**
 * A position answered in a form, shown as a Google static map centred on it.
 */
public class GPS {

	private double latitude;
	private double longitude;

	/**
	 * Null when the map cannot be fetched.
	 */
	public BufferedImage getMapImage() {
		// The same text both centres the map and places its marker, e.g. "45.5,-73.6".
		String position = this.latitude + "," + this.longitude;
		try {
			URLConnection connection = new URL("https://maps.googleapis.com/maps/api/staticmap?center=" + position
					+ "&zoom=15&size=500x375&markers=" + position + "&key=" + TemplateConstants.GOOGLE_MAP_API_KEY).openConnection();
			// Ten seconds each to connect and to read, so a service that does not answer fails the
			// call instead of stalling it.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try (InputStream inputStream = connection.getInputStream()) {
				// ImageIO also returns null when no reader can decode the response.
				return ImageIO.read(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
