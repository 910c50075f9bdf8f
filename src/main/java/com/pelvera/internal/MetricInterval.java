/*
 * Bucket lengths in seconds, declared from finest to coarsest; Metric relies on this ordinal order
 * for floors and packing.
 */
package com.pelvera.internal;

enum MetricInterval {
    SECOND(1),
    MINUTE(60),
    TEN_MINUTE(60*10),
    HOUR(60*60),
    FOUR_HOUR(HOUR.getSeconds() * 4),
    DAY(HOUR.getSeconds() * 24),
    WEEK(DAY.getSeconds() * 7);

    private final int mSeconds;

    private MetricInterval(int seconds) {
        this.mSeconds = seconds;
    }

    public int getSeconds() {
        return mSeconds;
    }

    /**
     * Rounds down to a multiple of the length: 3725 in HOUR gives 3600.
     */
    public int getBucketOffset(int secondsSince1970) {
        return secondsSince1970 - (secondsSince1970 % mSeconds);
    }
}
