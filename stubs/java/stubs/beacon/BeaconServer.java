// Stands in for the beacon service: venue lookup, listing HTML, live updates and uploads, on loopback only.
package stubs.beacon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconServer {
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Map<String, JSONObject> mVenues = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Long> mTimestamps = new HashMap<String, Long>();
    private final double mDistanceThreshold;
    private final long mLongPollMillis;
    private JSONObject mConfig;
    private boolean mDisabled;
    private int mSoftDisableUntil;
    private boolean mStopped;
    private final List<String> mCommands = new ArrayList<String>();
    private final List<JSONObject> mTrackedEvents = new ArrayList<JSONObject>();
    private final List<JSONObject> mLoggedErrors = new ArrayList<JSONObject>();
    private final List<JSONObject> mMetrics = new ArrayList<JSONObject>();

    private BeaconServer(int port) throws IOException {
        try {
            JSONObject data = new JSONObject(read(BeaconServer.class.getResourceAsStream("/beacon/venues.json")));
            mDistanceThreshold = data.getDouble("distanceThreshold");
            mLongPollMillis = data.getLong("longPollSeconds") * 1000;
            mConfig = data.getJSONObject("config");
            JSONArray venues = data.getJSONArray("venues");
            for (int i = 0; i < venues.length(); i++) {
                JSONObject venue = venues.getJSONObject(i);
                mVenues.put(venue.getString("identifier"), venue);
                mTimestamps.put(venue.getString("identifier"), System.currentTimeMillis());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    public static BeaconServer start(int port) throws IOException {
        BeaconServer server = new BeaconServer(port);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        synchronized (this) {
            mStopped = true;
            notifyAll();
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public synchronized void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    public synchronized void setSoftDisableUntil(int secondsSinceEpoch) {
        mSoftDisableUntil = secondsSinceEpoch;
    }

    public synchronized void setConfig(JSONObject config) {
        mConfig = config;
    }

    /** Replaces a venue's listing HTML and wakes the long polls waiting on it. */
    public synchronized void setContent(String venueId, String html) throws JSONException {
        mVenues.get(venueId).put("html", html);
        mTimestamps.put(venueId, Math.max(System.currentTimeMillis(), mTimestamps.get(venueId) + 1));
        notifyAll();
    }

    public synchronized List<String> getCommands() {
        return new ArrayList<String>(mCommands);
    }

    public synchronized List<JSONObject> getTrackedEvents() {
        return new ArrayList<JSONObject>(mTrackedEvents);
    }

    public synchronized List<JSONObject> getLoggedErrors() {
        return new ArrayList<JSONObject>(mLoggedErrors);
    }

    public synchronized List<JSONObject> getMetrics() {
        return new ArrayList<JSONObject>(mMetrics);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String last = path.length > 0 ? path[path.length - 1] : "";
            String parent = path.length > 1 ? path[path.length - 2] : "";
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if ("POST".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "application/json", command(last, query, parseForm(read(exchange.getRequestBody())), base));
            } else if ("content".equals(parent)) {
                content(exchange, last);
            } else if ("updates".equals(parent)) {
                send(exchange, 200, "application/json", update(last, query.get("timestamp"), base));
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (JSONException | RuntimeException | InterruptedException e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** A Mothership POST: answers the command, keeps the uploads, adds the kill switch and a newer config. */
    private synchronized String command(String command, Map<String, String> query, Map<String, String> form, String base)
            throws JSONException {
        JSONObject response = new JSONObject();
        if ("nearbyVenues".equals(command)) {
            JSONObject location = new JSONObject(query.get("location"));
            JSONArray venues = new JSONArray();
            for (JSONObject venue : mVenues.values()) {
                if (distance(location, venue) <= mDistanceThreshold) venues.put(venueInfo(venue, base));
            }
            response.put("venues", venues).put("distanceThreshold", mDistanceThreshold);
        } else if ("lookupBeacons".equals(command)) {
            JSONArray beacons = new JSONArray(query.get("beacons"));
            JSONArray venues = new JSONArray();
            for (JSONObject venue : mVenues.values()) {
                if (hasBeacon(venue.getJSONArray("regions"), beacons)) venues.put(venueInfo(venue, base));
            }
            response.put("venues", venues);
        }
        mCommands.add(command);
        keep(form.get("trackedEvents"), mTrackedEvents);
        keep(form.get("loggedErrors"), mLoggedErrors);
        if (form.get("metrics") != null) mMetrics.add(new JSONObject(form.get("metrics")));
        response.put("disable", mDisabled).put("softDisableUntilSecondsSinceEpoch", mSoftDisableUntil);
        if (!mConfig.optString("configVersion").equals(query.get("configVersion"))) response.put("config", mConfig);
        return response.toString();
    }

    private void content(HttpExchange exchange, String venueId) throws IOException, JSONException {
        String html;
        JSONObject options;
        synchronized (this) {
            JSONObject venue = mVenues.get(venueId);
            if (venue == null) {
                send(exchange, 404, "text/plain", "No venue " + venueId);
                return;
            }
            html = venue.getString("html");
            options = contentOptions(venue);
        }
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            String key = keys.next();
            exchange.getResponseHeaders().add(key, options.getString(key));
        }
        send(exchange, 200, "text/html; charset=UTF-8", html);
    }

    /** Long poll: answers at once if the venue changed after timestamp (or none was given), else on change or timeout. */
    private synchronized String update(String venueId, String timestamp, String base)
            throws JSONException, InterruptedException {
        JSONObject venue = mVenues.get(venueId);
        if (venue == null) return new JSONObject().put("retry", false).toString();
        long since = timestamp == null ? -1 : Long.parseLong(timestamp);
        long deadline = System.currentTimeMillis() + mLongPollMillis;
        while (mTimestamps.get(venueId) <= since && !mStopped && System.currentTimeMillis() < deadline) {
            wait(Math.max(1, deadline - System.currentTimeMillis()));
        }
        JSONObject response = new JSONObject().put("retry", true)
                .put("timestamp", String.valueOf(mTimestamps.get(venueId)));
        if (mTimestamps.get(venueId) > since) {
            response.put("html", venue.getString("html")).put("contentOptions", contentOptions(venue))
                    .put("venueDescription", venueInfo(venue, base));
        }
        return response.toString();
    }

    private JSONObject venueInfo(JSONObject venue, String base) throws JSONException {
        String id = venue.getString("identifier");
        return new JSONObject().put("identifier", id).put("name", venue.getString("name"))
                .put("latitude", venue.getDouble("latitude")).put("longitude", venue.getDouble("longitude"))
                .put("contentUrl", base + "/content/" + id).put("updateUrl", base + "/updates/" + id)
                .put("regions", venue.getJSONArray("regions"));
    }

    /** Header names as the client sees them: the JDK server sends "X-xone-title" for any case of the name. */
    private JSONObject contentOptions(JSONObject venue) throws JSONException {
        JSONObject options = new JSONObject();
        JSONObject raw = venue.getJSONObject("contentOptions");
        String prefix = mConfig.optString("contentOptionsHeaderPrefix", "X-Xone-");
        for (Iterator<String> keys = raw.keys(); keys.hasNext(); ) {
            String key = keys.next();
            options.put(prefix.charAt(0) + (prefix.substring(1) + key).toLowerCase(Locale.ROOT), raw.getString(key));
        }
        return options;
    }

    private static boolean hasBeacon(JSONArray regions, JSONArray beacons) throws JSONException {
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.getJSONObject(i).getJSONObject("beaconRegion");
            for (int j = 0; j < beacons.length(); j++) {
                JSONObject beacon = beacons.getJSONObject(j);
                if (region.getString("proximityUUID").equalsIgnoreCase(beacon.getString("proximityUUID"))
                        && region.getInt("major") == beacon.getInt("major")
                        && region.getInt("minor") == beacon.getInt("minor")) return true;
            }
        }
        return false;
    }

    /** Great-circle distance in meters between a posted location and a venue. */
    private static double distance(JSONObject a, JSONObject b) throws JSONException {
        double lat1 = Math.toRadians(a.getDouble("latitude")), lat2 = Math.toRadians(b.getDouble("latitude"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getDouble("longitude") - a.getDouble("longitude"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static void keep(String array, List<JSONObject> into) throws JSONException {
        if (array == null) return;
        JSONArray items = new JSONArray(array);
        for (int i = 0; i < items.length(); i++) into.add(items.getJSONObject(i));
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (form == null || form.isEmpty()) return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        BeaconServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        System.out.println("Beacon service stand-in listening on port " + server.getPort());
    }
}
