/*
 * Implemented by Task, which returns its code trimmed when set.
 */
package com.galleto.interfaces.file.dto;

public interface WithCode {
	String getCode();
}
