/*
 * Gives each tracked metric a dotted label and a smallest MetricInterval. That interval is the
 * kind of floor Metric.incBy takes to keep values out of finer buckets.
 */
package com.pelvera.internal;

enum MetricType {
    /**
     * Foreground scan time and all web request, upload and download counts start at one-minute
     * buckets; background scan time, wake alarms and CPU use start at ten minutes.
     */
    FOREGROUND_SCANNING         ("scanTime.foreground", MetricInterval.MINUTE),
    BACKGROUND_SCANNING         ("scanTime.background", MetricInterval.TEN_MINUTE),
    WAKE_ALARM                  ("wakeAlarm",           MetricInterval.TEN_MINUTE),
    FOREGROUND_WEB_REQUESTS     ("webRequests.foreground",  MetricInterval.MINUTE),
    FOREGROUND_UPLOAD           ("upload.foreground",       MetricInterval.MINUTE),
    FOREGROUND_DOWNLOAD         ("download.foreground",     MetricInterval.MINUTE),
    BACKGROUND_WEB_REQUESTS     ("webRequests.background",  MetricInterval.MINUTE),
    BACKGROUND_UPLOAD           ("upload.background",       MetricInterval.MINUTE),
    BACKGROUND_DOWNLOAD         ("download.background",     MetricInterval.MINUTE),
    FOREGROUND_CPU              ("cpu.foreground",          MetricInterval.TEN_MINUTE),
    BACKGROUND_CPU              ("cpu.background",          MetricInterval.TEN_MINUTE);

    private String mName;
    private MetricInterval mSmallestInterval;

    private MetricType(String name, MetricInterval interval) {
        mName = name;
        mSmallestInterval = interval;
    }

    public String getLabel() {
        return mName;
    }

    public MetricInterval getSmallestInterval() {
        return mSmallestInterval;
    }
}
