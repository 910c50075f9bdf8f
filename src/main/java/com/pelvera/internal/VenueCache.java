/*
 * Keeps the venues from server answers, indexed by identifier and by each region's beacon, to find
 * which venue owns a beacon and which venues lie nearest a location. load answers from the beacon
 * index when it can. Otherwise it asks the server with lookupBeacons, merges the answer through
 * update and checks the index once more. getNearby sorts every venue with coordinates by distance
 * and lists the beacons whose entries are older than venueMaxAgeSeconds. The maps are guarded by
 * the singleton's lock, which is not held while callbacks run.
 */
package com.pelvera.internal;

import android.location.Location;

import com.pelvera.internal.utilities.Json;
import com.pelvera.internal.utilities.SerializationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The venues the server has told of, found by beacon or by distance; an unknown beacon is looked
 * up with the server.
 */
class VenueCache {

    /**
     * For a known beacon, region is called before loaded; loaded(null) means the server also knew
     * nothing of it.
     */
    interface Callback {
        void region(RegionInfo region);
        void loaded(LocationContextImpl context);
        void error(Exception e);
    }

    static class NearbyVenues {
        private final List<LocationContextImpl> mClosestContexts;
        private final List<Beacon> mStaleBeacons;

        NearbyVenues(List<LocationContextImpl> closestContexts, List<Beacon> staleBeacons) {
            mClosestContexts = closestContexts;
            mStaleBeacons = staleBeacons;
        }

        List<Beacon> getStaleBeacons() {
            return mStaleBeacons;
        }

        /**
         * Capped at the list size, so a larger max returns every context; the result is a view
         * backed by the list.
         */
        Iterable<LocationContextImpl> getClosestContexts(int max) {
            return mClosestContexts.subList(0, Math.min(max, mClosestContexts.size()));
        }

        @Override
        public String toString() {
            return mClosestContexts + " stale: " + mStaleBeacons;
        }
    }

    private static class Entry {
        final VenueResponse.VenueInfo venue;
        final RegionInfo region;
        /**
         * Set when update builds the entry; getNearby compares this age with venueMaxAgeSeconds to
         * find stale beacons.
         */
        final long fetchedMillis = System.currentTimeMillis();

        Entry(VenueResponse.VenueInfo venue, RegionInfo region) {
            this.venue = venue;
            this.region = region;
        }
    }

    private static final VenueCache INSTANCE = new VenueCache();

    private final Map<Beacon, Entry> mByBeacon = new HashMap<>();
    private final Map<String, VenueResponse.VenueInfo> mVenues = new HashMap<>();

    static VenueCache getInstance() {
        return INSTANCE;
    }

    synchronized void update(VenueResponse response) {
        if (response.venues == null) {
            return;
        }
        for (VenueResponse.VenueInfo venue : response.venues) {
            // A venue sent again replaces the earlier one by identifier, but the beacon entries of
            // regions it no longer lists stay in mByBeacon.
            mVenues.put(venue.identifier, venue);
            if (venue.regions != null) {
                for (RegionInfo region : venue.regions) {
                    if (region.beaconRegion != null) {
                        // A beacon listed under two venues keeps whichever entry was put last.
                        mByBeacon.put(region.beaconRegion, new Entry(venue, region));
                    }
                }
            }
        }
    }

    void load(final Beacon beacon, Location location, final Callback callback) {
        if (deliver(beacon, callback)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            // A serialization failure goes to the callback and no request is sent.
            params.put("beacons", Json.serialize(Collections.singletonList(beacon)).toString());
        } catch (SerializationException e) {
            callback.error(e);
            return;
        }
        if (location != null) {
            params.put("location", Json.serializeLocation(location).toString());
        }
        Mothership.getInstance().sendRequest("lookupBeacons", params, new Mothership.MothershipCallbacks() {
            @Override
            public void onRequestComplete(JSONObject response) {
                try {
                    update(Json.deserialize(VenueResponse.class, response));
                } catch (SerializationException e) {
                    callback.error(e);
                    return;
                }
                // Checked again after merging; if the answer still lacks the beacon, loaded(null)
                // reports it as unknown so the caller is not left waiting.
                if (!deliver(beacon, callback)) {
                    callback.loaded(null);
                }
            }

            @Override
            public void onRequestFailure(Exception e) {
                callback.error(e);
            }
        });
    }

    private boolean deliver(Beacon beacon, Callback callback) {
        Entry entry;
        // Only the lookup holds the lock; the callbacks run outside it.
        synchronized (this) {
            entry = mByBeacon.get(beacon);
        }
        if (entry == null) {
            return false;
        }
        callback.region(entry.region);
        // Each delivery builds a new LocationContextImpl with no content loaded, though it still
        // equals earlier ones for the same venue.
        callback.loaded(new LocationContextImpl(entry.venue));
        return true;
    }

    synchronized NearbyVenues getNearby(final Location location) {
        List<VenueResponse.VenueInfo> venues = new ArrayList<>();
        for (VenueResponse.VenueInfo venue : mVenues.values()) {
            // Venues missing either coordinate cannot be ordered by distance and are left out.
            if (venue.latitude != null && venue.longitude != null) {
                venues.add(venue);
            }
        }
        Collections.sort(venues, new Comparator<VenueResponse.VenueInfo>() {
            @Override
            public int compare(VenueResponse.VenueInfo a, VenueResponse.VenueInfo b) {
                return Float.compare(distance(location, a), distance(location, b));
            }
        });
        List<LocationContextImpl> contexts = new ArrayList<>();
        for (VenueResponse.VenueInfo venue : venues) {
            contexts.add(new LocationContextImpl(venue));
        }
        List<Beacon> stale = new ArrayList<>();
        // With venueMaxAgeSeconds 300, an entry fetched 301 s ago is listed as stale, while one
        // fetched 299 s ago is not.
        long oldest = System.currentTimeMillis() - ConfigManager.getInstance().venueMaxAgeSeconds * 1000L;
        for (Map.Entry<Beacon, Entry> entry : mByBeacon.entrySet()) {
            if (entry.getValue().fetchedMillis < oldest) {
                stale.add(entry.getKey());
            }
        }
        return new NearbyVenues(contexts, stale);
    }

    private static float distance(Location location, VenueResponse.VenueInfo venue) {
        float[] result = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), venue.latitude, venue.longitude, result);
        return result[0];
    }
}
