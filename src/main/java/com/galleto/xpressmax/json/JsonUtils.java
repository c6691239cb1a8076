package com.galleto.xpressmax.json;

import java.time.LocalDateTime;

/**
 * Helpers shared by the JSON converters.
 */
public class JsonUtils {

	/**
	 * The external id a record is known by. Records of every division share one id space, so the
	 * division does not change it; blank ids read as null.
	 */
	public static String getExternalId(String externalId, String divisionId) {
		// Only blank ids become null; any other id is returned as given, untrimmed.
		if (externalId == null || externalId.trim().isEmpty()) {
			return null;
		}
		return externalId;
	}

	/**
	 * The date part, as accounting requests carry it: "2026-11-02".
	 */
	public static String formatDate(LocalDateTime dateTime) {
		// The time of day is dropped, leaving the ISO form yyyy-MM-dd.
		return dateTime.toLocalDate().toString();
	}
}
