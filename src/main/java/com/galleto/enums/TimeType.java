package com.galleto.enums;

/**
 * Time type refers to the possible types of clock entries
 */
public enum TimeType { IN, OUT }
