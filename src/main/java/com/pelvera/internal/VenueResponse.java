package com.pelvera.internal;

import java.util.List;

/**
 * A nearbyVenues or lookupBeacons answer: the venues with their beacon regions, and the radius
 * around the asking location within which the answer is complete.
 */
class VenueResponse {

    Double distanceThreshold;
    List<VenueInfo> venues;

    static class VenueInfo {
        String identifier;
        String name;
        Double latitude;
        Double longitude;
        String contentUrl;
        String updateUrl;
        List<RegionInfo> regions;
    }
}
