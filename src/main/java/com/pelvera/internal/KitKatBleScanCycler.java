/*
 * Runs the shared scan-cycle logic of BleScanCycler through BluetoothAdapter.startLeScan: it scans
 * for 60 seconds, pauses for 2 seconds, and passes each advertisement to processScanResult on the
 * service thread. mScanning records whether this instance has a scan running. That way a repeated
 * startScanning does not register the callback twice, and stopScanning only calls stopLeScan after
 * a scan was started.
 */
package com.pelvera.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.UUID;

/**
 * Scan cycler for API 19-20, on BluetoothAdapter.startLeScan.
 */
class KitKatBleScanCycler extends BleScanCycler {

    private boolean mScanning;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // The adapter calls onLeScan on its own thread, so processScanResult is moved onto the
            // service thread.
            XoneService.runOnServiceThread(new Runnable() {
                @Override
                public void run() {
                    processScanResult(device, scanRecord);
                }
            });
        }
    };

    KitKatBleScanCycler(Context context, UUID proximityUUID, BeaconTrackingState beaconTrackingState, Callbacks callbacks) {
        super(context, proximityUUID, beaconTrackingState, callbacks);
    }

    @Override
    protected int getScanDurationMilliseconds() {
        return 60000;
    }

    @Override
    protected int getBetweenScanDurationMilliseconds() {
        return 2000;
    }

    @Override
    protected void startScanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!mScanning && adapter != null && adapter.isEnabled()) {
            // startLeScan returns false when the scan could not begin, which leaves mScanning
            // false so the next window tries again.
            mScanning = adapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void stopScanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mScanning && adapter != null) {
            adapter.stopLeScan(mLeScanCallback);
        }
        // Cleared even when the adapter is gone, so that a later startScanning can begin a new
        // scan.
        mScanning = false;
    }
}
