/*
 * Collects location fixes from every enabled LocationManager provider and passes them to one
 * listener on the service thread, skipping a fix that was already passed on. start must run before
 * requestLocationUpdate or stop can reach a provider, because it is what sets mLocationManager.
 * The displacement set by setSmallestDisplacement only affects providers registered by a later
 * start. mLastLocation holds the newest fix seen, seeded from each provider's last known location,
 * and mDelivered holds the last fix delivered, which is used to drop duplicates.
 */
package com.pelvera.internal;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Location fixes from LocationManager, for every enabled provider, after the device has moved at
 * least the smallest displacement; delivered on the service thread.
 */
class LatLongTracker {

    interface LatLongTrackerListener {
        void locationUpdated(Location location);
    }

    private LatLongTrackerListener mListener;
    private float mSmallestDisplacement;
    /**
     * Written by start and by deliver on the service thread; volatile so that any thread calling
     * getLastLocation sees the latest value.
     */
    private volatile Location mLastLocation;
    private Location mDelivered;
    private LocationManager mLocationManager;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, null);
        }
    };

    void setListener(LatLongTrackerListener listener) {
        mListener = listener;
    }

    void setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
    }

    void start(Runnable onStarted) {
        mLocationManager = (LocationManager) XoneService.getInstance().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : mLocationManager.getProviders(true)) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            // Keeps the newest of the providers' last known fixes by timestamp: a fix with time
            // 5000 ms replaces one with time 3000 ms, while null fixes are skipped.
            if (last != null && (mLastLocation == null || last.getTime() > mLastLocation.getTime())) {
                mLastLocation = last;
            }
            // With minTime 0, updates are limited only by the smallest displacement in metres;
            // callbacks arrive on the main looper and deliver then moves them to the service
            // thread.
            mLocationManager.requestLocationUpdates(provider, 0, mSmallestDisplacement, mLocationListener, Looper.getMainLooper());
        }
        onStarted.run();
    }

    /**
     * One fix, to listener and to the tracker's own listener. A null provider means the best
     * enabled one; a null looper the main one.
     */
    void requestLocationUpdate(final LatLongTrackerListener listener, String provider, Looper looper) {
        if (provider == null) {
            provider = mLocationManager.getBestProvider(new Criteria(), true);
        }
        if (provider != null) {
            mLocationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    deliver(location, listener);
                }
            }, looper != null ? looper : Looper.getMainLooper());
        }
    }

    Location getLastLocation() {
        return mLastLocation;
    }

    void stop() {
        if (mLocationManager != null) {
            // Removes only the continuous listener; one-shot requests from requestLocationUpdate
            // use their own listeners and stay pending until they fire.
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    private void deliver(final Location location, final LatLongTrackerListener listener) {
        XoneService.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                // A fix reaches every provider's listener and the one-shot one: the tracker's listener hears it once.
                boolean repeat = mDelivered != null && mDelivered.getTime() == location.getTime() && mDelivered.distanceTo(location) == 0;
                // A repeat still becomes the last location, so getLastLocation and the next
                // duplicate check both see it.
                mLastLocation = mDelivered = location;
                // The one-shot caller gets its fix even when it is a repeat; only the tracker's
                // own listener is spared the duplicate.
                if (listener != null) {
                    listener.locationUpdated(location);
                }
                if (mListener != null && !repeat) {
                    mListener.locationUpdated(location);
                }
            }
        });
    }
}
