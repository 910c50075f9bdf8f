// Tests the stand-in for the beacon service over loopback.
package stubs.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test gets its own server on a free port, chosen by passing 0 to start, and stops it
 * afterwards, so no state carries between tests.
 */
public class BeaconServerTest {
    private static final String UUID = "8492E75F-4FD6-469D-B132-043FE94921D8";
    private BeaconServer mServer;
    /**
     * Holds the connection of the latest call so a test can read response headers after the body
     * has been returned.
     */
    private HttpURLConnection mLast;

    @Before
    public void setUp() throws Exception {
        mServer = BeaconServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Requests go to the loopback address and the port the server reports; getInputStream throws
     * on an error status, so a non-success answer fails the test.
     */
    private String call(String method, String path, String body) throws Exception {
        mLast = (HttpURLConnection) new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + mServer.getPort() + path).openConnection();
        mLast.setRequestMethod(method);
        if (body != null) {
            mLast.setDoOutput(true);
            mLast.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = mLast.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toString("UTF-8");
    }

    private JSONArray venues(String command, String param, String json) throws Exception {
        // One appOpen event in trackedEvents and an empty loggedErrors list, "[]" URL-encoded.
        String body = "trackedEvents=" + URLEncoder.encode("[{\"eventString\":\"appOpen\"}]", "UTF-8") + "&loggedErrors=%5B%5D";
        // Builds /api/<command>?appId=k&<param>=<encoded json> and returns only the venues array
        // of the answer.
        return new JSONObject(call("POST", "/api/" + command + "?appId=k&" + param + "=" + URLEncoder.encode(json, "UTF-8"), body))
                .getJSONArray("venues");
    }

    @Test
    public void nearbyVenuesKeepsVenuesInsideDistanceThreshold() throws Exception {
        // The value set here must come back in softDisableUntilSecondsSinceEpoch.
        mServer.setSoftDisableUntil(1234);
        // This request carries no trackedEvents, so the appOpen checked at the end comes from the
        // venues call below.
        JSONObject response = new JSONObject(call("POST", "/api/nearbyVenues?location="
                + URLEncoder.encode("{\"latitude\":40.7,\"longitude\":-74.0}", "UTF-8"), "loggedErrors=%5B%5D"));
        JSONArray venues = response.getJSONArray("venues");
        assertEquals(2, venues.length());
        assertEquals("harbour-museum", venues.getJSONObject(0).getString("identifier"));
        assertEquals("central-cafe", venues.getJSONObject(1).getString("identifier"));
        // The asking point 40.7, -74.0 yields two venues, in this order, with a 2000 threshold.
        assertEquals(2000, response.getDouble("distanceThreshold"), 0);
        assertEquals(1234, response.getInt("softDisableUntilSecondsSinceEpoch"));
        assertEquals("1", response.getJSONObject("config").getString("configVersion"));
        // From 40.75, -74.0 only one venue is answered.
        assertEquals(1, venues("nearbyVenues", "location", "{\"latitude\":40.75,\"longitude\":-74.0}").length());
        assertEquals("appOpen", mServer.getTrackedEvents().get(0).getString("eventString"));
    }

    @Test
    public void lookupBeaconsAnswersOnlyTheVenueOfAKnownBeacon() throws Exception {
        // Of major 200 with minors 1 and 9, only one beacon maps to a venue.
        JSONArray venues = venues("lookupBeacons", "beacons",
                "[{\"proximityUUID\":\"" + UUID + "\",\"major\":200,\"minor\":1},{\"proximityUUID\":\"" + UUID + "\",\"major\":200,\"minor\":9}]");
        assertEquals(1, venues.length());
        String contentUrl = venues.getJSONObject(0).getString("contentUrl");
        // The contentUrl is absolute, so only the part from /content/ is kept and the request
        // still reaches this test's server port.
        assertTrue(call("GET", contentUrl.substring(contentUrl.indexOf("/content/")) + "?sdkVersion=1.2.2", null).contains("Central Cafe"));
        assertEquals("Central Cafe", mLast.getHeaderField("X-xone-title"));
        // Major 300 minor 2 matches no venue, so the list is empty rather than absent.
        assertEquals(0, venues("lookupBeacons", "beacons", "[{\"proximityUUID\":\"" + UUID + "\",\"major\":300,\"minor\":2}]").length());
    }

    @Test
    public void longPollAnswersWhenContentChanges() throws Exception {
        // Without a timestamp the answer comes at once, carrying the html and the timestamp to
        // poll with.
        JSONObject first = new JSONObject(call("GET", "/updates/north-gallery?sdkVersion=1.2.2", null));
        assertTrue(first.getString("html").contains("North Gallery"));
        final String path = "/updates/north-gallery?sdkVersion=1.2.2&timestamp=" + first.getString("timestamp");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> poll = executor.submit(() -> call("GET", path, null));
        // After 300 ms the poll that sent the timestamp must still be open, since the content has
        // not changed.
        Thread.sleep(300);
        assertFalse(poll.isDone());
        // Changing the content releases the held poll; get waits at most 5 s for it.
        mServer.setContent("north-gallery", "<html>Closed today</html>");
        JSONObject update = new JSONObject(poll.get(5, TimeUnit.SECONDS));
        executor.shutdown();
        assertEquals("<html>Closed today</html>", update.getString("html"));
        assertEquals("North Gallery", update.getJSONObject("contentOptions").getString("X-xone-title"));
        assertTrue(update.getBoolean("retry"));
    }
}
