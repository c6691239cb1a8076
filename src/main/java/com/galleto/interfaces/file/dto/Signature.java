/*
 * Holds the Media file of a signature, exposed only through its getter.
 */
package com.galleto.interfaces.file.dto;

public class Signature {

	private Media signatureMedia;

	public Media getSignatureMedia() {
		return this.signatureMedia;
	}
}
