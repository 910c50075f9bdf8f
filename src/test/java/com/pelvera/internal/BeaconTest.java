/*
 * Runs the beacon library under Robolectric through Host: device, config and started service, then
 * simulated radio sightings and GPS positions. A recorder listener collects enter and exit lines
 * in arrival order. The first test loads two venues, one per proximity UUID. It checks that only
 * the configured UUID's beacon enters its venue, that telemetry and errors are recorded as
 * expected, and that the venue is left once the beacon goes unheard. The second serves the venue
 * page from a local HTTP server that answers only after the exit is recorded, and checks that
 * nothing is entered.
 */
package com.pelvera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvera.LocationContext;
import com.pelvera.XoneListener;
import com.pelvera.XoneManager;
import com.pelvera.internal.utilities.Json;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.beacon")
public class BeaconTest {

    /**
     * Builds one venue's JSON with a single beacon region of major 1, minor 2, and content at
     * localhost:8766/<id>. The second test rewrites that host and port to reach its own server.
     */
    private static String venue(String id, UUID uuid) {
        return "{\"identifier\":\"" + id + "\",\"name\":\"Venue " + id + "\",\"contentUrl\":\"http://localhost:8766/" + id
                + "\",\"regions\":[{\"identifier\":\"r-" + id + "\",\"beaconRegion\":{\"proximityUUID\":\"" + uuid
                + "\",\"major\":1,\"minor\":2}}]}";
    }

    /** A host listener that notes each enter and exit with the venue's identifier. */
    static XoneListener recorder(final List<String> events) {
        // Each callback appends one line, so the list keeps the order in which enters and exits
        // arrived and tests can compare whole sequences.
        return new XoneListener() {
            public void onEnteredXoneLocation(LocationContext locationContext) {
                events.add("enter " + locationContext.getIdentifier());
            }

            public void onExitedXoneLocation(LocationContext locationContext) {
                events.add("exit " + locationContext.getIdentifier());
            }
        };
    }

    @Test
    public void aBeaconOfOurUuidIsEnteredThenLeftWhenUnseenAndAnotherUuidIsIgnored() throws Exception {
        Host.device(true);
        // Exit after 1 s unseen, with no debounce and no enter/exit delay, so the exit should come
        // well within the 5 s await below.
        Host.config("beaconExitThresholdSeconds", 1, "exitVenueDebounceDelayMilliseconds", 0, "enterExitDelayMilliseconds", 0);
        UUID ours = UUID.fromString(ConfigManager.getInstance().defaultProximityUuid);
        UUID other = UUID.fromString("11111111-2222-3333-4444-555555555555");
        final List<String> events = new CopyOnWriteArrayList<>();
        XoneManager.setListener(recorder(events));
        Host.start();
        // The venue cache is filled by hand; Host.device has set the service base URL to
        // localhost:1.
        VenueCache.getInstance().update(Json.deserialize(VenueResponse.class,
                new JSONObject("{\"venues\":[" + venue("v1", ours) + "," + venue("v2", other) + "]}")));
        // Each venue's page is cached under its contentUrl, so it is already at hand when the
        // beacon enters. The second test leaves this out.
        WebContentLoader.getInstance().updateCache("http://localhost:8766/v1", "<p>v1</p>", new HashMap<String, String>());
        WebContentLoader.getInstance().updateCache("http://localhost:8766/v2", "<p>v2</p>", new HashMap<String, String>());

        // The position comes before the sightings, and the assertion below expects latitude 52.5
        // inside the region-entered event.
        Host.fix(52.5, 13.4);
        Host.settle();
        // Heard from the same address just before the beacon, matching the assertion's note that
        // the telemetry is sent before the beacon.
        Host.advertise("AA:BB:CC:00:00:01", new byte[]{2, 1, 6, 5, (byte) 0xff, (byte) 0xf9, 0, 80, 21});
        Host.advertise("AA:BB:CC:00:00:01", Host.iBeacon(ours, 1, 2));
        // A repeat sighting of the same beacon, which must not record an error; the
        // NullPointerException check covers it.
        Host.advertise("AA:BB:CC:00:00:01", Host.iBeacon(ours, 1, 2));
        // A beacon of the other UUID, whose venue v2 must never be entered.
        Host.advertise("AA:BB:CC:00:00:02", Host.iBeacon(other, 1, 2));
        Host.settle();

        assertEquals(Arrays.asList("enter v1"), events);
        assertEquals("v1", XoneManager.getCurrentContext().getIdentifier());
        assertTrue("the region is entered where the GPS says, with the telemetry sent before the beacon",
                TrackedEventsManager.getInstance().fetchItemsToSend().toString()
                        .matches(".*enteredBeaconRegion.*\"latitude\":52.5.*\"batteryLevel\":80.*"));
        assertFalse("a repeat sighting is no error",
                TrackedErrorsManager.getInstance().fetchItemsToSend().toString().contains("NullPointerException"));
        // No sightings follow, so the exit should arrive once the 1 s threshold passes; await
        // polls real time for up to 5 s.
        assertTrue(Host.await(() -> events.size() == 2, 5000));
        assertEquals(Arrays.asList("enter v1", "exit v1"), events);
    }

    @Test
    @Config(instrumentedPackages = "sandbox.late")
    public void aVenuePageThatArrivesAfterItsBeaconWasLeftEntersNothing() throws Exception {
        Host.device(true);
        Host.config("beaconExitThresholdSeconds", 1, "exitVenueDebounceDelayMilliseconds", 0, "enterExitDelayMilliseconds", 0);
        final CountDownLatch answer = new CountDownLatch(1);
        // Bound to loopback on a free port. The handler blocks on answer, so the venue page stays
        // unanswered until the latch is counted down.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] page = "<p>v1</p>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        slow.start();
        final List<String> events = new CopyOnWriteArrayList<>();
        XoneManager.setListener(recorder(events));
        Host.start();
        UUID ours = UUID.fromString(ConfigManager.getInstance().defaultProximityUuid);
        // contentUrl points at the slow server, and no page is placed in the web cache, so
        // entering v1 has to wait for that request.
        VenueCache.getInstance().update(Json.deserialize(VenueResponse.class, new JSONObject("{\"venues\":["
                + venue("v1", ours).replace("localhost:8766", "localhost:" + slow.getAddress().getPort()) + "]}")));

        Host.advertise("AA:BB:CC:00:00:01", Host.iBeacon(ours, 1, 2));
        final StringBuilder recorded = new StringBuilder();
        // recorded keeps every fetched batch across polls, so an exitedBeaconRegion seen in any
        // poll counts.
        assertTrue(Host.await(() -> recorded.append(TrackedEventsManager.getInstance().fetchItemsToSend())
                .indexOf("exitedBeaconRegion") >= 0, 5000));
        // The page is released only after the exit is recorded. For the next 1.5 s the listener
        // must hear neither an enter nor an exit.
        answer.countDown();
        assertFalse("left before its page came", Host.await(() -> !events.isEmpty(), 1500));
        // stop(0) closes the server without waiting.
        slow.stop(0);
    }
}
