/*
 * Starts each of twelve location-following screens in turn under Robolectric and feeds the shadow
 * location manager two network locations per screen. After each location it checks that the
 * latitude preference holds that location's latitude. After tearing the screen down it checks that
 * no location update listener is still registered. The time stamp keeps growing across screens, so
 * every location is newer than any before it.
 */
package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The screens that follow the device: each new fix reaches the feed's settings, and a closed screen stops listening. */
public class LocationJobsTest extends JobTest {

	@Test
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void screensTakeEachNewFixAndStopListeningWhenClosed() throws Exception {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// The locations below carry the network provider, which is switched on here so that
		// screens listening to it can receive them.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Attraction museum = BrowseListsJobsTest.record("101", "Museum");
		Object[][] screens = {
				{DiscoverActivity.class, new Intent()},
				{EventListActivity.class, new Intent()},
				{CityGuideActivity.class, new Intent()},
				{FavoriteActivity.class, new Intent()},
				{LocationActivity.class, new Intent()},
				{LoginActivity.class, new Intent()},
				{MemberListActivity.class, new Intent().putExtra("type", "Coasters")},
				{POIActivity.class, new Intent().putExtra("data", museum)},
				{TravelBikeActivity.class, new Intent()},
				{GeneralWebsiteActivity.class, new Intent().putExtra("type", "Website").putExtra("data", museum)},
				{MessageDetailsActivity.class, new Intent().putExtra("data", museum)},
				{AlertDetailsActivity.class, new Intent().putExtra("data", museum)}};
		// Shared by all screens, and each location adds 300 s in nanoseconds. The first screen's
		// locations sit at 300 and 600 s, and the last screen's at 6900 and 7200 s (24 locations ×
		// 300 s).
		long time = 0;
		for (Object[] screen : screens) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity((Class) screen[0], (Intent) screen[1]).setup();
			settle();
			// Two fixes, the second five minutes later and about 1.1 km further north.
			for (int n = 1; n <= 2; n++) {
				// n = 1 gives about 40.76 and n = 2 about 40.77. The check below compares the
				// preference with Double.toString of this exact double, so the stored string must
				// use the same formatting.
				double latitude = 40.75 + n / 100.0;
				Location fix = new Location(LocationManager.NETWORK_PROVIDER);
				fix.setLatitude(latitude);
				fix.setLongitude(-73.98);
				fix.setElapsedRealtimeNanos(time += 300000000000L);
				shadowOf(lm).simulateLocation(fix);
				settle();
				assertEquals(screen[0].toString(), Double.toString(latitude), MainFunctions.getPref("latitude", context()));
			}
			c.pause().stop().destroy();
			// After destroy the shadow must list no listener, so a screen that registers during
			// setup has to unregister somewhere in pause, stop or destroy.
			assertEquals(screen[0].toString(), 0, shadowOf(lm).getLocationUpdateListeners().size());
		}
	}
}
