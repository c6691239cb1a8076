package com.galleto.interfaces.file.dto;

/**
 * A pay period of the company; time batches refer to it by id.
 */
public class PayPeriod extends WorkMaxDto {
}
