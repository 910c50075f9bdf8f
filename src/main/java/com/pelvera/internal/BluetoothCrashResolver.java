package com.pelvera.internal;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Hook for recovering a crashed Bluetooth stack. The stack crashes it was made for belong to
 * Android 4.4; on the versions this runs on it never asks for recovery, and a recovery asked for
 * completes at once.
 */
class BluetoothCrashResolver {

    interface Callbacks {
        void recoveryNeeded();
        void recoveryComplete();
        void unrecoverableStateDetected();
    }

    private Callbacks mCallbacks;

    BluetoothCrashResolver(Context context) {
    }

    void start(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    void notifyScannedDevice(BluetoothDevice device) {
    }

    void startRecovery() {
        mCallbacks.recoveryComplete();
    }
}
