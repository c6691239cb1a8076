/*
 * Adds no members, so a company carries only what WorkMaxDto defines.
 */
package com.galleto.interfaces.file.dto;

public class Company extends WorkMaxDto {
}
