/*
 * Walks the city guide screens against the stub backend: from a Discover city into its guide, then
 * into neighbourhoods, lists, an attraction's points of interest and the nearby map, checking row
 * texts and what each tap starts. Helpers lay a list out before reading a row, tap a row the way
 * its views answer, and take the next started intent, asserting its screen and returning its
 * parcelled Attraction. JobTest's next then builds that screen so the walk can go on, and guide
 * opens a city guide in GPS mode for a given dmaid.
 */
package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GuideJobsTest extends JobTest {

	/** The row a user sees at position n of the list (laid out tall enough to hold them all). */
	private static View laidOutRow(Activity a, int list, int n) {
		// Laying out at 720 by 20000 pixels makes every row a child of the unscrolled list, so
		// child n is position n; each call lays the list out again, so the row reflects the
		// adapter's current data.
		ListView lv = (ListView) a.findViewById(list);
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 20000);
		return lv.getChildAt(n);
	}

	/** The position of the row whose view id shows this text. */
	private static int find(Activity a, int list, int id, String shown) {
		ListView lv = (ListView) a.findViewById(list);
		for (int n = 0; n < lv.getCount(); n++) {
			TextView v = (TextView) laidOutRow(a, list, n).findViewById(id);
			// Rows with no view of that id are skipped; if no row matches, an AssertionError
			// naming the text fails the test.
			if (v != null && v.getText().toString().equals(shown)) {
				return n;
			}
		}
		throw new AssertionError(shown);
	}

	/** The page of a rotator that shows this title. */
	private static View page(View rotator, String title) {
		ViewPager pager = (ViewPager) rotator.findViewById(R.id.item_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.item_title).equals(title)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError(title);
	}

	/** Taps row n: the row's own listener when it has one, else the list's. */
	private static View tap(Activity a, int list, int n) {
		ListView lv = (ListView) a.findViewById(list);
		View v = laidOutRow(a, list, n);
		// performClick returns false when the row has no click listener of its own, and only then
		// is the list's item click fired with the adapter's id for n.
		if (!v.performClick()) {
			lv.performItemClick(v, n, lv.getItemIdAtPosition(n));
		}
		return v;
	}

	/**
	 * Consumes the next started intent, so a second call sees the screen started after it; with
	 * nothing started the intent is null and the call fails.
	 */
	private static Attraction opened(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i.getParcelableExtra("data");
	}

	private static Activity guide(String dmaid) throws Exception {
		MainFunctions.putPref("gpsstatus", "GPS", context());
		MainFunctions.putPref("dmaid", dmaid, context());
		return start(CityGuideActivity.class, null);
	}

	@Test
	public void cityTappedOnDiscoverOpensItsGuide() throws Exception {
		Activity d = start(DiscoverActivity.class, new Intent());
		page(laidOutRow(d, R.id.discover_lv_full, 0), "New York").findViewById(R.id.item_btn_action).performClick();
		Activity a = next(d);
		assertEquals("New York", ((CityGuideActivity) a).getSupportActionBar().getTitle());
		page(laidOutRow(a, R.id.cityguide_lv_full, 0), "Zoo Summer Pass").findViewById(R.id.item_btn_action).performClick();
		assertEquals("701", opened(a, DetailActivity.class).alertID);
		// Rows 1 and 2 are the Neighborhoods and Local entries; row 3 opens the city's description
		// page and row 10 an attraction.
		assertEquals("Neighborhoods", text(laidOutRow(a, R.id.cityguide_lv_full, 1), R.id.item_name));
		assertEquals("Local", text(laidOutRow(a, R.id.cityguide_lv_full, 2), R.id.item_name));
		tap(a, R.id.cityguide_lv_full, 3);
		assertEquals("The city that never sleeps.", opened(a, GeneralWebsiteActivity.class).description);
		tap(a, R.id.cityguide_lv_full, 10);
		assertEquals("Broad Lights Theater", opened(a, DetailActivity.class).title);
	}

	@Test
	public void neighbourhoodsOpenTheirOwnGuideWhoseParentGuideLeadsBack() throws Exception {
		Activity a = guide("1");
		tap(a, R.id.cityguide_lv_full, 1);
		a = next(a);
		assertEquals("Boroughs", text(laidOutRow(a, R.id.neighborhoods_lv_full, 0), R.id.item_name));
		assertEquals("Manhattan", text(laidOutRow(a, R.id.neighborhoods_lv_full, 2), R.id.item_name));
		tap(a, R.id.neighborhoods_lv_full, 1);
		a = next(a);
		assertEquals("Brooklyn", ((CityGuideActivity) a).getSupportActionBar().getTitle());
		assertEquals("Map", text(laidOutRow(a, R.id.cityguide_lv_full, 1), R.id.item_name));
		assertEquals("Botanic Gardens", text(laidOutRow(a, R.id.cityguide_lv_full, 7), R.id.item_header));
		// The guide menu item of a neighbourhood's guide sets dmaid back to the parent city, 1
		// here, and starts the New York guide.
		shadowOf(a).clickMenuItem(R.integer.menu_guide);
		assertEquals("1", MainFunctions.getPref("dmaid", context()));
		assertEquals("New York", ((CityGuideActivity) next(a)).getSupportActionBar().getTitle());
	}

	@Test
	public void cityListsOpenTheList() throws Exception {
		Activity a = guide("1");
		tap(a, R.id.cityguide_lv_full, 2);
		a = next(a);
		assertEquals(2, ((ListView) a.findViewById(R.id.cityguide_local_lv_full)).getCount());
		tap(a, R.id.cityguide_local_lv_full, 1);
		assertEquals("Family Weekend", opened(a, ListActivity.class).name);
	}

	@Test
	public void attractionPoisAreGroupedByTypeWithWaitTimes() throws Exception {
		Activity a = guide("1");
		tap(a, R.id.cityguide_lv_full, find(a, R.id.cityguide_lv_full, R.id.item_header, "Northside Zoo"));
		a = next(a);
		tap(a, R.id.detail_lv_data, find(a, R.id.detail_lv_data, R.id.item_label, "Points of Interest"));
		a = next(a);
		List<String> rows = new ArrayList<String>();
		for (int n = 0; n < ((ListView) a.findViewById(R.id.poi_lv_data)).getCount(); n++) {
			View v = laidOutRow(a, R.id.poi_lv_data, n);
			// Rows with no item_header view are written as "#" plus their item_name, so the
			// expected list reads as the groups Rides, Shows and Shops, each followed by its
			// entries; row 2 is then Wild Asia Monorail and row 4 Sea Lion Splash.
			rows.add(v.findViewById(R.id.item_header) == null ? "#" + text(v, R.id.item_name) : text(v, R.id.item_header));
		}
		assertEquals("[#Rides, Bug Carousel, Wild Asia Monorail, #Shows, Sea Lion Splash, #Shops, Safari Outfitters]", rows.toString());
		assertEquals("25 min", text(laidOutRow(a, R.id.poi_lv_data, 2), R.id.item_wait_time));
		tap(a, R.id.poi_lv_data, 4);
		assertEquals("802", opened(a, DetailActivity.class).attractionID);
	}

	@Test
	public void mapHoldsOneMarkerPerNearbyItemAndOpensIt() throws Exception {
		Activity a = guide("1");
		tap(a, R.id.cityguide_lv_full, 4);
		a = next(a);
		GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.location_mv_map)).getMap();
		int rows = ((ListView) a.findViewById(R.id.location_lv_data)).getCount();
		List<Marker> markers = map.getMarkers();
		// Row 1 pairs with marker 0 and the last row starts a Suggest screen, and there are two
		// fewer markers than rows: 10 rows would carry 8 markers.
		assertEquals(rows - 2, markers.size());
		assertEquals(40.758, map.getCameraPosition().target.latitude, 1e-3);
		map.clickInfoWindow(markers.get(2));
		assertEquals(markers.get(2).getTitle(), opened(a, DetailActivity.class).title);
		tap(a, R.id.location_lv_data, 1);
		assertEquals(markers.get(0).getTitle(), opened(a, DetailActivity.class).title);
		tap(a, R.id.location_lv_data, rows - 1);
		assertEquals("Suggest", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
	}

	@Test
	public void mapRefreshSearchesTheMapCentre() throws Exception {
		Activity a = guide("1");
		tap(a, R.id.cityguide_lv_full, 4);
		a = next(a);
		GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.location_mv_map)).getMap();
		// After the camera moves to 39.95, -75.15 at zoom 14, refresh must switch location mode to
		// IND and load markers for the map centre, led by Liberty Bell Hall and fewer than 8 in
		// number.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.95, -75.15), 14));
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		settle();
		assertEquals("IND", MainFunctions.getPref("gpsstatus", context()));
		assertEquals("Liberty Bell Hall", map.getMarkers().get(0).getTitle());
		assertTrue(map.getMarkers().size() < 8);
	}

	@Test
	public void mapListRefetchThatFailsOpensNoItemOfTheEarlierLoad() throws Exception {
		Activity a = guide("1");
		tap(a, R.id.cityguide_lv_full, 4);
		a = next(a);
		// Pointing dataurl at port 1 on localhost makes the re-centre fetch fail; the list must
		// fall back to 2 rows, and row 1 must start nothing, so no item of the earlier load stays
		// behind it.
		MainFunctions.putPref("dataurl", "http://localhost:1", context());
		((LocationActivity) a).onClickReCenter(null);
		settle();
		assertEquals(2, ((ListView) a.findViewById(R.id.location_lv_data)).getCount());
		tap(a, R.id.location_lv_data, 1);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
