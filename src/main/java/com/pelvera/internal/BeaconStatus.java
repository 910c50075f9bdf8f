/*
 * Keeps a beacon's first-seen time, fixed at construction, and a last-seen time that callers move
 * forward.
 */
package com.pelvera.internal;

/**
 * When a beacon was first and last seen, on the System.nanoTime clock.
 */
class BeaconStatus {

    private final long mFirstSeenTimeNanos;
    private long mLastSeenTimeNanos;

    BeaconStatus(long firstSeenTimeNanos) {
        mFirstSeenTimeNanos = firstSeenTimeNanos;
        mLastSeenTimeNanos = firstSeenTimeNanos;
    }

    void setLastSeenTimeNanos(long lastSeenTimeNanos) {
        mLastSeenTimeNanos = lastSeenTimeNanos;
    }

    long getLastSeenTimeNanos() {
        return mLastSeenTimeNanos;
    }

    /**
     * Measured from the first sighting to now, not to the last sighting; integer division
     * truncates, so 2.9 s gives 2.
     */
    int getSecondsInside() {
        return (int) ((System.nanoTime() - mFirstSeenTimeNanos) / 1000000000L);
    }
}
