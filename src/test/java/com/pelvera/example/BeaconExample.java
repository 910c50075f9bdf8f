package com.pelvera.example;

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
import android.content.pm.PackageManager;

import com.pelvera.LocationContext;
import com.pelvera.XoneListener;
import com.pelvera.XoneManager;
import com.pelvera.internal.XoneService;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubs.beacon.BeaconServer;

/**
 * A host app's part, under Robolectric with the stand-in beacon service on the library's default
 * address (localhost:8766): starts the library with a key and a listener, lets the radio hear a
 * beacon of the North Gallery for a while, and prints the venue entered and left.
 *
 * <pre>mvn -q test-compile exec:exec@beacon-example</pre>
 */
public final class BeaconExample {
    public static void main(String[] args) throws Exception {
        BeaconServer server = BeaconServer.start(8766);
        // the service tells the library to give up an unseen beacon after 2 s and to wait 1 s more before the exit
        server.setConfig(new JSONObject("{\"configVersion\":\"example\","
                + "\"beaconExitThresholdSeconds\":2,\"exitVenueDebounceDelayMilliseconds\":1000,\"enterExitDelayMilliseconds\":0}"));
        System.setProperty("beacon.example", "true");
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            Assume.assumeTrue("run by main, with the service up", Boolean.getBoolean("beacon.example"));
            Application app = RuntimeEnvironment.getApplication();
            // the device: BLE, Bluetooth on, location allowed
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
            shadowOf(adapter).setEnabled(true);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // the OS: creates the library's service for its start and bind
            ServiceController<XoneService> service = Robolectric.buildService(XoneService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XoneService.class), service.get().onBind(null));

            final CountDownLatch left = new CountDownLatch(1);
            XoneManager.setListener(new XoneListener() {
                public void onEnteredXoneLocation(LocationContext context) {
                    System.out.println("Entered venue " + context.getIdentifier()
                            + " (current venue: " + XoneManager.getCurrentContext().getIdentifier() + ")");
                }

                public void onExitedXoneLocation(LocationContext context) {
                    System.out.println("Left venue " + context.getIdentifier());
                    left.countDown();
                }
            });
            XoneManager.init(app, "example-key", false);
            shadowOf(getMainLooper()).idle();
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);

            // an iBeacon of the service's UUID, major 300 minor 1: heard for 3 s once the scan runs, then gone
            ByteBuffer record = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15});
            UUID uuid = UUID.fromString("8492e75f-4fd6-469d-b132-043fe94921d8");
            record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).putShort((short) 300).putShort((short) 1);
            ScanResult heard = new ScanResult(adapter.getRemoteDevice("AA:BB:CC:00:03:01"),
                    ScanRecord.parseFromBytes(record.put((byte) -59).array()), -60, 0);
            long end = System.currentTimeMillis() + 30000;
            for (long stopAt = Long.MAX_VALUE; left.getCount() > 0 && System.currentTimeMillis() < end; ) {
                for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    stopAt = Math.min(stopAt, System.currentTimeMillis() + 3000);
                    if (System.currentTimeMillis() < stopAt) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
                    }
                }
                shadowOf(getMainLooper()).idle();
                left.await(100, TimeUnit.MILLISECONDS);
            }
            if (left.getCount() > 0) {
                throw new AssertionError("no venue was left within 30 s");
            }
        }
    }
}
