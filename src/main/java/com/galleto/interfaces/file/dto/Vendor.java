/*
 * Adds nothing to the base record fields inherited from WorkMaxDto.
 */
package com.galleto.interfaces.file.dto;

public class Vendor extends WorkMaxDto {
}
