/*
 * Tracks which BLE beacons are currently in range and reports entries and exits to a single
 * Listener. start() creates a platform-specific scan cycler whose callbacks feed scan results into
 * a beacon-to-status map and a beacon-to-telemetry map. A beacon is entered the first time it is
 * seen and exited when a completed scan cycle finds it unseen past the configured threshold, or
 * when cycling stops. Scanning runs only while tracking is started, Bluetooth is on and the remote
 * config does not turn device BLE off; the Bluetooth monitor and config manager drive those flags.
 * Battery level and plug state come from a battery broadcast receiver and are exposed, with the
 * beacons inside, through BeaconTrackingState.
 */
package com.pelvera.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.pelvera.internal.utilities.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BeaconTracker implements BluetoothStateMonitor.Listener, ConfigManager.ConfigListener, BeaconTrackingState {

    private static final String TAG = "BeaconTracker";

    public interface Listener {
        void enteredBeacon(Beacon beacon, BeaconTelemetry telemetry);
        void exitedBeacon(Beacon beacon, BeaconTelemetry telemetry);
    }

    private Context mContext;
    private Listener mListener;
    private BleScanCycler mBleScanCycler;

    private Map<Beacon, BeaconStatus> mBeaconToStatus;
    private Map<Beacon, BeaconTelemetry> mBeaconToTelemetry;

    private boolean mBluetoothEnabled;
    private boolean mDeviceEnabled;

    private BroadcastReceiver mPowerStatusReceiver;
    private int mDeviceBatteryLevel; // NOTE: Not included in all callbacks, will be set to last seen battery level if not included.
    private boolean mDevicePluggedIn;

    private boolean mEnabled;

    /**
     * Battery defaults to 100 and not plugged in until the first battery broadcast arrives.
     */
    public BeaconTracker(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        mDeviceBatteryLevel = 100;
        mDevicePluggedIn = false;
    }

    /**
     * Each call replaces both maps, so beacons held from an earlier run are dropped without exit
     * callbacks. Registering for the sticky ACTION_BATTERY_CHANGED broadcast delivers the current
     * battery state right away.
     */
    public synchronized void start(UUID proximityUUID) {
        mBeaconToStatus = new HashMap<>();
        mBeaconToTelemetry = new HashMap<>();

        // the power status receiver keeps track of the battery level and plugged-in state
        mPowerStatusReceiver = getPowerStatusReceiver();
        mContext.registerReceiver(mPowerStatusReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        mBleScanCycler = getScanCycler(proximityUUID);

        mBluetoothEnabled = BluetoothStateMonitor.getInstance().isBluetoothOn();

        mDeviceEnabled = getDeviceEnabled();
        if (!mDeviceEnabled) {
            Log.w(TAG, "Xone BLE disabled for device");
            new TrackedEvent("deviceBleDisable").record();
        }

        ConfigManager.getInstance().addListener(this);
        BluetoothStateMonitor.getInstance().addListener(this);

        // Set before startCycling, which does nothing while this flag is false.
        mEnabled = true;
        if (mBluetoothEnabled && mDeviceEnabled) {
            startCycling();
        }
    }

    /**
     * Acts only while started; stopCycling runs before the maps are cleared so every beacon still
     * inside gets an exitedBeacon callback.
     */
    public synchronized void stop() {
        if (mEnabled) {
            ConfigManager.getInstance().removeListener(this);
            BluetoothStateMonitor.getInstance().removeListener(this);
            stopCycling();
            stopBroadcastReceiver();

            mBleScanCycler = null;

            mBeaconToStatus = null;
            mEnabled = false;
        }
    }

    public synchronized void stopBroadcastReceiver() {
        if (mPowerStatusReceiver != null) {
            mContext.unregisterReceiver(mPowerStatusReceiver);
            mPowerStatusReceiver = null;
        }
    }

    @Override
    public void onChange(ConfigManager newConfig, ConfigManager oldConfig) {
        // Reacts only when the device-enabled value actually flips; if it turns on while Bluetooth
        // is off, cycling waits for bluetoothTurnedOn.
        boolean enabled = getDeviceEnabled();
        if (enabled != mDeviceEnabled) {
            DebugLog.w(TAG, "Xone Bluetooth device specific enabled has changed: " + enabled);

            mDeviceEnabled = enabled;

            String event;
            if (mDeviceEnabled) {
                event = "deviceBleEnable";
            } else {
                event = "deviceBleDisable";
            }

            new TrackedEvent(event).record();

            if (mDeviceEnabled && mBluetoothEnabled) {
                DebugLog.w(TAG, "Device re-enabled by config, starting cycling");
                startCycling();
            } else if (!mDeviceEnabled) {
                DebugLog.w(TAG, "Device disabled by config, stopping cycling");
                stopCycling();
            }
        }
    }

    @Override
    public void bluetoothTurnedOn() {
        mBluetoothEnabled = true;
        // Cycling resumes only if the config still allows device BLE.
        if (mDeviceEnabled) {
            DebugLog.w(TAG, "BT turned on, starting cycling");
            startCycling();
        }
    }

    @Override
    public void bluetoothTurnedOff() {
        DebugLog.w(TAG, "BT turned off, stopping cycling");
        mBluetoothEnabled = false;
        stopCycling();
    }

    // BeaconTrackingState
    @Override
    public int getPower() {
        return mDeviceBatteryLevel;
    }

    // BeaconTrackingState
    @Override
    public boolean getPluggedIn() {
        return mDevicePluggedIn;
    }

    // BeaconTrackingState
    @Override
    public Map<Beacon, BeaconStatus> getBeaconsInside() {
        return mBeaconToStatus;
    }

    private void startCycling() {
        if (!mEnabled) {
            return;
        }

        mBleScanCycler.startCycling();
    }

    private void stopCycling() {
        mBleScanCycler.stopCycling();

        // Keys are copied first because exitBeacon removes entries from the map being walked.
        List<Beacon> beaconsInside = new ArrayList<>(mBeaconToStatus.keySet());
        for (Beacon beacon : beaconsInside) {
            exitBeacon(beacon);
        }
    }

    private BroadcastReceiver getPowerStatusReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", 100);

                // Keep the most recently reported battery level when the intent does not report one.
                if (level != -1) {
                    // Level becomes a percentage with integer division, e.g. level 50 on a scale
                    // of 200 gives 25.
                    mDeviceBatteryLevel = level * 100 / scale;
                }

                // A missing extra yields -1, which also counts as plugged in here.
                int plugged = intent.getIntExtra("plugged", -1);

                // plugged = 0 when device is not plugged in. Any other result is plugged in.
                mDevicePluggedIn = (plugged != 0);
            }
        };
    }

    private BleScanCycler getScanCycler(UUID proximityUUID) {
        BleScanCycler.Callbacks callbacks = new BleScanCycler.Callbacks() {
            @Override
            public void scanResultReceived(Beacon beacon, BeaconTelemetry telemetry) {
                if (!mEnabled) {
                    return;
                }

                // A first sighting enters the beacon; later sightings refresh its last-seen time
                // and merge the new telemetry into the stored one, or store it if none is held.
                if (!mBeaconToStatus.containsKey(beacon)) {
                    enterBeacon(beacon, telemetry);
                } else {
                    BeaconStatus status = mBeaconToStatus.get(beacon);
                    status.setLastSeenTimeNanos(System.nanoTime());

                    BeaconTelemetry telemetryForBeacon = mBeaconToTelemetry.get(beacon);
                    if (telemetryForBeacon != null) {
                        telemetryForBeacon.update(telemetry);
                    } else {
                        mBeaconToTelemetry.put(beacon, telemetry);
                    }
                }
            }

            @Override
            public void scanCycleCompleted() {
                if (!mEnabled) {
                    return;
                }

                reportExitedBeacons();
            }

            @Override
            public void unrecoverableStateDetected() {
                DebugLog.e(TAG, "Bluetooth crashing excessively, disabling beacon tracking");

                new TrackedEvent("excessiveBluetoothCrashing").record();
                // stop() exits all beacons in range and detaches this tracker from config and
                // Bluetooth updates.
                BeaconTracker.this.stop();
            }
        };

        // Lollipop and later get one cycler implementation, older releases the KitKat one; both
        // receive this tracker as their BeaconTrackingState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopBleScanCycler(mContext, proximityUUID, this, callbacks);
        } else {
            return new KitKatBleScanCycler(mContext, proximityUUID, this, callbacks);
        }
    }

    /**
     * Only the exact value "off" disables device BLE; any other value leaves it enabled.
     */
    public boolean getDeviceEnabled() {
        String enabled = ConfigManager.getInstance().bluetoothEnabled;
        return !enabled.equals("off");
    }

    /**
     * Exits are collected first and applied after the walk, so the map is not changed while
     * iterating.
     */
    private void reportExitedBeacons() {
        List<Beacon> beaconsToExit = new ArrayList<>();

        for (Map.Entry<Beacon, BeaconStatus> pair : mBeaconToStatus.entrySet()) {
            BeaconStatus status = pair.getValue();
            // The threshold in seconds is turned into nanoseconds as a long, e.g. 30 s is
            // 30,000,000,000 ns; a beacon last seen longer ago than that is exited.
            if (System.nanoTime() - status.getLastSeenTimeNanos() > ConfigManager.getInstance().beaconExitThresholdSeconds * 1000000000L) {
                beaconsToExit.add(pair.getKey());
            }
        }

        for (Beacon beacon : beaconsToExit) {
            exitBeacon(beacon);
        }
    }

    /**
     * Telemetry is stored before the callback so the listener gets the held object that later
     * scans will update.
     */
    private void enterBeacon(Beacon beacon, BeaconTelemetry telemetry) {
        BeaconStatus status = new BeaconStatus(System.nanoTime());
        mBeaconToStatus.put(beacon, status);
        mBeaconToTelemetry.put(beacon, telemetry);

        if (mListener != null) {
            mListener.enteredBeacon(beacon, mBeaconToTelemetry.get(beacon));
        }
    }

    private void exitBeacon(Beacon beacon) {
        // The listener is called before removal so it still receives the last telemetry for the
        // beacon.
        if (mListener != null) {
            mListener.exitedBeacon(beacon, mBeaconToTelemetry.get(beacon));
        }

        mBeaconToTelemetry.remove(beacon);
        mBeaconToStatus.remove(beacon);

    }
}
