/*
 * Describes one beacon region of a venue as read from server JSON by Json's field mapping, with an
 * optional ProximityCondition circle. Equality and hashing use only the identifier, so two regions
 * with null identifiers are never equal.
 */
package com.pelvera.internal;

import android.location.Location;

/**
 * A venue's beacon region, optionally only counted within a circle around a point.
 */
class RegionInfo {

    String identifier;
    Beacon beaconRegion;
    ProximityCondition proximityCondition;

    static class ProximityCondition {
        double latitude;
        double longitude;
        double radius;

        /**
         * A null location never satisfies the condition, and the boundary counts: with radius 50,
         * a distance of exactly 50.0 m passes.
         */
        boolean isSatisfiedByLocation(Location location) {
            if (location == null) {
                return false;
            }
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
            return distance[0] <= radius;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegionInfo && identifier != null && identifier.equals(((RegionInfo) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier == null ? 0 : identifier.hashCode();
    }

    @Override
    public String toString() {
        return "Region[" + identifier + " " + beaconRegion + "]";
    }
}
