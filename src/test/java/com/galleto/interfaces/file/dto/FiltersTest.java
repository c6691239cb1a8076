/*
 * Checks the include rules of Filters and the day widening done by DateRange. The tests build
 * their own objects, so no service is involved.
 */
package com.galleto.interfaces.file.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

class FiltersTest {

    private static Asset asset(String id) {
        Asset asset = new Asset();
        asset.setId(id);
        return asset;
    }

    @Test
    void emptyFiltersPassEverythingNarrowedOnesOnlyTheirIds() {
        Filters filters = new Filters();
        // With no IDs added, include accepts anything, including a null task and an empty asset
        // list.
        assertTrue(filters.include((Task) null));
        assertTrue(filters.include(new ArrayList<Asset>()));

        filters.getAssetIds().add("asset-2");
        // Once an asset ID is present, null and non-matching assets are rejected.
        assertFalse(filters.include((Asset) null));
        assertFalse(filters.include(asset("asset-1")));
        assertFalse(filters.include(new ArrayList<Asset>()));
        // A list passes when at least one element's ID is in the filter; here asset-2 matches.
        assertTrue(filters.include(new ArrayList<>(List.of(asset("asset-1"), asset("asset-2")))));
    }

    @Test
    void dateRangeCoversTheWholeFromAndThroughDays() {
        // From 10:30 on the 1st moves back to 00:00, and through 00:00 on the 30th moves forward
        // to 23:59:59.999999999, so both end days are covered in full.
        DateRange dateRange = new DateRange(LocalDateTime.of(2026, 11, 1, 10, 30), LocalDateTime.of(2026, 11, 30, 0, 0));

        assertEquals(LocalDateTime.of(2026, 11, 1, 0, 0), dateRange.getFrom());
        assertEquals(LocalDateTime.of(2026, 11, 30, 23, 59, 59, 999999999), dateRange.getThrough());
    }
}
