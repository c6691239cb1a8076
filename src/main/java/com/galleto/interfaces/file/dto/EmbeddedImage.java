/*
 * Wraps one Media reference and returns it as held, with no lookup.
 */
package com.galleto.interfaces.file.dto;

public class EmbeddedImage {

	private Media media;

	public Media getMedia() {
		return this.media;
	}
}
