package com.pelvera.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.pelvera.internal.utilities.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Base class for an object that cycles through Bluetooth LE scans.
 */
abstract class BleScanCycler implements ActivityLifecycleManager.Listener, IntentHandler, BleScanConfigurationManager.Listener {

    /**
     * Callback interface for responses from BleScanCycler.
     */
    public interface Callbacks {

        /**
         * The cycler has finished a scan pass.
         */
        void scanCycleCompleted();

        /**
         * The cycler has detected an incoming beacon or its associated telemetry.
         */
        void scanResultReceived(Beacon beacon, BeaconTelemetry telemetry);

        /**
         * Bluetooth is in an undefined state.
         */
        void unrecoverableStateDetected();
    }

    /**
     * Scan cycle has four states: NONE, WAITING, SCANNING and RECOVERING.
     * <ul>
     * <li>NONE: The cycler object exists, but is not scanning
     * <li>WAITING:  The cycler should be creating a scan, but the run loop is paused
     * <li>SCANNING: The runloop is looking for beacon packets
     * <li>RECOVERING: The Bluetooth crash resolver is recovering the Bluetooth stack
     * </ul>
     */
    private static enum ScanCycleState {NONE, WAITING_FOR_NEXT_CYCLE, SCANNING, RECOVERING}

    private static final String TAG = "BleScanCycler";

    /**
     * Context for creating AlarmManager, etc.
     */
    protected Context mContext;

    /**
     * To send callbacks.
     */
    protected Callbacks mCallbacks;

    /**
     * Map of MAC address to parsed Beacons, to expedite telemetry processing.
     */
    private Map<String, Beacon> mMACAddressToBeacon;

    /**
     * Currently parsed telemetry packets, to combine with Beacons once they are found.
     */
    private Map<String, BeaconTelemetry> mMACAddressToOrphanTelemetry;

    private BlePacketParser mBlePacketParser;

    private ScanCycleState mState;

    private boolean mCyclingEnabled;

    protected BeaconTrackingState mBeaconTrackingState;

    private boolean mCrashResolvingEnabled;

    private BluetoothCrashResolver mBluetoothCrashResolver;

    private boolean mRecoveryNeeded;

    private PendingIntent mWakeUpOperation;

    private Long mScanStart;

    private long mScanEndTimeNanos;

    private BleScanConfiguration mScanConfiguration;

    private ScheduledFuture<?> mTimerCallbackFuture;

    /**
     * Constructor.
     *
     * @param context           Context for creating AlarmManager, etc.
     * @param enterpriseId      Proximity UUID of the beacons to parse
     * @param beaconTrackingState Beacon tracking state
     * @param callbacks         To be informed of actions taken by the scan cycler.
     */
    public BleScanCycler(Context context, UUID enterpriseId, BeaconTrackingState beaconTrackingState, Callbacks callbacks) {
        mContext = context;

        mBlePacketParser = new BlePacketParser(enterpriseId);

        mBeaconTrackingState = beaconTrackingState;
        mCallbacks = callbacks;

        mMACAddressToBeacon = new HashMap<>();
        mMACAddressToOrphanTelemetry = new HashMap<>();

        mState = ScanCycleState.NONE;
    }

    /**
     * Start looking for packets.
     */
    public void startCycling() {
        // Repeated calls only log, so listeners and the intent handler are registered once per
        // start/stop pair.
        if (mCyclingEnabled)
            DebugLog.i(TAG, "Called startCycling on an already cycling BleScanCycler");
        else {
            mCyclingEnabled = true;

            // create Bluetooth crash resolver if needed
            if (mCrashResolvingEnabled && (mBluetoothCrashResolver == null)) {
                mBluetoothCrashResolver = new BluetoothCrashResolver(mContext);
                mBluetoothCrashResolver.start(new BluetoothCrashResolver.Callbacks() {
                    @Override
                    public void recoveryNeeded() {
                        DebugLog.w(TAG, "CrashResolver has reported an imminent or detected crash");
                        // Scheduling an immediate check lets the state machine enter or leave
                        // RECOVERING without waiting for the current timer.
                        mRecoveryNeeded = true;
                        scheduleStateCheck(0);
                    }

                    @Override
                    public void recoveryComplete() {
                        DebugLog.w(TAG, "CrashResolver has finished recovering");
                        mRecoveryNeeded = false;
                        scheduleStateCheck(0);
                    }

                    @Override
                    public void unrecoverableStateDetected() {
                        mCallbacks.unrecoverableStateDetected();
                    }
                });
            }

            // Registering before reading the current configuration means a change made between the
            // two calls is not lost.
            BleScanConfigurationManager.getInstance().addListener(this);
            mScanConfiguration = BleScanConfigurationManager.getInstance().getScanConfiguration();

            ActivityLifecycleManager.getInstance().addListener(this);
            // Needed so the wake-up alarm intents, which are delivered to XoneService, reach
            // handleIntent.
            XoneService.getInstance().registerIntentHandler(this);

            scheduleStateCheck(0);
        }
    }

    /**
     * Stop looking for packets.
     */
    public void stopCycling() {
        if (!mCyclingEnabled)
            DebugLog.i(TAG, "Called stopCycling on an already stopped BleScanCycler");
        else {
            // Clearing the flag first makes processScanResult drop packets at once. The check runs
            // here, as the handler is gone and in teardown so is the timer: in SCANNING it stops
            // the scan and returns to NONE. The wake-up alarm is cancelled.
            mCyclingEnabled = false;

            BleScanConfigurationManager.getInstance().removeListener(this);

            ActivityLifecycleManager.getInstance().removeListener(this);
            XoneService.getInstance().unregisterIntentHandler(this);

            timerCallback();
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(getWakeUpOperation());
        }
    }

    /**
     * The specified device was found in the current BLE scan.
     * This will be called multiple times for a given device.
     *
     * @param device     The device found in the scan.
     * @param scanResult The scan result from the device.
     */
    protected void processScanResult(BluetoothDevice device, byte scanResult[]) {
        if (mCyclingEnabled) {
            // parse it
            Pair<Beacon, BeaconTelemetry> parseResult = mBlePacketParser.parseBlePacket(scanResult);

            if ((parseResult == null) || ((parseResult.first == null) && (parseResult.second == null)))
                return; // didn't find our beacon

            Beacon beacon = parseResult.first;
            BeaconTelemetry telemetry = parseResult.second;
            // Beacon and telemetry packets from one device are paired only by this MAC address.
            String macAddress = device.getAddress();

            if (beacon != null) {
                // A later beacon from the same address replaces the stored one, so telemetry is
                // paired with the most recent beacon.
                mMACAddressToBeacon.put(macAddress, beacon);

                // combine with existing orphan telemetry, if any
                if (mMACAddressToOrphanTelemetry.containsKey(macAddress)) {
                    BeaconTelemetry existing = mMACAddressToOrphanTelemetry.get(macAddress);
                    mMACAddressToOrphanTelemetry.remove(macAddress);
                    telemetry = existing.update(telemetry);
                }

                // notify about this new beacon
                mCallbacks.scanResultReceived(beacon, telemetry);
            } else {
                // no beacon in this packet; see if we previously found it
                if (mMACAddressToBeacon.containsKey(macAddress))
                    // yes, combine with it and notify
                    mCallbacks.scanResultReceived(mMACAddressToBeacon.get(macAddress), telemetry);
                else if (mMACAddressToOrphanTelemetry.containsKey(macAddress))
                    // orphan already exists; update it
                    mMACAddressToOrphanTelemetry.get(macAddress).update(telemetry);
                else
                    // new orphan
                    mMACAddressToOrphanTelemetry.put(macAddress, telemetry);
            }
        }
    }

    // method that children can call to enable Bluetooth crash resolving.  Default is not enabled.
    protected void enableCrashResolving() {
        // Takes effect only if called before startCycling, which is where the resolver is created.
        mCrashResolvingEnabled = true;
    }

    // method that children can call to inform crash resolver when a device is found in a scan
    protected void notifyCrashResolverOfDevice(BluetoothDevice device) {
        if (mCrashResolvingEnabled) {
            if (mBluetoothCrashResolver == null)
                DebugLog.e(TAG, "Crash reporting enabled but resolver is null");
            else
                mBluetoothCrashResolver.notifyScannedDevice(device);
        }
    }

    /**
     * Return whether to subdivide the scan cycle or run it continuously.
     * If subdivided, will stop and start the Bluetooth Adapter periodically
     * to flush the Bluetooth stack.
     * Default is true.  Can be overridden.
     */
    protected boolean shouldSubdivideScanCycle() {
        return true;
    }

    /**
     * Override in derived class to specify the length of each scan.
     */
    protected abstract int getScanDurationMilliseconds();

    /**
     * Override in derived class to specify the time between each scan.
     */
    protected abstract int getBetweenScanDurationMilliseconds();

    /**
     * Override in derived class to start scanning.
     */
    protected abstract void startScanning();

    /**
     * Override in derived class to stop scanning.
     */
    protected abstract void stopScanning();

    /**
     * The main worker function.
     */
    private void timerCallback() {
        // Runs from the service-thread timer in the foreground, or from the wake-up alarm intent
        // in the background.
        switch (mState) {
            case NONE:
                if (mCyclingEnabled) {
                    mState = ScanCycleState.WAITING_FOR_NEXT_CYCLE;
                    // The fall-through below starts the scan right away and schedules a new check.
                    // That check replaces this one, because scheduleStateCheck cancels the
                    // previous timer and reuses the same alarm PendingIntent.
                    scheduleStateCheck(0);
                    DebugLog.i(TAG, "Cycling Enabled");
                }
                // fall through to ScanCycleState.WAITING

            case WAITING_FOR_NEXT_CYCLE:

                // check for recovery needed from a crash or stalled state
                if (mRecoveryNeeded) {
                    DebugLog.i(TAG, "Recovery starting");
                    // mRecoveryNeeded is set only by the resolver's callback, so the resolver is
                    // non-null here. No check is scheduled while recovering; recoveryComplete
                    // schedules one.
                    mBluetoothCrashResolver.startRecovery();
                    mState = ScanCycleState.RECOVERING;
                } else if (mCyclingEnabled) {
                    startScanningInternal();
                    notifyServiceOfStart();
                    mState = ScanCycleState.SCANNING;
                    // Must be set before the next line, which derives its wait from this end time.
                    mScanEndTimeNanos = getScanEndTimeNanosInternal();
                    scheduleStateCheck(getScanWaitingTimeMillseconds());
                    DebugLog.d(TAG, "Starting cycle");
                } else {
                    mState = ScanCycleState.NONE;
                    DebugLog.i(TAG, "Cycling disabled");
                }
                break;

            case SCANNING:
                if (mRecoveryNeeded) {
                    // The scan is stopped and the cycle reported before the adapter is handed to
                    // the resolver.
                    stopScanningInternal();
                    notifyServiceOfStop();
                    finishScanCycle();
                    DebugLog.i(TAG, "Recovery starting");
                    mBluetoothCrashResolver.startRecovery();
                    mState = ScanCycleState.RECOVERING;
                } else if (!mCyclingEnabled) {
                    stopScanningInternal();
                    notifyServiceOfStop();
                    finishScanCycle();
                    mState = ScanCycleState.NONE;
                    DebugLog.i(TAG, "Cycling disabled");
                } else if (System.nanoTime() < mScanEndTimeNanos) {
                    // subdivide the scan window by restarting the scan
                    if (shouldSubdivideScanCycle()) {
                        // Restarting keeps mScanEndTimeNanos, so the cycle still ends at the same
                        // time. The service gets no stop notice here, so it sees one continuous
                        // scan.
                        stopScanningInternal();
                        finishScanCycle();
                        startScanningInternal();
                    }
                    scheduleStateCheck(getScanWaitingTimeMillseconds());
                    DebugLog.d(TAG, "Scan end time not reached, will continue scanning");
                } else { // scan time over
                    stopScanningInternal();
                    notifyServiceOfStop();
                    finishScanCycle();
                    mState = ScanCycleState.WAITING_FOR_NEXT_CYCLE;
                    scheduleStateCheck(getInternalScanStartWaitingTimeMillseconds());
                    DebugLog.d(TAG, "Ending cycle");
                }
                break;

            case RECOVERING:
                // on exit of recovery mode, go back to waiting for a new scan cycle
                if (!mRecoveryNeeded) {
                    // This state is left only after recoveryComplete clears the flag and schedules
                    // the check that reaches here.
                    mState = ScanCycleState.WAITING_FOR_NEXT_CYCLE;
                    scheduleStateCheck(0);
                    DebugLog.i(TAG, "Recovery complete");
                }
                break;
        }
    }

    /**
     * Wrapper for starting scanning, to record telemetry state
     */
    private void startScanningInternal() {
        // record state for telemetry
        recordStartScanning();
        startScanning();
    }

    /**
     * Wrapper for stopping scanning, to record telemetry state
     */
    private void stopScanningInternal() {
        // record state for telemetry
        recordStopScanning(isBackground());
        stopScanning();
    }

    /**
     * Return whether the app is in the background.
     */
    private boolean isBackground() {
        XoneService service = XoneService.getInstance();
        // With no service instance, the app counts as background.
        return (service == null) ? true : service.isBackground();
    }

    private void recordStartScanning() {
        // A non-null start marks a scan in progress; recordStopScanning clears it.
        mScanStart = System.nanoTime();
    }

    private void recordStopScanning(boolean inBackground) {
        long scanStop = System.nanoTime();
        // will be null if no scanning was in progress
        if (mScanStart != null) {
            // Elapsed nanoseconds become milliseconds, e.g. 3,500,000,000 ns adds 3500 to the
            // metric.
            Telemetry.incBy(inBackground ? MetricType.BACKGROUND_SCANNING : MetricType.FOREGROUND_SCANNING, (scanStop - mScanStart) / 1000000);
            mScanStart = null;
        }
    }

    /**
     * Get the length of time until the next scan after a scan window completes.
     */
    private int getInternalScanStartWaitingTimeMillseconds() {
        // The scan configuration, when set, overrides the subclass value.
        return (mScanConfiguration != null) ? mScanConfiguration.getMillisUntilNextScan() : getBetweenScanDurationMilliseconds();
    }

    /**
     * Get the end time for this scan cycle
     *
     * @return The end time (in nanoseconds)
     */
    private long getScanEndTimeNanosInternal() {
        long startTimeNanos = System.nanoTime();
        // The long literal makes the product long: 10,000 ms times 1,000,000 is 10^10, which would
        // overflow an int.
        long scanLengthNanos = ((mScanConfiguration != null) ? mScanConfiguration.getScanDurationMillis() : getScanDurationMilliseconds()) * 1000000l;
        return startTimeNanos + scanLengthNanos;
    }

    /**
     * Get the length of time to wait until the next scan, or until the current scan
     * is finished.
     *
     * @return The number of milliseconds to wait
     */
    private int getScanWaitingTimeMillseconds() {
        // The remaining time is clamped at zero once the end has passed. With subdivision the wait
        // is capped at 2000 ms, e.g. 5500 ms left gives a 2000 ms wait, so the scan restarts about
        // every two seconds.
        int milliseconds = (int) (Math.max(mScanEndTimeNanos - System.nanoTime(), 0) / 1000000);
        return shouldSubdivideScanCycle() ? Math.min(2000, milliseconds) : milliseconds;
    }

    // method to wake up and run the state machine
    private void scheduleStateCheck(int milliseconds) {
        // first, cancel any scheduled timer
        if (mTimerCallbackFuture != null)
            mTimerCallbackFuture.cancel(false);

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // cancel(false) above does not interrupt a callback that is already running. In the
        // background only the RTC_WAKEUP alarm runs the next check, since no timer is left. In the
        // foreground the same PendingIntent is set to Long.MAX_VALUE, which replaces any pending
        // alarm so it does not fire, and the service-thread timer is used instead.
        if (XoneService.getInstance().isBackground())
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + milliseconds, getWakeUpOperation());
        else {
            // in the foreground case, divide behavior across alarm and timer
            am.set(AlarmManager.RTC_WAKEUP, Long.MAX_VALUE, getWakeUpOperation());
            mTimerCallbackFuture = XoneService.runOnServiceThread(new Runnable() {
                @Override
                public void run() {
                    timerCallback();
                }
            }, milliseconds, TimeUnit.MILLISECONDS);
        }
    }

    private PendingIntent getWakeUpOperation() {
        if (mWakeUpOperation == null) {
            Intent intent = new Intent();
            intent.setClassName(mContext, XoneService.class.getName());
            intent.putExtra(Intents.WAKEUP_IDENTIFIER, true);
            // One PendingIntent with a fixed request code is cached, so each AlarmManager.set
            // replaces the previous alarm rather than adding another.
            mWakeUpOperation = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return mWakeUpOperation;
    }

    private void finishScanCycle() {
        mCallbacks.scanCycleCompleted();
    }

    /**
     * Inform XoneService that scanning is starting.
     */
    private void notifyServiceOfStart() {
        XoneService.getInstance().bluetoothScanStarting();
    }

    /**
     * Inform XoneService that scanning is stopping.
     */
    private void notifyServiceOfStop() {
        XoneService.getInstance().bluetoothScanStopping();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Intents without the wake-up extra are ignored; each wake-up is counted before the state
        // machine runs.
        if (intent.getBooleanExtra(Intents.WAKEUP_IDENTIFIER, false)) {
            Telemetry.inc(MetricType.WAKE_ALARM);
            timerCallback();
        }
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void didEnterForeground() {
        // Splits the running scan's time between the background and foreground metrics at the
        // moment of the switch.
        if (mScanStart != null) {
            // was scanning in background; stop that and start foreground
            recordStopScanning(true);
            recordStartScanning();
        }

        // Rescheduling moves the pending check from the alarm to the service-thread timer. When a
        // configuration exists, the current schedule is kept.
        if (mScanConfiguration == null) {
            DebugLog.w(TAG, "Entered foreground, reset cycling");
            // if there is no scan configuration and we just entered the
            // foreground, restart the state machine right away
            scheduleStateCheck(0);
        }
    }

    @Override
    public void didEnterBackground() {
        // Splits the running scan's time between the foreground and background metrics at the
        // moment of the switch.
        if (mScanStart != null) {
            // was scanning in foreground; stop that and start background
            recordStopScanning(false);
            recordStartScanning();
        }

        // Rescheduling moves the pending check onto the wake-up alarm, because the service-thread
        // timer is cancelled in the background.
        if (mScanConfiguration == null) {
            DebugLog.w(TAG, "Entered background, reset cycling");
            scheduleStateCheck(0);
        }
    }

    @Override
    public void configurationChanged(BleScanConfiguration configuration) {
        mScanConfiguration = configuration;
        // A null configuration is stored as is, and later computations fall back to the subclass
        // durations.
        if (configuration != null) {
            // we received a new BLE scan configuration; if we're waiting for the next
            // scan cycle, reschedule the state check so that we take this
            // configuration into account
            if (mState == ScanCycleState.WAITING_FOR_NEXT_CYCLE)
                scheduleStateCheck(getInternalScanStartWaitingTimeMillseconds()  /* reschedule with new interval */);
        }
    }

    private static final class Intents {
        public static final String WAKEUP_IDENTIFIER = "com.pelvera.internal.wakeup";
    }
}
