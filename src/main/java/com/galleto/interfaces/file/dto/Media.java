package com.galleto.interfaces.file.dto;

/**
 * A file kept in S3 under its uuid and extension (the extension includes its dot, e.g. ".png").
 */
public class Media {

	private String uuid;
	private String fileExtension;
	private String fileName;
	private String mimeType;
	private String title;
	private String notes;

	public String getUuid() {
		return this.uuid;
	}

	public String getFileExtension() {
		return this.fileExtension;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getTitle() {
		return this.title;
	}

	public String getNotes() {
		return this.notes;
	}

	/**
	 * The file name without its extension and without characters a file name cannot hold; the
	 * uuid when there is no file name.
	 */
	public String getDownloadFileName() {
		String name = this.fileName;
		if (name == null || name.trim().isEmpty()) {
			return this.uuid;
		}
		// The match ignores case: "Photo.PNG" with extension ".png" gives "Photo". A name ending
		// in another extension keeps it.
		if (this.fileExtension != null && name.toLowerCase().endsWith(this.fileExtension.toLowerCase())) {
			name = name.substring(0, name.length() - this.fileExtension.length());
		}
		// Removes \ / : * ? " < > |, e.g. "a/b:c" gives "abc". A name made only of these
		// characters gives an empty string.
		return name.replaceAll("[\\\\/:*?\"<>|]", "");
	}

	public boolean isImageType() {
		return isMimeType("image/");
	}

	public boolean isVideoType() {
		return isMimeType("video/");
	}

	public boolean isAudioType() {
		return isMimeType("audio/");
	}

	private boolean isMimeType(String prefix) {
		// The prefix test ignores case; with no mime type the media is none of the three kinds.
		return this.mimeType != null && this.mimeType.toLowerCase().startsWith(prefix);
	}
}
