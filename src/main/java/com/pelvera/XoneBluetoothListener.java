package com.pelvera;

/**
 * Told on the main thread when a Bluetooth LE scan starts or stops.
 */
public interface XoneBluetoothListener {
    void onBluetoothStart();
    void onBluetoothStop();
}
