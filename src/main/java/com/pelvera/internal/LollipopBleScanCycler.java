/*
 * Runs the BLE scans for the base cycler using the platform LE scanner from the Lollipop API level
 * on. It builds two manufacturer-data filters. The first matches packets whose data starts with 02
 * 15, narrowed to the proximity UUID when one is given. The second matches manufacturer ID 0x00f9.
 * Each result that carries a scan record is handed to the service thread, which tells the crash
 * resolver about the device and then parses the bytes. The base class drives startScanning and
 * stopScanning and asks for scan and pause lengths, which depend on charging, foreground state and
 * how long tracked beacons have been inside.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.pelvera.internal.utilities.DebugLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopBleScanCycler extends BleScanCycler {
    private static final String TAG = "LollipopBleScanCycler";
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mScanner;
    private static final int IBEACON_MANUFACTURER_ID = 0x4c;
    /**
     * The first filter requires manufacturer ID 0x4c and this two-byte prefix, and the all-ones
     * mask checks both bytes exactly.
     */
    private static final byte[] IBEACON_MANUFACTURER_DATA_PREFIX = new byte[] {0x02, 0x15};
    private static final byte[] IBEACON_MANUFACTURER_DATA_PREFIX_MASK = new byte[] {(byte)0xff, (byte)0xff};

    private static final int SBEACON_MANUFACTURER_ID = 0x00f9;
    private static final byte[] ZERO_BYTE_ARRAY = new byte[]{0};

    /**
     * Becomes true only after startScan returned without throwing, so it blocks a double start and
     * skips stopScan when nothing was started.
     */
    private boolean mScanning = false;
    private ScanCallback mScanCallback;
    /**
     * Built once in the constructor and reused for every startScan.
     */
    private List<ScanFilter> mScanFilters;

    public LollipopBleScanCycler(Context context, UUID proximityUUID,
                BeaconTrackingState beaconTrackingState, Callbacks callbacks) {
        super(context, proximityUUID, beaconTrackingState, callbacks);
        // mScanFilters is still null at this point, so createScanFilters builds the list here.
        mScanFilters = createScanFilters(proximityUUID);
        enableCrashResolving();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                // Results without a scan record have no bytes to parse and are dropped.
                if (result.getScanRecord() != null) {
                    // Work moves off the scan callback onto the service thread, and the crash
                    // resolver sees each device before its bytes are parsed.
                    XoneService.runOnServiceThread(new Runnable() {
                        public void run() {
                            notifyCrashResolverOfDevice(result.getDevice());
                            processScanResult(result.getDevice(), result.getScanRecord().getBytes());
                        }
                    });
                }
            }
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // The settings never set a report delay, so results should arrive one at a time
                // through onScanResult.
                DebugLog.e(TAG, "onBatchScanResults called unexpectedly");
            }
            @Override
            public void onScanFailed(int errorCode) {
                // A failure is only logged; mScanning stays true, so the next stopScanning still
                // calls stopScan.
                DebugLog.e(TAG, "Scan Failed: " + errorCode);
            }
        };
    }

    @Override
    protected void startScanning() {
        if (mScanning) {
            DebugLog.e(TAG, "StartScanning called on an already scanning cycler");
            return;
        }
        ScanSettings settings = getScanSettings();
        BluetoothLeScanner scanner = getScanner();
        // IF BLE is not available, just don't start, we'll check again later
        if (scanner != null) {
            // Starting the scan may still throw a NullPointerException; the next cycle tries again
            try {
                getScanner().startScan(mScanFilters, settings, mScanCallback);
                // Set only after a successful start, so a failed start leaves the next cycle free
                // to try again.
                mScanning = true;
            } catch (NullPointerException e) {
                DebugLog.e(TAG, "Null pointer exception in startScan(): " + e.toString());
            }
        }
    }

    @Override
    protected void stopScanning() {
        if (!mScanning) {
            return;
        }
        BluetoothLeScanner scanner = getScanner();
        // If BLE is not available, there is no scan to stop
        if (scanner != null) {
            try {
                scanner.stopScan(mScanCallback);
            } catch (NullPointerException e) {
                DebugLog.e(TAG, "Null pointer exception in stopScan(): " + e.toString());
            }
        }
        // Cleared even when no scanner exists or stopScan threw, so the next startScanning is not
        // blocked.
        mScanning = false;
    }

    @Override
    protected int getScanDurationMilliseconds() {
        // Charging or foreground always gets 60000 ms. In background, a longest beacon stay of 90
        // s gives 2000 ms, 30 s gives 4000 ms, and no beacon inside (0) keeps 60000 ms.
        int milliseconds = 60000;

        boolean pluggedIn = mBeaconTrackingState.getPluggedIn();

        // if plugged in or in foreground, use the long scan
        if (pluggedIn || !XoneService.getInstance().isBackground()) {
            milliseconds = 60000;
        } else {
            // in background, shorten the scan while beacons are inside
            int activeDuration = getMaxBeaconInsideSeconds();
            if (activeDuration > 60) {
                milliseconds = 2000;
            } else if (activeDuration > 0) {
                milliseconds = 4000;
            }
        }
        return milliseconds;
    }

    @Override
    protected int getBetweenScanDurationMilliseconds() {
        boolean pluggedIn = mBeaconTrackingState.getPluggedIn();

        // Only background with at least one beacon inside pauses 10000 ms between scans; every
        // other case pauses 2000 ms.
        int betweenScans = 2000;
        // if plugged in or in foreground, use the short pause
        if (pluggedIn || !XoneService.getInstance().isBackground()) {
            betweenScans = 2000;
        } else {
            betweenScans = (mBeaconTrackingState.getBeaconsInside().size() == 0)? 2000 : 10000;
        }
        return betweenScans;
    }

    /**
     * Returns null when there is no Bluetooth manager or adapter, or when the adapter is not
     * STATE_ON. The adapter and scanner are cached once found, and a null scanner is fetched again
     * on the next call.
     */
    private BluetoothLeScanner getScanner() {
        BluetoothLeScanner scanner = null;
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                DebugLog.e(TAG, "bluetoothManager is null");
                return scanner;
            }

            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                DebugLog.e(TAG, "BluetoothAdapter is null");
                return scanner;
            }
        }

        if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            DebugLog.i(TAG, "Bluetooth is disabled");
            return scanner;
        }

        if (mScanner == null) {
            mScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }

        scanner = mScanner;
        return scanner;
    }

    /**
     * Builds the two filters on the first call and returns the cached list after that.
     */
    private List<ScanFilter> createScanFilters(UUID proximityUUID) {
        if (mScanFilters == null) {
            // One filter for iBeacon packets (optionally matching the proximity UUID)
            // and one for sBeacon packets, filtered on manufacturer data.
            ScanFilter iBeaconScanFilter;
            if (proximityUUID == null) {
                iBeaconScanFilter = new ScanFilter.Builder()
                        .setManufacturerData(IBEACON_MANUFACTURER_ID, IBEACON_MANUFACTURER_DATA_PREFIX, IBEACON_MANUFACTURER_DATA_PREFIX_MASK)
                        .build();
            } else {
                // ByteBuffer writes big-endian, so the 16 bytes follow the UUID's written order:
                // 00112233-4455-6677-8899-aabbccddeeff becomes 00 11 22 … ee ff.
                ByteBuffer proximityUUIDByteBuffer = ByteBuffer.wrap(new byte[16]);
                proximityUUIDByteBuffer.putLong(proximityUUID.getMostSignificantBits());
                proximityUUIDByteBuffer.putLong(proximityUUID.getLeastSignificantBits());

                byte[] proximityUUIDPrefix = proximityUUIDByteBuffer.array();
                byte[] proximityUUIDPrefixMask = new byte[]{
                        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff
                };

                // The filter data is the 2-byte prefix followed by the 16 UUID bytes, 18 bytes in
                // all. The 18-byte all-ones mask makes every byte match exactly.
                byte[] manufacturerData = new byte[IBEACON_MANUFACTURER_DATA_PREFIX.length + proximityUUIDPrefix.length];
                System.arraycopy(IBEACON_MANUFACTURER_DATA_PREFIX, 0, manufacturerData, 0, IBEACON_MANUFACTURER_DATA_PREFIX.length);
                System.arraycopy(proximityUUIDPrefix, 0, manufacturerData, IBEACON_MANUFACTURER_DATA_PREFIX.length, proximityUUIDPrefix.length);

                byte[] manufacturerMask = new byte[IBEACON_MANUFACTURER_DATA_PREFIX_MASK.length + proximityUUIDPrefixMask.length];
                System.arraycopy(IBEACON_MANUFACTURER_DATA_PREFIX_MASK, 0, manufacturerMask, 0, IBEACON_MANUFACTURER_DATA_PREFIX_MASK.length);
                System.arraycopy(proximityUUIDPrefixMask, 0, manufacturerMask, IBEACON_MANUFACTURER_DATA_PREFIX_MASK.length, proximityUUIDPrefixMask.length);

                iBeaconScanFilter = new ScanFilter.Builder()
                        .setManufacturerData(IBEACON_MANUFACTURER_ID, manufacturerData, manufacturerMask)
                        .build();
            }

            // The data and mask are one zero byte, and a zero mask leaves that byte's value
            // unchecked, so this filter selects on the manufacturer ID.
            ScanFilter sBeaconScanFilter = new ScanFilter.Builder()
                    .setManufacturerData(SBEACON_MANUFACTURER_ID, ZERO_BYTE_ARRAY, ZERO_BYTE_ARRAY)
                    .build();
            mScanFilters = new ArrayList<>();
            mScanFilters.add(iBeaconScanFilter);
            mScanFilters.add(sBeaconScanFilter);
        }
        return mScanFilters;
    }

    private ScanSettings getScanSettings() {
        // Low-power mode and no report delay, so results come one by one to onScanResult.
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
    }

    /**
     * Returns the largest secondsInside among beacons currently inside, or 0 when none are inside.
     */
    private int getMaxBeaconInsideSeconds() {
        int activeDuration = 0;
        for (BeaconStatus status : mBeaconTrackingState.getBeaconsInside().values()) {
            int secondsInside = status.getSecondsInside();
            if (secondsInside > activeDuration) {
                activeDuration = secondsInside;
            }
        }
        return activeDuration;
    }
}
