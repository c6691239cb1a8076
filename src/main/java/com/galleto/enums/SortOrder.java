package com.galleto.enums;

/**
 * Ascending or Descending for sort order
 */
public enum SortOrder { ASCENDING, DESCENDING }
