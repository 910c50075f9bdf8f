/*
 * Collects metric counts per MetricType in one shared storage that only a single-thread executor
 * touches. inc and incBy queue increments, merge queues folding another storage back in, and
 * copyAndClear queues a swap of the whole map and waits for it. Tasks therefore run in call order,
 * so every increment queued before a copyAndClear lands in the returned copy and later ones land
 * in the fresh map.
 */
package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Accumulates metrics
 */
class Telemetry {

    private static final String TAG = "Telemetry";

    private ExecutorService executor;
    private MetricStorageImpl mMetricStorage;

    /**
     * Holder class creates the instance, with its executor, on the first use of any static method.
     */
    private static class SingletonHolder {
        private static final Telemetry INSTANCE = new Telemetry();
    }

    private Telemetry() {
        executor = Executors.newSingleThreadExecutor();
        mMetricStorage = new MetricStorageImpl();
    }

    public static void inc(final MetricType metricType) {
        incBy(metricType, 1);
    }

    public static void incBy(final MetricType metricType, final Number amount) {
        // Checked on the calling thread so the caller gets the exception, instead of it being
        // thrown inside the executor task.
        if (amount == null) {
            throw new NullPointerException("amount cannot be null");
        }
        SingletonHolder.INSTANCE.executor.execute(new Runnable() {
            @Override
            public void run() {
                SingletonHolder.INSTANCE.mMetricStorage.get(metricType)
                        .incBy(amount, metricType.getSmallestInterval());
            }
        });
    }

    public static MetricStorage copyAndClear() {
        final MetricStorageImpl copy = new MetricStorageImpl();
        Future<?> future = SingletonHolder.INSTANCE.executor.submit(new Runnable() {
            @Override
            public void run() {
                // The copy takes over the live map object itself and the singleton starts on a new
                // empty one, so no entries are copied one by one.
                copy.mMetrics = SingletonHolder.INSTANCE.mMetricStorage.mMetrics;
                SingletonHolder.INSTANCE.mMetricStorage.mMetrics = new HashMap<MetricType, Metric>();
            }
        });
        try {
            // Blocks the caller until the swap has run; an interrupt or a task failure is rethrown
            // as an unchecked RuntimeException.
            future.get();
            return copy;
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    public static void merge(final MetricStorage metrics) {
        // Only storages created by this class can be merged; any other implementation is logged
        // and dropped.
        if (!(metrics instanceof MetricStorageImpl)) {
            DebugLog.w(TAG, "Got an unexpected MetricStorage implementation");
        } else {
            final MetricStorageImpl metricsImpl = (MetricStorageImpl) metrics;
            SingletonHolder.INSTANCE.executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (MetricType type : metricsImpl.mMetrics.keySet()) {
                        SingletonHolder.INSTANCE.mMetricStorage.get(type)
                                .merge(metricsImpl.mMetrics.get(type));
                    }
                }
            });
        }
    }

    private static class MetricStorageImpl
            implements MetricStorage {
        private Map<MetricType, Metric> mMetrics;

        public MetricStorageImpl() {
            mMetrics = new HashMap<MetricType, Metric>();
        }

        /**
         * Creates and stores an empty Metric the first time a type is asked for, so callers never
         * get null.
         */
        private Metric get(final MetricType metricType) {
            if (!mMetrics.containsKey(metricType)) {
                mMetrics.put(metricType, new Metric());
            }
            return mMetrics.get(metricType);
        }

        @Override
        public JSONObject serialize()
                throws JSONException {
            JSONObject result = new JSONObject();
            for (MetricType type : mMetrics.keySet()) {
                result.put(type.getLabel(), mMetrics.get(type).serialize());
            }
            return result;
        }
    }

}
