/*
 * Holds the one current BLE scan timing configuration for the process and pushes every change to
 * registered listeners. Callers set a configuration, or null to clear it, and each listener is
 * called with the new value; events are recorded only when a configuration appears or is cleared.
 */
package com.pelvera.internal;

import java.util.HashSet;
import java.util.Set;

// Manager for changes to BleScanConfigurations. This is the single source of truth for BleScanConfiguration.
class BleScanConfigurationManager {

    public interface Listener {
        void configurationChanged(BleScanConfiguration scanConfiguration);
    }

    private BleScanConfiguration mScanConfiguration;
    private Set<Listener> mListeners;

    private BleScanConfigurationManager() {
        mListeners = new HashSet<>();
    }

    public BleScanConfiguration getScanConfiguration() {
        return mScanConfiguration;
    }

    /**
     * Swapping one non-null configuration for another records no event, but listeners are notified
     * on every call, even when the value is unchanged.
     */
    public void setScanConfiguration(BleScanConfiguration scanConfiguration) {
        if (mScanConfiguration == null && scanConfiguration != null) {
            new TrackedEvent("setScanSettings")
                    .addParam("settings", scanConfiguration)
                    .record();
        }

        if (mScanConfiguration != null && scanConfiguration == null) {
            new TrackedEvent("clearScanSettings")
                    .record();
        }

        mScanConfiguration = scanConfiguration;
        for (Listener listener : mListeners) {
            listener.configurationChanged(mScanConfiguration);
        }
    }

    /**
     * Listeners are kept in a set, so adding the same one twice still yields one callback per
     * change.
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final BleScanConfigurationManager INSTANCE = new BleScanConfigurationManager();
    }

    public static BleScanConfigurationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
