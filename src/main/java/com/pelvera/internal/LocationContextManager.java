/*
 * Turns beacon enter and exit events and lat/long updates into location-context enter and exit
 * callbacks, and prefetches venue content near the device. start() registers for permission
 * changes and, once permission is held, startInternal creates a BeaconTracker and a
 * LatLongTracker. A beacon enter goes through VenueCache.load to a region and a context, then
 * WebContentLoader fetches the HTML before enterContext fires didEnter. A beacon exit goes through
 * didExitInternal, which may debounce by scheduling mExitFuture on the service thread. The current
 * region, current context and pending exit future are shared by all these callbacks, and
 * stopInternal clears them.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.location.Location;
import android.os.Build;
import android.util.LruCache;

import com.pelvera.internal.utilities.DebugLog;
import com.pelvera.internal.utilities.Json;
import com.pelvera.internal.utilities.SerializationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class LocationContextManager implements LocationPermissionManager.Listener {
    private static final String TAG = "LocationContextManager";

    /**
     * didEnter fires only after a context's web content has loaded; didExit fires from an
     * immediate exit in didExitInternal or from stopInternal.
     */
    public interface LocationContextManagerCallbacks {
        void didEnter(LocationContextImpl locationContext);
        void didExit(LocationContextImpl locationContext);
    }

    /**
     * Guards startInternal against creating a second pair of trackers; only stopInternal clears
     * it.
     */
    private boolean mStarted;
    private boolean mStopping;
    /**
     * didExitInternal and the content-loaded callback compare this by reference, so replacing it
     * with an equal but distinct object makes pending exits and late content for the old object be
     * dropped.
     */
    private RegionInfo mCurrentRegionInfo;
    private LocationContextImpl mCurrentLocationContext;
    /**
     * The pending debounced exit; it is cancelled on re-entry, on an immediate exit and in
     * stopInternal.
     */
    private ScheduledFuture<?> mExitFuture;
    private LatLongTracker mLatLongTracker;
    private LocationContextManagerCallbacks mCallbacks;
    /**
     * Keyed by context identifier, with capacity read from config when the manager is built;
     * putting a context with an existing identifier replaces the earlier entry.
     */
    private LruCache<String, LocationContextImpl> mCachedLocationContexts =
            new LruCache<String, LocationContextImpl>(ConfigManager.getInstance().maxCachedContexts);
    private BeaconTracker mBeaconTracker;

    /**
     * Registers as a permission listener before checking permission, so a grant that arrives later
     * reaches startInternal through locationPermissionGranted. mStarted is not reset here.
     */
    public void start() {
        DebugLog.i(TAG, "Starting LocationContextManager");
        mStopping = false;
        mCurrentRegionInfo = null;
        mCurrentLocationContext = null;
        LocationPermissionManager.getInstance().addListener(this);
        if (!LocationPermissionManager.getInstance().hasLocationPermission()) {
            DebugLog.w(TAG, "Not starting LocationContextManager due to lack of location permission");
            return;
        }
        startInternal();
    }

    /**
     * A second call while started only logs an error and leaves the running trackers in place.
     */
    private void startInternal() {
        if (mStarted) {
            DebugLog.e(TAG, "startInternal unexpectedly called on an already started LocationContextManager");
        }
        else {
            mStarted = true;
            mBeaconTracker = new BeaconTracker(XoneService.getInstance(), new BeaconTracker.Listener() {

                @Override
                public void enteredBeacon(Beacon beacon, BeaconTelemetry beaconTelemetry) {
                    LocationContextManager.this.enteredBeacon(beacon, beaconTelemetry);
                }

                @Override
                public void exitedBeacon(Beacon beacon, BeaconTelemetry beaconTelemetry) {
                    LocationContextManager.this.exitedBeacon(beacon, beaconTelemetry);
                }

            });
            // Beacons are tracked under the default proximity UUID from config; mConfigListener
            // restarts the manager when that value changes.
            mBeaconTracker.start(UUID.fromString(ConfigManager.getInstance().defaultProximityUuid));

            mLatLongTracker = new LatLongTracker();
            mLatLongTracker.setListener(new LatLongTracker.LatLongTrackerListener() {
                @Override
                public void locationUpdated(Location location) {
                    LocationContextManager.this.updateLocation(location);
                }
            });
            mLatLongTracker.setSmallestDisplacement(ConfigManager.getInstance().minLocationUpdateDisplacement);
            // The runnable asks for one lat/long update; the listener passed with that request
            // ignores the location it gets.
            mLatLongTracker.start(new Runnable() {
                @Override
                public void run() {
                    // ask location tracker to request a lat/long update so we can send a
                    // nearbyVenues request if needed
                    mLatLongTracker.requestLocationUpdate(new LatLongTracker.LatLongTrackerListener() {
                        @Override
                        public void locationUpdated(Location location) {
                        }
                    }, null, null);
                }
            });

            // Registered last and removed in stopInternal, so config changes are only watched
            // while started.
            ConfigManager.getInstance().addListener(mConfigListener);
        }
    }

    /**
     * The beacon receiver is stopped on the calling thread; the remaining teardown is queued on
     * the service thread.
     */
    public void stop() {
        if (mBeaconTracker != null) {
            // immediately unregister the Broadcast Receiver. This ensures that no new beacon events
            // come in after this public api call, even though there may be some beacon events already
            // queued during cleanup (that won't do anything during the cleanup)
            mBeaconTracker.stopBroadcastReceiver();
        }
        XoneService.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                // Removing the permission listener first means a grant arriving after stop() no
                // longer restarts tracking.
                LocationPermissionManager.getInstance().removeListener(LocationContextManager.this);
                stopInternal();
            }
        });
    }

    /**
     * Every tracker is null-checked, so a denial before any start only sets the flags and exits no
     * context.
     */
    private void stopInternal() {
        // Forces any didExitInternal reached during shutdown to exit immediately rather than
        // scheduling a delay; start() and a later grant clear it again.
        mStopping = true;
        if (mBeaconTracker != null) {
            // Now fully stop and clean up the beacon tracker (this is different from just stopping
            // the broadcast receiver with beaconTracker.stopBroadcastReceiver()
            mBeaconTracker.stop();
        }
        ConfigManager.getInstance().removeListener(mConfigListener);
        mBeaconTracker = null;
        if (mExitFuture != null) {
            // cancel(false) does not interrupt an exit that is already running.
            mExitFuture.cancel(false);
            mExitFuture = null;
        }
        if (mLatLongTracker != null) {
            mLatLongTracker.stop();
            mLatLongTracker = null;
        }
        // The context is taken and the fields are cleared before didExit, so the callback already
        // sees no current context or region.
        LocationContextImpl contextToExit = mCurrentLocationContext;
        mCurrentLocationContext = null;
        mCurrentRegionInfo = null;
        if (contextToExit != null && mCallbacks != null) {
            mCallbacks.didExit(contextToExit);
        }
        mStarted = false;
    }

    @Override
    public void locationPermissionGranted() {
        // Clears the stopping flag so exits after a re-grant can be debounced again.
        mStopping = false;
        startInternal();
    }

    @Override
    public void locationPermissionDenied() {
        // The manager stays registered as a listener, so a later grant starts it again.
        stopInternal();
    }

    public void setCallbacks(LocationContextManagerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public LocationContextImpl getCurrentLocationContext() {
        return mCurrentLocationContext;
    }

    /**
     * Returns null when the identifier was never cached or has been evicted.
     */
    public LocationContextImpl getCachedLocationContext(String cid) {
        return mCachedLocationContexts.get(cid);
    }

    public void cacheLocationContext(LocationContextImpl locationContext) {
        mCachedLocationContexts.put(locationContext.getIdentifier(), locationContext);
    }

    private void enteredBeacon(final Beacon beacon, final BeaconTelemetry beaconTelemetry) {

        // Relies on mLatLongTracker being set; beacon events only arrive after startInternal
        // created both trackers.
        VenueCache.getInstance().load(beacon, mLatLongTracker.getLastLocation(), new VenueCache.Callback() {

            @Override
            public void region(RegionInfo region) {
                // A re-entry inside the debounce window cancels the delayed exit, so a short
                // bounce produces neither exit nor re-enter.
                if (mExitFuture != null) {
                    mExitFuture.cancel(false);
                    mExitFuture = null;
                }
                // Uses equals here, unlike the reference check in didExitInternal. A different
                // region is exited at once with no telemetry, which sets mCurrentRegionInfo to
                // null so the next block records the new enter.
                if (mCurrentRegionInfo != null && !mCurrentRegionInfo.equals(region)) {
                    // this can occur if we enter a new region while outside of the previously entered
                    // region's 'fuzzy' exit region
                    didExitInternal(mCurrentRegionInfo, null, false);
                }
                if (mCurrentRegionInfo == null) {
                    // this will be true except during the delayed-exit window after exiting a region
                    // but before the exit has been handled.
                    // Only record the enter if the new entered region is different than the previously
                    // entered region
                    DebugLog.i(TAG, "Entering region " + region);
                    mCurrentRegionInfo = region;
                    recordEvent("enteredBeaconRegion", region, beaconTelemetry);
                }
            }

            @Override
            public void loaded(LocationContextImpl context) {
                if (context != null) {
                    // The enter is suppressed when the region carries a proximity condition that
                    // the last known lat/long does not satisfy.
                    if (mCurrentRegionInfo != null && mCurrentRegionInfo.proximityCondition != null) {
                        if (!mCurrentRegionInfo.proximityCondition.isSatisfiedByLocation(mLatLongTracker.getLastLocation())) {
                            DebugLog.w(TAG, "Not reporting enter to app beacause of failed proximity condition");
                            return;
                        }
                    }
                    DebugLog.i(TAG, "Loaded context: " + context);
                    // Captured so the content callback can tell whether this region is still the
                    // current one when the HTML arrives.
                    final RegionInfo region = mCurrentRegionInfo;
                    WebContentLoader.getInstance().load(context.getContentUrl(), new WebContentLoader.Callback() {
                        @Override
                        public void loaded(String html, Map<String, String> contentOptions) {
                            // Null or empty content means no didEnter is sent at all for this
                            // context, nor does content that arrives after its region was exited.
                            if (html == null || html.isEmpty()) {
                                // no html
                                return;
                            }
                            if (region != mCurrentRegionInfo) {
                                return;
                            }
                            // Only the copy receives the HTML and content options, and only the
                            // copy is passed to enterContext.
                            LocationContextImpl loadedContext = context.copyWithoutContent();
                            loadedContext.setHtml(html);
                            loadedContext.setContentOptions(contentOptions);
                            enterContext(loadedContext);
                        }

                        @Override
                        public void error(Exception ex) {
                            // A content fetch error is only logged; no didEnter is sent.
                            DebugLog.e(TAG, "Error fetching web content: ", ex);
                        }
                    });
                }
            }

            @Override
            public void error(Exception ex) {
                DebugLog.e(TAG, "Error loading venue from cache", ex);
            }

        });

    }

    /**
     * Contexts are compared with equals, so a new region resolving to an equal context sends
     * nothing. A different context replaces the current one with only a didEnter; no didExit is
     * sent for the one replaced.
     */
    private void enterContext(final LocationContextImpl context) {
        if (mCurrentLocationContext != null && mCurrentLocationContext.equals(context)) {
            DebugLog.i(TAG, "Received new regionInfo for same context, not bubbling any enter/exit events");
            return;
        }
        mCurrentLocationContext = context;
        if (mCallbacks != null) {
            mCallbacks.didEnter(context);
        }
    }

    private void exitedBeacon(Beacon beacon, BeaconTelemetry beaconTelemetry) {

        // Only an exit of the beacon belonging to the current region counts; exits of other
        // beacons are ignored.
        if (mCurrentRegionInfo != null && mCurrentRegionInfo.beaconRegion != null &&
                mCurrentRegionInfo.beaconRegion.equals(beacon)) {
            // Show Exit if we've exited from the current regionInfo
            didExitInternal(mCurrentRegionInfo, beaconTelemetry, true);
        }
    }

    private void didExitInternal(final RegionInfo regionInfo, final BeaconTelemetry beaconTelemetry,
            boolean shouldDelay) {
        // Compared by reference: a scheduled exit whose region was replaced in the meantime is
        // dropped here.
        if (regionInfo != mCurrentRegionInfo) {
            DebugLog.e(TAG, "Received Exit for different regionInfo than the current one, there likely is a problem");
            return;
        }
        // Exits immediately while stopping, when the caller asks for no delay, or when the
        // debounce delay is zero or negative. For example, with a 5000 ms delay and shouldDelay
        // true, the exit runs 5000 ms later unless a re-entry cancels it.
        if (mStopping || !shouldDelay || ConfigManager.getInstance().exitVenueDebounceDelayMilliseconds <= 0) {
            DebugLog.i(TAG, "Exiting region " + regionInfo);
            if (mExitFuture != null) {
                mExitFuture.cancel(false);
            }
            mExitFuture = null;
            // mCurrentRegionInfo is the same object as regionInfo here, because of the check
            // above.
            recordEvent("exitedBeaconRegion", mCurrentRegionInfo, beaconTelemetry);
            LocationContextImpl contextToExit = mCurrentLocationContext;
            mCurrentLocationContext = null;
            mCurrentRegionInfo = null;
            if (contextToExit != null && mCallbacks != null) {
                mCallbacks.didExit(contextToExit);
            }
        }
        else {
            // Don't immediately exit, but instead queue an exit after a delay. This smoothes out
            // unneccesary bounces
            DebugLog.i(TAG, "Delaying exit for " + regionInfo);
            // The scheduled run passes false, so it takes the immediate branch above, provided the
            // region is still current.
            mExitFuture = XoneService.runOnServiceThread(new Runnable() {
                @Override
                public void run() {
                    // now we are definitely past the fuzzy exit delay period, so
                    // immediately handle this exit (but not another delay, cuz that would be silly)
                    didExitInternal(regionInfo, beaconTelemetry, false);
                }
            }, ConfigManager.getInstance().exitVenueDebounceDelayMilliseconds, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Any RuntimeException while building or recording the event, such as a region without a
     * beaconRegion, is recorded as a TrackedError instead of propagating into the beacon
     * callbacks.
     */
    private void recordEvent(String eventName, RegionInfo region, BeaconTelemetry beaconTelemetry) {
        try {
            TrackedEvent trackedEvent = new TrackedEvent(eventName)
                    .addParam("id", region.identifier)
                    .addParam("uuid", region.beaconRegion.proximityUUID)
                    .addParam("major", region.beaconRegion.major)
                    .addParam("minor", region.beaconRegion.minor)
                    .addParam("location", mLatLongTracker.getLastLocation());

            // Telemetry is null when an exit is caused by entering a different region; battery
            // level and temperature are each added only when present.
            if (beaconTelemetry != null) {
                if (beaconTelemetry.batteryLevel != null) {
                    trackedEvent.addParam("batteryLevel", beaconTelemetry.batteryLevel);
                }
                if (beaconTelemetry.temperature != null) {
                    trackedEvent.addParam("temperature", beaconTelemetry.temperature);
                }
            }
            trackedEvent.record();
        }
        catch (RuntimeException e) {
            new TrackedError(e).record();
        }
    }

    /**
     * Inside a radius returned by the server, nearby venues come from VenueCache and only stale
     * beacons are refreshed; outside every radius, a full nearbyVenues request is sent.
     */
    private void updateLocation(Location location) {
        if (RadiusCache.getInstance().containsLocation(location)) {
            DebugLog.i(TAG, "Location " + location + " inside of server radii; serving updates from cache");
            VenueCache.NearbyVenues nearbyVenues = VenueCache.getInstance().getNearby(location);
            sendUpdates(nearbyVenues);

            List<Beacon> staleBeacons = nearbyVenues.getStaleBeacons();
            if (!staleBeacons.isEmpty()) {

                // there is at least one stale beacon, so send a request to refresh just those beacons
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // A serialization failure is rethrown unchecked and leaves updateLocation
                    // without sending the lookup.
                    params.put("beacons", Json.serialize(staleBeacons).toString());
                } catch (SerializationException e) {
                    throw new RuntimeException(e);
                }
                params.put("location", Json.serializeLocation(location).toString());
                // The callback keeps this location so the response can add a radius around it and
                // compute the nearby venues.
                Mothership.getInstance().sendRequest("lookupBeacons", params, new VenueCallback(location));

            }
        } else {
            DebugLog.i(TAG, "Location " + location + " outside of server radii; sending nearbyVenues request");
            // outside of the cached radii, so ask the servers for nearby venues
            Map<String, String> params = new HashMap<String, String>();
            params.put("location", Json.serializeLocation(location).toString());
            Mothership.getInstance().sendRequest("nearbyVenues", params, new VenueCallback(location));
        }
    }

    /**
     * Prefetches the web content of at most maxListingPreload of the closest contexts, so a later
     * beacon enter can find the content already loaded.
     */
    private static void sendUpdates(VenueCache.NearbyVenues nearbyVenues) {
        DebugLog.i(TAG, "Nearby venues: " + nearbyVenues.toString());
        for (LocationContextImpl context : nearbyVenues.getClosestContexts(ConfigManager.getInstance().maxListingPreload)) {
            DebugLog.i(TAG, "loading url: " + context.getContentUrl());
            // don't care about any callbacks from this load, this is just so that the web
            // content will be cached for the potential scan on this location
            WebContentLoader.getInstance().load(context.getContentUrl(), null);
        }
    }

    /**
     * Static, so it holds no reference to the manager; it carries only the location of the
     * request.
     */
    private static class VenueCallback implements Mothership.MothershipCallbacks {
        private Location mLocation;
        public VenueCallback(Location location) {
            mLocation = location;
        }

        @Override
        public void onRequestComplete(JSONObject json) {
            try {
                VenueResponse venueResponse = Json.deserialize(VenueResponse.class, json);

                // update the VenueCache with the new VenueResponse, this updates the
                // caches so subsequent nearby updates 'stick'.
                VenueCache.getInstance().update(venueResponse);

                // A radius is added only when the response gives a distance threshold; later
                // updates inside it take the cached branch of updateLocation.
                if (venueResponse.distanceThreshold != null) {
                    RadiusCache.getInstance().addRadius(mLocation, venueResponse.distanceThreshold);
                }

                // Runs even after stop(), since the callback is independent of the manager's
                // state.
                LocationContextManager.sendUpdates(VenueCache.getInstance().getNearby(mLocation));
            }
            catch (SerializationException e) {
                DebugLog.e(TAG, "Error deserializing venue response", e);
            }
        }

        @Override
        public void onRequestFailure(Exception e) {
            DebugLog.e(TAG, "Could not make web request to look up venues", e);
        }
    }

    /**
     * Created when the manager is constructed, so the same instance is added in startInternal and
     * removed in stopInternal.
     */
    private ConfigManager.ConfigListener mConfigListener = new ConfigManager.ConfigListener() {
        @Override
        public void onChange(ConfigManager newInstance, ConfigManager oldInstance) {
            // Only a change of the default proximity UUID restarts tracking; other config changes
            // are ignored.
            if (!newInstance.defaultProximityUuid.equals(oldInstance.defaultProximityUuid)) {
                // if the defaultProximityUUID changes, then stop the currently running LocationContextManager,
                // and start it up again with a short delay
                stop();
                // stop() queues its teardown on the service thread right away, and this start runs
                // 1000 ms later on that thread, after the teardown.
                XoneService.runOnServiceThread(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, 1000, TimeUnit.MILLISECONDS);
            }
        }
    };
}
