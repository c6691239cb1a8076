/*
 * A one-method contract: an implementing type reports its export entity type as a String.
 */
package com.galleto.interfaces.file.dto;

public interface Exportable {
	String getExportEntityType();
}
