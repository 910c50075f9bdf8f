/*
 * Drives the travel screens against their data: parking, bike stations, transit systems and their
 * routes, stops and arrivals. It checks map markers, list rows and the GeneralWebsiteActivity
 * intents that taps start. One helper pulls a screen's map out of its MapFragment. The other
 * consumes the next started intent, asserts its target and type extra, and returns the Attraction
 * from its data extra. Later tests cover a recycled row, an arrival colour given as a word,
 * screens closed while loading, and a refresh that finds fewer places.
 */
package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanbezo.attractionseekermobile.Adapter.Item_Travel_Stop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class TravelJobsTest extends JobTest {

	/**
	 * The id must name a MapFragment, or the cast throws.
	 */
	private static GoogleMap map(Activity a, int id) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(id)).getMap();
	}

	/**
	 * Precondition: a tap must have started an activity, otherwise i is null and getComponent
	 * throws before any assertion. Each call consumes one started intent.
	 */
	private static Attraction opened(Activity a, String type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(GeneralWebsiteActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(type, i.getStringExtra("type"));
		return i.getParcelableExtra("data");
	}

	@Test
	public void parkingNearbyShowsMarkersAndRowsThatOpenTheirWebsite() throws Exception {
		ParkingActivity a = start(ParkingActivity.class, null);
		GoogleMap map = map(a, R.id.parking_mv_map);
		// Four places give four markers, and marker 0 carries the first place's title.
		assertEquals(4, map.getMarkers().size());
		assertEquals("Times Square Garage", map.getMarkers().get(0).getTitle());
		// Row 1 is expected to show Buy on its ticket control. Since the next started intent is
		// read right after, row() is relied on to tap it, opening the place's website page with
		// type Parking.
		assertEquals("Buy", text(row(a, R.id.parking_lv_data, 1), R.id.item_tickets));
		assertTrue(opened(a, "Parking").website.endsWith("/mobile/v3/site.aspx?id=901"));
		// Clicking the second marker's info window must open that second place.
		map.clickInfoWindow(map.getMarkers().get(1));
		assertEquals("West 46th Street Lot", opened(a, "Parking").title);
	}

	@Test
	public void parkingRefreshSearchesAroundTheMapCentre() throws Exception {
		ParkingActivity a = start(ParkingActivity.class, null);
		GoogleMap map = map(a, R.id.parking_mv_map);
		// Moving the camera to 39.95, -75.15 makes the refresh search around that centre, so the
		// first marker is expected at latitude 39.951 within 1e-6.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.95, -75.15), 14));
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		settle();
		Marker first = map.getMarkers().get(0);
		assertEquals("Independence Mall Garage", first.getTitle());
		assertEquals(39.951, first.getPosition().latitude, 1e-6);
	}

	@Test
	public void bikeStationsNearbyShowAsMarkersAndRowsWithDistance() throws Exception {
		TravelBikeActivity a = start(TravelBikeActivity.class, null);
		// A station's marker snippet states bikes available and free docks.
		assertEquals("9 bikes, 14 docks free", map(a, R.id.travelbike_mv_map).getMarkers().get(0).getSnippet());
		View first = row(a, R.id.travelbike_lv_data, 1);
		assertEquals("Broadway & W 45 St", text(first, R.id.TextViewTitle));
		assertEquals("0.0 mi", text(first, R.id.TextViewDistance));
		assertEquals(4, ((ListView) a.findViewById(R.id.travelbike_lv_data)).getCount());
	}

	@Test
	public void transitSystemLeadsToRoutesStopsAndArrivalsFromNow() throws Exception {
		Activity a = start(TravelActivity.class, null);
		// row() taps the first transit system, and next() moves to the screen that tap started.
		// The chain runs from system to routes, to stops, to arrivals.
		row(a, R.id.travel_lv_data, 0);
		a = next(a);
		View red = row(a, R.id.travelroute_lv_data, 0);
		// The route row's background must be a plain ColorDrawable for this cast; 0xFFD32F2F is
		// the route colour with full alpha.
		assertEquals(0xFFD32F2F, ((ColorDrawable) red.getBackground()).getColor());
		a = next(a);
		assertEquals("Midtown Center", text(row(a, R.id.travelstops_lv_data, 1), R.id.item_title));
		a = next(a);
		// The first arrival is built straight from the adapter rather than tapped, so the arrivals
		// screen is only read.
		View arrival = ((ListView) a.findViewById(R.id.travelstop_lv_data)).getAdapter().getView(0, null, null);
		assertEquals("Red Line to Northside", text(arrival, R.id.item_title));
		int min = Integer.parseInt(text(arrival, R.id.item_time).replace(" min", ""));
		LocalTime at = LocalTime.parse(text(arrival, R.id.item_subtitle).replace("Arrives ", ""), DateTimeFormatter.ofPattern("h:mm a", Locale.US));
		// late is the gap in minutes between the stated clock time and now plus min, wrapped by
		// floorMod so a midnight crossing stays small. With 12:05 AM, now 11:58 PM and min 6: 5 -
		// 1438 - 6 = -1439, which wraps to 1. A clock time one minute early wraps to 1439 and
		// fails.
		int late = Math.floorMod(at.toSecondOfDay() / 60 - LocalTime.now().toSecondOfDay() / 60 - min, 1440);
		assertTrue(text(arrival, R.id.item_subtitle) + " in " + min, late <= 2);
		// The second direction button must reload the arrivals for the other way, so the same
		// first row then names the opposite terminus.
		a.findViewById(R.id.btnDirection2).performClick();
		settle();
		arrival = ((ListView) a.findViewById(R.id.travelstop_lv_data)).getAdapter().getView(0, null, null);
		assertEquals("Red Line to Harbor Terminal", text(arrival, R.id.item_title));
	}

	@Test
	public void travelOptionsOpenTheirPagesAndTheSuggestionForm() throws Exception {
		Activity a = start(TravelActivity.class, null);
		// Rows 1, 4 and 5 open three kinds of page, told apart by the type extra. Travel carries a
		// travel id, TravelPage carries a website, and SuggestTransit has only its type checked.
		row(a, R.id.travel_lv_data, 1);
		assertEquals("2", opened(a, "Travel").travelTravelID);
		row(a, R.id.travel_lv_data, 4);
		assertTrue(opened(a, "TravelPage").website.endsWith("/mobile/v3/site.aspx?id=905"));
		row(a, R.id.travel_lv_data, 5);
		opened(a, "SuggestTransit");
	}

	@Test
	public void travelOptionsFollowTheChosenCity() throws Exception {
		// Stored before start so the screen builds its list for the chosen city. With dmaid 2 only
		// two options remain, and row 0 carries travel id 6.
		MainFunctions.putPref("dmaid", "2", context());
		Activity a = start(TravelActivity.class, null);
		assertEquals(2, ((ListView) a.findViewById(R.id.travel_lv_data)).getCount());
		row(a, R.id.travel_lv_data, 0);
		assertEquals("6", opened(a, "Travel").travelTravelID);
	}

	@Test
	public void aRecycledParkingRowShowsTicketsOnlyForItsOwnPlace() throws Exception {
		ListView lv = (ListView) start(ParkingActivity.class, null).findViewById(R.id.parking_lv_data);
		// Position 1's view, which shows Buy, is handed to getView as the convertView for position
		// 2. The reused view must therefore hide the ticket control again for a place without
		// tickets.
		View recycled = lv.getAdapter().getView(2, lv.getAdapter().getView(1, null, lv), lv);
		assertEquals("West 46th Street Lot", text(recycled, R.id.item_header));
		assertTrue(recycled.findViewById(R.id.item_tickets).getVisibility() != View.VISIBLE);
	}

	@Test
	public void anArrivalWithAColourThatIsNotHexStillShows() throws Exception {
		Attraction arrival = new Attraction();
		arrival.title = "Red Line to Northside";
		arrival.colorText = "white";
		arrival.colorHEX = "#D32F2F";
		// Built directly with nulls for the remaining arguments. colorText is a word rather than
		// hex, and the view must still be built with its title.
		View v = new Item_Travel_Stop(arrival).getView(LayoutInflater.from(context()), null, 0, null, context(), null, null, null);
		assertEquals("Red Line to Northside", text(v, R.id.item_title));
	}

	@Test
	public void aTravelScreenClosedWhileItsListLoadsDoesNotCrash() throws Exception {
		for (Class<? extends Activity> type : java.util.Arrays.asList(TravelActivity.class, TravelBikeActivity.class, ParkingActivity.class)) {
			// Each screen is paused and resumed, then torn down after a real one-second wait while
			// its list may still be loading. settle lets the remaining work run, and the test
			// passes if nothing throws.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type).setup();
			c.pause().resume();
			Thread.sleep(1000);
			c.pause().stop().destroy();
			settle();
		}
	}

	@Test
	public void aParkingRefreshWithNothingNearLeavesNoStaleRowToTap() throws Exception {
		// Set before start; the screen still shows four places at first.
		MainFunctions.putPref("preferences_dist_high", "10", context());
		ParkingActivity a = start(ParkingActivity.class, null);
		assertEquals(4, ((ListView) a.findViewById(R.id.parking_lv_data)).getCount());
		// The centre moves to 45.0, -100.0, where the refresh leaves only 2 rows. Tapping row 1
		// must then start nothing, or an intent without a place, rather than the place shown
		// before.
		map(a, R.id.parking_mv_map).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.0, -100.0), 14));
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		settle();
		assertEquals(2, ((ListView) a.findViewById(R.id.parking_lv_data)).getCount());
		row(a, R.id.parking_lv_data, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		// A null intent, meaning no activity started, passes as well.
		assertEquals(null, i == null ? null : i.getParcelableExtra("data"));
	}
}
