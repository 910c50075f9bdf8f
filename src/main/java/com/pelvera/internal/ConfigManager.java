/*
 * Keeps the current settings in one static instance. setValues serialises that instance to JSON,
 * lays the new key/value pairs over it and deserialises the result into a fresh instance that
 * replaces it. The listeners are static and shared, and are told after the swap with the new and
 * old instances, outside the lock. If conversion fails, setValues throws ConfigException and the
 * current instance stays in place.
 */
package com.pelvera.internal;

import com.pelvera.internal.utilities.Json;
import com.pelvera.internal.utilities.SerializationException;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's settings. Each change makes a new instance from the old one plus the new values,
 * swaps it in and tells the listeners (new, old). Keys are the field names.
 */
class ConfigManager {

    interface ConfigListener {
        void onChange(ConfigManager newConfig, ConfigManager oldConfig);
    }

    static class ConfigException extends Exception {
        ConfigException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Volatile, so a thread calling getInstance sees a swapped-in instance without locking.
     */
    private static volatile ConfigManager sInstance = new ConfigManager();
    /**
     * Static, so addListener on any instance, old or new, registers with the same list.
     */
    private static final CopyOnWriteArrayList<ConfigListener> sListeners = new CopyOnWriteArrayList<>();

    String beaconServiceBaseUrl = "http://localhost:8766";
    String beaconServiceBasePath = "/";
    String configVersion = null;
    Integer defaultReadTimeout = 30000;
    Integer defaultConnectTimeout = 15000;
    int maximumWebRequestThreads = 4;
    long webRequestThreadKeepAliveSeconds = 30;
    int turboReadTimeout = 60000;
    int maxHtmlMemoryCacheItems = 10;
    int maxHtmlDiskCacheItems = 50;
    int htmlContentMaxAge = 3600;
    String contentOptionsHeaderPrefix = "X-Xone-";
    int maxBucketsPerMetric = 100;
    String bluetoothEnabled = XoneService.DEVICE_ENABLED_DEFAULT;
    int beaconExitThresholdSeconds = 30;
    int maxCachedContexts = 20;
    String defaultProximityUuid = "8492e75f-4fd6-469d-b132-043fe94921d8";
    float minLocationUpdateDisplacement = 50;
    long exitVenueDebounceDelayMilliseconds = 30000;
    int maxListingPreload = 3;
    long permissionCheckIntervalSeconds = 86400;
    int softDisableCheckWaitTimeMaxSeconds = 86400;
    long enterExitDelayMilliseconds = 2000;
    int venueMaxAgeSeconds = 86400;

    static ConfigManager getInstance() {
        return sInstance;
    }

    void addListener(ConfigListener listener) {
        sListeners.addIfAbsent(listener);
    }

    void removeListener(ConfigListener listener) {
        sListeners.remove(listener);
    }

    /**
     * The base JSON comes from this instance, so calling it on an outdated instance builds on
     * stale values. For example, if values holds {"maxCachedContexts": 40}, the new instance has
     * 40 and takes every other field from this instance.
     */
    void setValues(Map<String, Object> values) throws ConfigException {
        ConfigManager newConfig;
        // The class lock keeps two swaps from running at the same moment.
        synchronized (ConfigManager.class) {
            try {
                JSONObject json = (JSONObject) Json.serialize(this);
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
                newConfig = Json.deserialize(ConfigManager.class, json);
            } catch (SerializationException | JSONException e) {
                throw new ConfigException(e);
            }
            sInstance = newConfig;
        }
        // Iterates over a snapshot of the list, so a listener added during the loop is not called
        // for this change.
        for (ConfigListener listener : sListeners) {
            listener.onChange(newConfig, this);
        }
    }
}
