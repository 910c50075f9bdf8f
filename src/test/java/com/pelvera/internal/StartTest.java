/*
 * Checks that init starts XoneService with the application key in its intent, and that the
 * delivered start hands the listener set beforehand to the service instance. It also checks that
 * the key is saved to shared preferences and that exactly one scan then runs. The service
 * controller is built before init so Host.deliverStart can deliver the start command to it.
 */
package com.pelvera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pelvera.LocationContext;
import com.pelvera.XoneListener;
import com.pelvera.XoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.start")
public class StartTest {

    @Test
    public void initStartsAndBindsTheServiceAndHandsOverTheListener() throws Exception {
        Host.device(true);
        XoneListener listener = new XoneListener() {
            public void onEnteredXoneLocation(LocationContext locationContext) {
            }

            public void onExitedXoneLocation(LocationContext locationContext) {
            }
        };
        XoneManager.setListener(listener);
        ServiceController<XoneService> service = Host.service();
        XoneManager.init(Host.app(), "test-key", false);

        // Peeking leaves the intent queued while its component and key extra are checked.
        Intent start = shadowOf(Host.app()).peekNextStartedService();
        assertEquals(XoneService.class.getName(), start.getComponent().getClassName());
        assertEquals("test-key", start.getStringExtra("applicationKey"));
        Host.deliverStart(service);

        assertSame(listener, XoneService.getInstance().getListener());
        assertEquals("test-key", Host.app().getSharedPreferences("com.pelvera.xoneservice", Context.MODE_PRIVATE)
                .getString("APPLICATION_KEY", null));
        // Polls for up to 3000 ms until the library flag is set and exactly one scan is active.
        assertTrue(Host.await(() -> XoneManager.isBluetoothScanning() && Host.activeScans() == 1, 3000));
    }
}
