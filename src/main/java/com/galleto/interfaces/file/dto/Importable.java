/*
 * Marker interface with no methods; Task implements it alongside WithCode and WithName.
 */
package com.galleto.interfaces.file.dto;

public interface Importable {
}
