/*
 * Tests venue handling against BeaconServer on loopback. A seen iBeacon enters its venue, the
 * listing opens in ListingActivity and follows content the server changes, and the venue is exited
 * once the beacon stays unseen past the threshold plus the debounce. Other tests cover a location
 * fix that fetches nearby venues and caches their listings, after which a fix inside the answered
 * radius asks the server nothing. They also cover auto tips shown in the resumed activity with a
 * style or exclusion set per class, and a TurboUpdater restarted after a failed poll. The listener
 * records each callback in a thread-safe list, tagged with whether it ran on the main looper.
 */
package com.pelvera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvera.LocationContext;
import com.pelvera.XoneListener;
import com.pelvera.XoneManager;
import com.pelvera.XoneTip;
import com.pelvera.XoneTipStyle;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.beacon.BeaconServer;

/** Venues entered, preloaded, tipped and updated, against the stand-in beacon service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VenueTest {

    /**
     * Proximity UUID passed to Host.iBeacon for every advertised beacon in these tests.
     */
    static final UUID UUID_OF_SERVICE = UUID.fromString("8492e75f-4fd6-469d-b132-043fe94921d8");
    private BeaconServer mServer;
    /**
     * Callbacks append from other threads, so a copy-on-write list keeps the test thread's reads
     * consistent.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    /**
     * Volatile because it is written by the callback and read by the polling test thread.
     */
    private volatile LocationContextImpl mEntered;
    /**
     * System.nanoTime at the last exit, compared with the last sighting to check the exit delay.
     */
    private volatile long mExitedNanos;

    private final XoneListener mListener = new XoneListener() {
        public void onEnteredXoneLocation(LocationContext context) {
            // The cast relies on the library passing its own LocationContextImpl.
            mEntered = (LocationContextImpl) context;
            // The " main" suffix lets assertions check that the callback ran on the main looper.
            mEvents.add("enter " + context.getIdentifier() + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
        }

        public void onExitedXoneLocation(LocationContext context) {
            mExitedNanos = System.nanoTime();
            mEvents.add("exit " + context.getIdentifier() + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
        }
    };

    /** A device, the service on loopback, short exit timings. */
    static BeaconServer serve() throws Exception {
        Host.device(true);
        BeaconServer server = BeaconServer.start(0);
        // A 1 s exit threshold, an 800 ms exit debounce and no enter/exit delay keep the exit test
        // short; the URL uses the port the server picked from port 0.
        Host.config("beaconServiceBaseUrl", "http://localhost:" + server.getPort(), "beaconExitThresholdSeconds", 1,
                "exitVenueDebounceDelayMilliseconds", 800, "enterExitDelayMilliseconds", 0);
        return server;
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static String listing(Activity host) {
        // Builds the listing from the host's next started intent, so each call consumes one
        // started activity.
        Activity listing = Robolectric.buildActivity(ListingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The WebView is taken as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) listing.findViewById(android.R.id.content)).getChildAt(0);
        // Answers "title: html", using the data last passed to loadDataWithBaseURL.
        return listing.getTitle() + ": " + shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    @Config(instrumentedPackages = "sandbox.venue.enter")
    public void aSeenBeaconEntersItsVenueWithListingAndLiveContentAndItsAbsenceExitsAfterTheDebounce() throws Exception {
        mServer = serve();
        XoneManager.setListener(mListener);
        Host.start();
        Host.advertise("AA:BB:CC:00:00:03", Host.iBeacon(UUID_OF_SERVICE, 300, 1));
        // Taken right after advertising, as the reference point for the exit delay.
        long lastSeen = System.nanoTime();

        assertTrue(Host.await(() -> !mEvents.isEmpty(), 5000));
        assertEquals(Arrays.asList("enter north-gallery main"), mEvents);
        // Entering must have cost exactly one lookupBeacons request.
        assertEquals(Arrays.asList("lookupBeacons"), mServer.getCommands());
        assertSame(mEntered, XoneManager.getCurrentContext());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XoneManager.showListingActivity(mEntered, host);
        assertTrue(listing(host).matches("North Gallery: .*<h1>North Gallery</h1>.*"));

        mServer.setContent("north-gallery", "<p>Closed today</p>");
        // New content arrives asynchronously, so the entered context's HTML is polled.
        assertTrue("the listing follows the service", Host.await(() -> "<p>Closed today</p>".equals(mEntered.getHtml()), 5000));
        XoneManager.showListingActivity(mEntered, host);
        assertEquals("North Gallery: <p>Closed today</p>", listing(host));

        // 8000 ms leaves room for the exit threshold plus the debounce.
        assertTrue(Host.await(() -> mEvents.size() == 2, 8000));
        assertEquals("exit north-gallery main", mEvents.get(1));
        // 1 s unseen plus 0.8 s debounce means the exit must come more than 1,800,000,000 ns after
        // the sighting.
        assertTrue("unseen 1 s, then 0.8 s debounce", mExitedNanos - lastSeen > 1800000000L);
        assertNull(XoneManager.getCurrentContext());
        // Tracked events must hold the enter before the exit, both naming the door beacon.
        assertTrue(TrackedEventsManager.getInstance().fetchItemsToSend().toString()
                .matches(".*enteredBeaconRegion.*north-gallery-door.*exitedBeaconRegion.*north-gallery-door.*"));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.venue.prefetch")
    public void aLocationFetchesNearbyVenuesAndPreloadsTheirListingsAndAFixInsideTheAnsweredRadiusAsksNothing() throws Exception {
        mServer = serve();
        XoneManager.setListener(mListener);
        Host.start();
        Host.fix(40.7, -74.0);
        // Preloaded listings are files in this cache directory, one per venue, so a count of two
        // means two venues were cached.
        final File cache = new File(Host.app().getCacheDir(), "XoneWebContentCache");
        assertTrue("harbour museum and central cafe, not the gallery 4 km off",
                Host.await(() -> cache.list() != null && cache.list().length == 2, 5000));
        assertEquals(Arrays.asList("nearbyVenues"), mServer.getCommands());
        final List<String> options = new CopyOnWriteArrayList<>();
        // The list is checked right after load without waiting, so a preloaded URL must answer
        // from the cache synchronously.
        WebContentLoader.getInstance().load("http://localhost:" + mServer.getPort() + "/content/harbour-museum", new WebContentLoader.Callback() {
            public void loaded(String html, Map<String, String> contentOptions) {
                options.add(contentOptions.get("X-xone-title"));
            }

            public void error(Exception e) {
            }
        });
        assertEquals("from the cache, with the header's options", Arrays.asList("Harbour Museum"), options);

        // This fix lies within the radius already answered, so no second nearbyVenues call should
        // follow.
        Host.fix(40.705, -74.005);
        Host.settle();
        Host.advertise("AA:BB:CC:00:00:02", Host.iBeacon(UUID_OF_SERVICE, 200, 1));
        assertTrue(Host.await(() -> !mEvents.isEmpty(), 5000));
        assertEquals(Arrays.asList("enter central-cafe main"), mEvents);
        // The entered venue's HTML is expected to hold the preloaded listing.
        assertTrue(mEntered.getHtml().contains("Coffee, cake"));
        // Waits 500 ms and expects the command count to stay at one.
        assertFalse(Host.await(() -> mServer.getCommands().size() > 1, 500));
    }

    /**
     * These empty activity classes let auto tips be configured per class: Plain keeps the default,
     * Styled gets red, and Quiet is excluded.
     */
    public static class Plain extends Activity {
    }

    public static class Styled extends Activity {
    }

    public static class Quiet extends Activity {
    }

    /**
     * Returns the first LinearLayout child of the content frame, taken to be the tip, or null when
     * none is shown.
     */
    private static LinearLayout tip(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LinearLayout) {
                return (LinearLayout) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    @Config(instrumentedPackages = "sandbox.venue.tips")
    public void autoTipsShowTheEnteredVenueInTheResumedActivityInItsStyleUnlessExcludedAndRecordShownAndDismissed() throws Exception {
        mServer = serve();
        final AtomicInteger dismissed = new AtomicInteger();
        ActivityController<Plain> plain = Robolectric.buildActivity(Plain.class).setup();
        // Auto tips are enabled from a resumed Plain activity with a null second argument, and
        // dismissals are counted.
        XoneManager.enableAutoTips(plain.get(), null, new XoneTip.XoneTipListener() {
            public void onTipTapped(XoneTip tip) {
            }

            public void onTipDismissed(XoneTip tip) {
                dismissed.incrementAndGet();
            }
        });
        XoneManager.configureAutoTipStyle(Styled.class, XoneTipStyle.newBuilder().setBackgroundColor(Color.RED).build());
        XoneManager.disableAutoTips(Quiet.class);
        Host.start();
        Host.advertise("AA:BB:CC:00:00:03", Host.iBeacon(UUID_OF_SERVICE, 300, 1));

        assertTrue(Host.await(() -> tip(plain.get()) != null, 5000));
        assertEquals("North Gallery", ((TextView) tip(plain.get()).getChildAt(0)).getText().toString());
        // The default tip is expected to have a dark gray background.
        assertEquals(Color.DKGRAY, ((ColorDrawable) tip(plain.get()).getBackground()).getColor());
        // Pausing Plain and resuming Styled should move the tip from one to the other.
        plain.pause();
        ActivityController<Styled> styled = Robolectric.buildActivity(Styled.class).setup();
        Host.settle();
        assertNull(tip(plain.get()));
        assertEquals(Color.RED, ((ColorDrawable) tip(styled.get()).getBackground()).getColor());
        styled.pause();
        ActivityController<Quiet> quiet = Robolectric.buildActivity(Quiet.class).setup();
        Host.settle();
        // Quiet is excluded and Styled is paused, so neither shows a tip.
        assertNull(tip(quiet.get()));
        assertNull(tip(styled.get()));

        quiet.pause();
        // Resuming Styled brings its tip back, and the tip's second child is tapped as the dismiss
        // control.
        styled.resume();
        tip(styled.get()).getChildAt(1).performClick();
        Host.settle();
        assertNull(tip(styled.get()));
        assertEquals(1, dismissed.get());
        assertTrue(TrackedEventsManager.getInstance().fetchItemsToSend().toString()
                .matches(".*stockTipShown.*north-gallery.*stockTipDismissedByUser.*north-gallery.*"));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.venue.restart")
    public void liveUpdatesStoppedAndStartedAfterAFailedPollKeepOnePollLoop() throws Exception {
        mServer = serve();
        Host.start();
        final AtomicInteger polls = new AtomicInteger();
        // A loopback server that counts requests and answers each one with 503 and no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            polls.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        // The updater is pointed at the failing server with a callback that does nothing.
        final TurboUpdater updater = new TurboUpdater("http://localhost:" + failing.getAddress().getPort() + "/updates/x",
                (html, contentOptions, venueDescription) -> { });
        // start and stop run on the service thread, and get() waits for each task.
        XoneService.runOnServiceThread(updater::start).get();
        assertTrue(Host.await(() -> polls.get() == 1, 3000));
        // Stopping and starting in one task right after the failed poll checks that the old loop's
        // retry does not run alongside the new loop.
        XoneService.runOnServiceThread(() -> {
            updater.stop();
            updater.start();
        }).get();
        Thread.sleep(6000);
        // After 6 s exactly three requests are expected; a second live loop would push the count
        // higher.
        assertEquals("the failed poll and one retry of the started loop", 3, polls.get());
        failing.stop(0);
    }
}
