/*
 * Remembers circles around locations for which a nearbyVenues answer counted as complete, so a
 * later location inside a fresh circle needs no new request. Circles older than the configured
 * venueMaxAgeSeconds are dropped while searching. All access goes through the singleton's lock.
 */
package com.pelvera.internal;

import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Circles (metres) the server has already answered nearbyVenues for, each kept for
 * venueMaxAgeSeconds.
 */
class RadiusCache {

    private static class Circle {
        final Location center;
        final double radius;
        final long addedMillis = System.currentTimeMillis();

        Circle(Location center, double radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private static final RadiusCache INSTANCE = new RadiusCache();
    private final List<Circle> mCircles = new ArrayList<>();

    static RadiusCache getInstance() {
        return INSTANCE;
    }

    synchronized boolean containsLocation(Location location) {
        long oldest = System.currentTimeMillis() - ConfigManager.getInstance().venueMaxAgeSeconds * 1000L;
        for (Iterator<Circle> it = mCircles.iterator(); it.hasNext(); ) {
            Circle circle = it.next();
            // With venueMaxAgeSeconds 600, a circle added 601 s ago is removed. Pruning only
            // reaches as far as the search goes: a hit returns before the later circles are
            // checked, so stale circles after it stay until a later call.
            if (circle.addedMillis < oldest) {
                it.remove();
            } else if (circle.center.distanceTo(location) <= circle.radius) {
                return true;
            }
        }
        return false;
    }

    synchronized void addRadius(Location center, Double radius) {
        mCircles.add(new Circle(center, radius));
    }
}
