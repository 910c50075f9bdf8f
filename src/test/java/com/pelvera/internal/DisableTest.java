/*
 * Checks disable and enable across the service's life. A disabled library stops its service and
 * leaves no scan. Its background alarms and a new manager's init do not bring the service back,
 * and enable starts the service and exactly one scan again. The second test checks that a listener
 * set while disabled reaches the service instance that enable starts. Both rely on Host to build
 * services and hand over start intents by hand.
 */
package com.pelvera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.pelvera.LocationContext;
import com.pelvera.XoneListener;
import com.pelvera.XoneManager;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.disable")
public class DisableTest {

    @Test
    public void aDisabledLibraryStopsScanningStaysOffOnAlarmsAndRestartsAndEnableTurnsItOn() throws Exception {
        Host.device(true);
        ServiceController<XoneService> service = Host.start();
        // An activity set up, then paused and stopped, puts the app in the background, where the
        // assertion below expects alarms to time the scans.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        Host.settle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        assertFalse("in the background scans are timed by alarms", alarms.getScheduledAlarms().isEmpty());

        XoneManager.disable(Host.app());
        Host.settle();
        // disable must ask to stop the service. The started list is then cleared so that any later
        // start can be told apart from the first one.
        assertNotNull(shadowOf(Host.app()).getNextStoppedService());
        shadowOf(Host.app()).clearStartedServices();
        // Destroyed by hand after the stop request; await then waits for the static instance to
        // clear.
        service.destroy();
        assertTrue(Host.await(() -> XoneService.getInstance() == null, 3000));
        assertFalse("no service, no scanning", XoneManager.isBluetoothScanning());
        assertEquals("no scan left running", 0, Host.activeScans());
        // Every alarm scheduled while running is fired, and none may start the service.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        assertNull("no alarm brings the service back", shadowOf(Host.app()).getNextStartedService());

        // A new XoneManager from its private no-argument constructor stands for a new run. The
        // disabled state must therefore outlive the old manager object.
        Constructor<XoneManager> newRun = XoneManager.class.getDeclaredConstructor();
        newRun.setAccessible(true);
        newRun.newInstance().initImpl(Host.app(), "test-key", false);
        assertNull("still disabled in a new run", shadowOf(Host.app()).getNextStartedService());
        assertTrue(XoneManager.isDisabled(Host.app()));

        // A fresh service is created and bound before enable, so the start that enable asks for
        // has a service to reach.
        ServiceController<XoneService> again = Host.service();
        XoneManager.enable(Host.app());
        Host.deliverStart(again);
        assertFalse(XoneManager.isDisabled(Host.app()));
        // Exactly one active scan is required, so enabling must not stack a second scan.
        assertTrue(Host.await(() -> XoneManager.isBluetoothScanning() && Host.activeScans() == 1, 3000));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.unbound")
    public void aListenerSetWhileDisabledReachesTheServiceThatEnableStarts() throws Exception {
        Host.device(true);
        // as on a device, an unbind is no disconnection
        shadowOf(Host.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        ServiceController<XoneService> service = Host.start();
        XoneManager.disable(Host.app());
        Host.settle();
        // The service is gone before the listener is set, so the listener cannot have been handed
        // to it directly.
        service.destroy();
        XoneListener listener = new XoneListener() {
            public void onEnteredXoneLocation(LocationContext locationContext) {
            }

            public void onExitedXoneLocation(LocationContext locationContext) {
            }
        };
        XoneManager.setListener(listener);

        ServiceController<XoneService> again = Host.service();
        XoneManager.enable(Host.app());
        Host.deliverStart(again);
        // The service that enable started must hold this very listener object.
        assertSame(listener, XoneService.getInstance().getListener());
    }
}
