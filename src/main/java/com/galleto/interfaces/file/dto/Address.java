package com.galleto.interfaces.file.dto;

/**
 * Address record a location points to by address_id; only its id is read so far.
 */
public class Address extends WorkMaxDto {
}
