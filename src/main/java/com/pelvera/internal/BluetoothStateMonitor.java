/*
 * Registers a receiver for adapter state changes on the application context once, and forwards
 * only the final on and off states to listeners on the service thread; the intermediate turning-on
 * and turning-off states are dropped. isBluetoothOn asks the system adapter directly rather than
 * remembering the last broadcast. init must run before isBluetoothOn, which reads the stored
 * context.
 */
package com.pelvera.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the Bluetooth adapter turning on and off; listeners hear of it on the service thread.
 */
class BluetoothStateMonitor {

    interface Listener {
        void bluetoothTurnedOn();
        void bluetoothTurnedOff();
    }

    private static final BluetoothStateMonitor INSTANCE = new BluetoothStateMonitor();

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private Context mContext;

    static BluetoothStateMonitor getInstance() {
        return INSTANCE;
    }

    synchronized void init(Context context) {
        if (mContext == null) {
            // The application context keeps the receiver from being tied to the lifetime of an
            // Activity passed in.
            mContext = context.getApplicationContext();
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // With the ERROR default, an intent missing the extra matches neither state
                    // and is dropped.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                        // The state is final, so the posted task sees the value read here.
                        XoneService.runOnServiceThread(new Runnable() {
                            @Override
                            public void run() {
                                for (Listener listener : mListeners) {
                                    if (state == BluetoothAdapter.STATE_ON) {
                                        listener.bluetoothTurnedOn();
                                    } else {
                                        listener.bluetoothTurnedOff();
                                    }
                                }
                            }
                        });
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    boolean isBluetoothOn() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing Bluetooth service or adapter, as on hardware without Bluetooth, counts as off.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    void addListener(Listener listener) {
        // Adding a listener that is already present does nothing.
        mListeners.addIfAbsent(listener);
    }

    void removeListener(Listener listener) {
        mListeners.remove(listener);
    }
}
