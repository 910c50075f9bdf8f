/*
 * Sums a numeric metric into time buckets at several granularities, keyed by MetricInterval and
 * then by each bucket's start second. incBy adds the amount to the finest interval that already
 * holds a bucket for the current second, or to a caller-given floor. Each newly created bucket
 * triggers pack, which rolls the finest interval into the next coarser one while the total bucket
 * count is over the configured cap. merge adds another metric's buckets and serialize emits them
 * as JSON.
 */
package com.pelvera.internal;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Metric {
    /**
     * Per interval, maps a bucket start (seconds since 1970, a multiple of the interval length) to
     * the summed value.
     */
    private Map<MetricInterval, SparseArray<Double>> mIntervals = new HashMap<MetricInterval, SparseArray<Double>>();

    public Metric() {
    }

    public void incBy(Number amount) {
        incBy(amount, null);
    }

    public void incBy(Number amount, MetricInterval smallestInterval) {
        int seconds = (int)(System.currentTimeMillis() / 1000l);
        // Reusing an existing bucket keeps values in an interval that has already been packed
        // upward, instead of starting new SECOND buckets.
        MetricInterval interval = findInterval(seconds);
        // Ordinals rise with interval length, so a finer found interval is lifted to the floor:
        // found SECOND with floor MINUTE uses MINUTE.
        if ((smallestInterval != null) && (interval.ordinal() < smallestInterval.ordinal())) interval = smallestInterval;
        if (createOrAdd(interval, seconds, amount.doubleValue())) pack();
    }

    /**
     * Output is keyed by interval length in seconds, then by bucket start: a value of 3 at second
     * 125, packed into minutes, gives {"60":{"120":3.0}}.
     */
    public JSONObject serialize() throws JSONException {
        JSONObject intervalSerialization = new JSONObject();
        for (Map.Entry<MetricInterval, SparseArray<Double>> entry : mIntervals.entrySet()) {
            JSONObject bucketsSerialization = new JSONObject();
            for (int i = 0; i < entry.getValue().size(); ++i) {
                bucketsSerialization.put(String.valueOf(entry.getValue().keyAt(i)), entry.getValue().valueAt(i));
            }
            intervalSerialization.put(String.valueOf(entry.getKey().getSeconds()), bucketsSerialization);
        }
        return intervalSerialization;
    }

    /**
     * Adds each bucket into the same interval and start. No pack runs here, so the cap is next
     * applied when incBy creates a bucket.
     */
    public void merge(Metric metric) {
        if ((null == metric) || (null == metric.mIntervals)) return;
        for (Map.Entry<MetricInterval, SparseArray<Double>> entry : metric.mIntervals.entrySet()) {
            SparseArray<Double> buckets = entry.getValue();
            for (int i = 0; i < buckets.size(); ++i) {
                createOrAdd(entry.getKey(), buckets.keyAt(i), buckets.valueAt(i));
            }
        }
    }

    /**
     * Checks intervals from SECOND upward and returns the first that has a bucket covering this
     * second, or SECOND when none does.
     */
    private MetricInterval findInterval(int secondsSince1970) {
        for (MetricInterval interval : MetricInterval.values()) {
            int bucket = interval.getBucketOffset(secondsSince1970);
            if (mIntervals.containsKey(interval) && (mIntervals.get(interval).get(bucket) != null)) return interval;
        }
        return MetricInterval.SECOND;
    }

    /**
     * Returns true only when a new bucket was created, which is the caller's cue to pack.
     */
    private boolean createOrAdd(MetricInterval interval, int secondsSince1970, double value) {
        if (!mIntervals.containsKey(interval))  mIntervals.put(interval, new SparseArray<Double>());
        SparseArray<Double> intervalMap = mIntervals.get(interval);
        int bucket = interval.getBucketOffset(secondsSince1970);
        if (intervalMap.get(bucket) == null) {
            intervalMap.put(bucket, value);
            return true;
        } else {
            intervalMap.put(bucket, intervalMap.get(bucket) + value);
            return false;
        }
    }

    /**
     * Each pass moves every bucket of the finest non-empty interval into the next coarser one, for
     * example SECOND buckets 125 and 130 both add into MINUTE bucket 120. It stops when nothing is
     * left or when the finest interval is WEEK, which has no coarser one.
     */
    private void pack() {
        while (getTotalCount() > ConfigManager.getInstance().maxBucketsPerMetric) {
            MetricInterval smallestInterval = null;
            for (MetricInterval interval : MetricInterval.values()) {
                if (mIntervals.containsKey(interval)  &&  (mIntervals.get(interval).size() > 0)) {
                    smallestInterval = interval;
                    break;
                }
            }
            if (smallestInterval == null  ||  smallestInterval.ordinal()+1 >= MetricInterval.values().length) return;
            SparseArray<Double> smallBuckets = mIntervals.get(smallestInterval);
            MetricInterval nextLargestInterval = MetricInterval.values()[smallestInterval.ordinal()+1];
            for (int i = 0; i < smallBuckets.size(); ++i) {
                int bucket = smallBuckets.keyAt(i);
                // Passing a bucket start as the time works because each interval length divides
                // the next, so a finer bucket lies wholly inside one coarser bucket.
                createOrAdd(nextLargestInterval, bucket, smallBuckets.get(bucket));
            }
            mIntervals.remove(smallestInterval);
        }
    }

    private int getTotalCount() {
        int count = 0;
        for (SparseArray<Double> arr : mIntervals.values()) {
            count += arr.size();
        }
        return count;
    }
}
