/*
 * Exercises Bluetooth scanning as reported through XoneBluetoothListener: start and stop
 * callbacks, restart after the adapter is toggled, and duty-cycled scans set by setScanTimings. It
 * also covers the stop reported when the library is disabled and its service torn down while the
 * main looper is held back. Last, it checks a service config change that switches scanning off
 * after the location permission was denied and then granted again. Scan state is read both from
 * XoneManager's flag and from Host.activeScans.
 */
package com.pelvera.internal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.pelvera.XoneBluetoothListener;
import com.pelvera.XoneManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.scanning")
public class ScanningTest {

    /**
     * Sets both the shadow adapter's state and its enabled flag, then broadcasts
     * ACTION_STATE_CHANGED, so code reading either the adapter or the broadcast sees the same
     * change.
     */
    private static void bluetooth(int state) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        Host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    @Test
    public void theListenerHearsScansStartAndStopAndHostTimingsSetTheirLengths() throws Exception {
        Host.device(true);
        final AtomicInteger starts = new AtomicInteger();
        final AtomicInteger stops = new AtomicInteger();
        XoneManager.setBluetoothListener(new XoneBluetoothListener() {
            public void onBluetoothStart() {
                starts.incrementAndGet();
            }

            public void onBluetoothStop() {
                stops.incrementAndGet();
            }
        });
        Host.start();
        assertTrue(XoneManager.isBluetoothScanning());
        assertEquals(1, starts.get());

        // 300 ms on and 700 ms off gives one 300 ms scan per second, starting from the current
        // System.nanoTime.
        XoneManager.setScanTimings(System.nanoTime(), 300, 700);
        bluetooth(BluetoothAdapter.STATE_OFF);
        assertTrue("Bluetooth off stops the scan", Host.await(() -> !XoneManager.isBluetoothScanning(), 3000));
        assertEquals(1, stops.get());

        bluetooth(BluetoothAdapter.STATE_ON);
        // Over 2800 ms of 1000 ms cycles, at least two more stops are expected after the one
        // counted for Bluetooth off, giving three or more.
        assertTrue("300 ms scans every second", Host.await(() -> stops.get() >= 3, 2800));
        assertTrue(starts.get() >= 3);
        // The upper bound shows that scans are spaced out: more than six stops within a further
        // 1500 ms fails the test.
        assertFalse(Host.await(() -> stops.get() > 6, 1500));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.teardown")
    public void theListenerHearsTheScanStopWhenTheLibraryIsDisabled() throws Exception {
        Host.device(true);
        final AtomicInteger stops = new AtomicInteger();
        XoneManager.setBluetoothListener(new XoneBluetoothListener() {
            public void onBluetoothStart() {
            }

            public void onBluetoothStop() {
                stops.incrementAndGet();
            }
        });
        ServiceController<XoneService> service = Host.start();
        XoneManager.disable(Host.app());
        Host.settle();
        // Holding the service thread lets destroy queue the teardown before it can run.
        final CountDownLatch busy = Host.holdServiceThread();
        service.destroy();
        busy.countDown();
        // Polls for up to 10 s for the instance to clear, sleeping 5 ms between checks.
        long end = System.currentTimeMillis() + 10000;
        while (XoneService.getInstance() != null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertNull("torn down before the main thread runs", XoneService.getInstance());
        // The stop is counted only after the main looper is idled, so it is delivered through the
        // main thread.
        shadowOf(getMainLooper()).idle();
        assertEquals("the scan stopped by the teardown", 1, stops.get());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.regranted")
    public void afterADenialAndAGrantTheServiceSwitchingTheDeviceOffStopsTheScan() throws Exception {
        Host.device(true);
        Host.start();
        // Denying the permission and then building and resuming an activity is expected to stop
        // scanning.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Host.await(() -> !XoneManager.isBluetoothScanning(), 3000));
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is made in the shadow app first, so the library's check after
        // locationPermissionGranted finds it.
        XoneManager.locationPermissionGranted();
        assertTrue(Host.await(() -> XoneManager.isBluetoothScanning(), 3000));

        // The config change runs on the service thread, and get() waits for it so the settle below
        // sees its effects.
        XoneService.runOnServiceThread(() -> {
            try {
                Host.config("bluetoothEnabled", "off");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).get();
        Host.settle();
        assertFalse("the service switched Bluetooth off on this device", XoneManager.isBluetoothScanning());
        // Host.activeScans must also read zero, not only the library's flag.
        assertEquals(0, Host.activeScans());
    }
}
