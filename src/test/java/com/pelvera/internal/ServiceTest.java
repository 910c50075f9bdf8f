/*
 * Runs the library against BeaconServer on loopback to check how the beacon service steers it and
 * what it uploads. The first test has the server push a newer config, then set a soft-disable time
 * that stops the service until that time passes, and finally disable the library. The second test
 * starts with an unreachable base URL, so the first request fails and its events stay queued. It
 * then points the library at the server and checks that later requests carry events, metrics and a
 * logged config error. Each step sends a new fix through Host.fix and polls for its effect.
 */
package com.pelvera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pelvera.XoneManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubs.beacon.BeaconServer;

/** What the beacon service steers and what the library reports to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceTest {

    /**
     * Set by each test through VenueTest.serve and stopped in tearDown.
     */
    private BeaconServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    @Config(instrumentedPackages = "sandbox.service.control")
    public void theServiceChangesTheConfigSoftDisablesUntilATimeAndThenDisables() throws Exception {
        mServer = VenueTest.serve();
        mServer.setConfig(new JSONObject("{\"configVersion\":\"2\",\"maxListingPreload\":1}"));
        ServiceController<XoneService> service = Host.start();
        Host.fix(40.7, -74.0);
        assertTrue(Host.await(() -> "2".equals(ConfigManager.getInstance().configVersion), 5000));
        assertEquals(1, ConfigManager.getInstance().maxListingPreload);

        // The soft-disable time is two seconds from now, in whole seconds since the epoch.
        long until = System.currentTimeMillis() / 1000 + 2;
        mServer.setSoftDisableUntil((int) until);
        Host.fix(45.0, -74.0);
        assertTrue(Host.await(() -> shadowOf(service.get()).isStoppedBySelf(), 5000));
        service.destroy();
        assertTrue(Host.await(() -> Host.activeScans() == 0, 3000));

        mServer.setSoftDisableUntil(0);
        // Sleeps until 100 ms past that time; for example, with until at now+2 s, the sleep lasts
        // about 2.1 s.
        Thread.sleep(until * 1000 - System.currentTimeMillis() + 100);
        ServiceController<XoneService> again = Host.service();
        // After the self-stop, init brings the service back, and its start command is then
        // delivered by hand.
        XoneManager.init(Host.app(), "test-key", false);
        Host.deliverStart(again);
        assertTrue("past the time it asks and runs again",
                Host.await(() -> mServer.getCommands().contains("checkSoftDisable") && Host.activeScans() == 1, 5000));

        mServer.setDisabled(true);
        Host.fix(47.0, -74.0);
        assertTrue("disabled, its service stopped", Host.await(() -> XoneManager.isDisabled(Host.app())
                && shadowOf(Host.app()).getNextStoppedService() != null, 5000));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.service.upload")
    public void eachRequestCarriesQueuedEventsErrorsAndMetricsAndAFailedOneKeepsThem() throws Exception {
        mServer = VenueTest.serve();
        // Port 1 on localhost is used so the first request fails, as the next assertion expects.
        Host.config("beaconServiceBaseUrl", "http://localhost:1");
        // A string where a count fits is what the last assertion expects to surface as a
        // ConfigException.
        mServer.setConfig(new JSONObject("{\"configVersion\":\"2\",\"maxCachedContexts\":\"many\"}"));
        Host.start();
        XoneManager.setScanTimings(System.nanoTime(), 300, 700);
        Host.settle();
        Host.fix(40.7, -74.0);
        Host.settle();
        assertTrue("the failed request hands its events back",
                Host.await(() -> TrackedEventsManager.getInstance().size() > 0, 3000));

        Host.config("beaconServiceBaseUrl", "http://localhost:" + mServer.getPort());
        Host.fix(40.705, -74.005);
        assertTrue(Host.await(() -> mServer.getCommands().size() == 1, 5000));
        assertTrue(mServer.getTrackedEvents().toString().contains("\"eventString\":\"setScanSettings\""));
        assertTrue(mServer.getMetrics().get(0).has("webRequests.foreground"));

        // Each poll moves the fix one degree north so every attempt is a new location; the array
        // lets the lambda change the value.
        final double[] north = {45};
        assertTrue("the config it could not take is reported with a later request", Host.await(() -> {
            Host.fix(north[0]++, -74.0);
            return mServer.getLoggedErrors().toString().contains("ConfigException");
        }, 5000));
    }
}
