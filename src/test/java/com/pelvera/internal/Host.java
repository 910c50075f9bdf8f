/*
 * Fakes the Android host for the library's tests under Robolectric: device features and
 * permissions, creating and binding XoneService, delivering requested start intents, GPS positions
 * and BLE advertisements. The usual order is device, then config, then service or start, then
 * position and advertise calls. settle or await runs between steps so the service thread and the
 * main looper can work. Both poll in real time because the library's timers run on real time.
 */
package com.pelvera.internal;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.pelvera.XoneManager;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The host side of the library's tests: the device, the OS's service calls, the radio. */
final class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A BLE device with Bluetooth on and GPS; location permission as given; no beacon service. */
    static void device(boolean locationGranted) throws Exception {
        // Points the service base URL at localhost:1; tests that need venues fill the venue cache
        // themselves.
        config("beaconServiceBaseUrl", "http://localhost:1");
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Denying explicitly removes a grant left by an earlier call in the same test.
        if (locationGranted) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /** A created service that bindService will connect to. */
    static ServiceController<XoneService> service() {
        // The binder from onBind(null) is taken once, at creation, and bindService for the
        // XoneService component connects to it.
        ServiceController<XoneService> service = Robolectric.buildService(XoneService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), XoneService.class), service.get().onBind(null));
        return service;
    }

    /** Connects the binding and hands the start the library asked for to the service. */
    static void deliverStart(ServiceController<XoneService> service) throws Exception {
        // Idling first runs whatever the library queued on the main looper before the started
        // intent is read. Precondition: the library must have requested a start.
        shadowOf(getMainLooper()).idle();
        Intent start = shadowOf(app()).getNextStartedService();
        service.withIntent(start).startCommand(0, 1);
        settle();
    }

    static ServiceController<XoneService> start() throws Exception {
        ServiceController<XoneService> service = service();
        // init comes after service(), so the binding it makes finds the prepared service.
        XoneManager.init(app(), "test-key", false);
        deliverStart(service);
        return service;
    }

    /** Lets the service thread and the main looper run what is queued. */
    static void settle() throws Exception {
        // Three rounds, since work on one side may queue more on the other. Each round posts an
        // empty task to the service thread and idles the main looper until that task is done or 5
        // s pass.
        for (int i = 0; i < 3; i++) {
            Future<?> marker = XoneService.runOnServiceThread(new Runnable() {
                public void run() {
                }
            });
            long end = System.currentTimeMillis() + 5000;
            // When runOnServiceThread returns null, the wait is skipped and only the looper is
            // idled.
            while (marker != null && !marker.isDone() && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(5);
            }
            // One more idle picks up anything the service thread posted just before the marker
            // finished.
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Keeps the service thread busy until the returned latch is counted down. */
    static CountDownLatch holdServiceThread() {
        // While this task blocks the service thread, later tasks wait. A settle meanwhile would
        // spend up to 5 s in each of its 3 rounds, 15 s in all.
        final CountDownLatch busy = new CountDownLatch(1);
        XoneService.runOnServiceThread(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return busy;
    }

    /** Waits up to millis (real time, as the library's timers are) for the condition. */
    static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        // Each pass settles, tests the condition, then sleeps 50 ms. After the deadline the
        // condition is checked once more, so a result that lands at the last moment still counts.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }

    static void config(Object... keysAndValues) throws Exception {
        Map<String, Object> values = new HashMap<>();
        // Arguments alternate key and value: config("a", 1, "b", 0) gives {a=1, b=0}. An odd count
        // throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        ConfigManager.getInstance().setValues(values);
    }

    /** The GPS reports a fix. */
    static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current wall-clock time rather than a fixed value.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    static int activeScans() {
        // Counts the scans the shadow scanner currently holds as running.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size();
    }

    /** The radio hears record from the device with this address. */
    static void advertise(String address, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every sighting has RSSI -60 and timestamp 0. It reaches each registered scan callback
        // synchronously, and with no scan registered nothing is delivered.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), -60, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Flags, then an iBeacon's manufacturer data. */
    static byte[] iBeacon(UUID uuid, int major, int minor) {
        // 30 bytes: the 9-byte prefix, 16 for the UUID, 2 each for major and minor, and 1 final
        // byte.
        ByteBuffer record = ByteBuffer.allocate(30);
        record.put(new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15});
        record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        // major and minor are narrowed to short, which keeps their low 16 bits, so 65535 is
        // written as the same two bytes as -1.
        record.putShort((short) major).putShort((short) minor).put((byte) -59);
        return record.array();
    }
}
