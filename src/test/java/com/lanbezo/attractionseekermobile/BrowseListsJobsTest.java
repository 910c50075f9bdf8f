/*
 * Helpers find a row by its first cell (find) or tap it by position (tap), and record builds an
 * Attraction with only an id and a name to pass as the data extra. Server view counts are read
 * through hits(), which posts to hit.aspx at the dataurl preference, and the screens under test
 * must add two to them. Several tests drive the lifecycle by hand through ActivityController.
 * Those tests check that a refetch follows the filter preferences, and that leaving a screen
 * before its queued answer is shown does not throw.
 */
package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/** Lists, events, offers, alerts and the walkthrough, against the stub server. */
public class BrowseListsJobsTest extends JobTest {

	/**
	 * Matches the first cell only, so "title|" keeps a longer title that only starts with the same
	 * words from matching; returns the first such index, or -1 if there is none.
	 */
	static int find(List<String> rows, String title) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(title + "|")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clicks by position alone, with no check of what the row says.
	 */
	static void tap(Activity a, int listId, int row) throws InterruptedException {
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		settle();
	}

	static Attraction record(String attractionID, String name) {
		// Every field other than the id and the name is left at its default.
		Attraction a = new Attraction();
		a.attractionID = attractionID;
		a.name = name;
		return a;
	}

	@Test
	public void listShowsItsItemsOpensOneAndReloadsWithTheFilter() throws Exception {
		ActivityController<ListActivity> c = Robolectric.buildActivity(ListActivity.class,
				new Intent(context(), ListActivity.class).putExtra("data", record("501", "Free Things To Do"))).setup();
		settle();
		List<String> rows = rows(c.get(), R.id.list_lv_full);
		assertEquals(4, rows.size());
		assertTrue(rows.toString(), rows.get(0).startsWith("Greenway Park|") && rows.toString().contains("Sample Sale Weekend|"));
		// The list's title is the name of the record passed in.
		assertEquals("Free Things To Do", c.get().getSupportActionBar().getTitle());
		tap(c.get(), R.id.list_lv_full, 0);
		Activity detail = next(c.get());
		assertEquals("Greenway Park", ((Attraction) detail.getIntent().getParcelableExtra("data")).title);

		// Turning category 7 off and restarting the activity makes it fetch again: 3 rows are
		// left, without Greenway Park.
		MainFunctions.putPref("filter_cat_7", "False", context());
		c.stop().restart().resume();
		settle();
		rows = rows(c.get(), R.id.list_lv_full);
		assertEquals(3, rows.size());
		assertEquals(-1, find(rows, "Greenway Park"));
	}

	@Test
	public void eventsInTheDateWindowUnderDateHeadersOpenAndSuggest() throws Exception {
		EventListActivity events = start(EventListActivity.class, new Intent());
		List<String> rows = rows(events, R.id.eventlist_lv_data);
		Set<String> headers = new HashSet<String>();
		String header = null;
		for (String row : rows) {
			// Rows without " at " are date headers: each header must be new, since a repeat makes
			// HashSet.add return false, and each event row must contain the header above it
			// followed by " at ".
			if (!row.contains(" at ")) {
				assertTrue(row, headers.add(header = row.replace("|", "")));
			} else {
				assertTrue(row, row.contains("|" + header + " at "));
			}
		}
		// Index 1 is the first event, right under the first header.
		assertEquals(1, find(rows, "Evening Musical"));
		assertTrue(find(rows, "Sample Sale Weekend") > 0);
		// An event outside the shown date window is not listed.
		assertEquals(-1, find(rows, "Late Night at the Museum"));
		tap(events, R.id.eventlist_lv_data, 0);
		// Tapping a header starts nothing.
		assertEquals(null, shadowOf(events).getNextStartedActivity());
		tap(events, R.id.eventlist_lv_data, find(rows, "City Jazz Night"));
		assertEquals("City Jazz Night", ((Attraction) next(events).getIntent().getParcelableExtra("data")).title);
		shadowOf(events).clickMenuItem(R.integer.menu_suggestion);
		assertEquals("SuggestEvent", shadowOf(events).getNextStartedActivity().getStringExtra("type"));

		EventListActivity ofArena = start(EventListActivity.class, new Intent().putExtra("data", record("107", "Riverside Arena")));
		rows = rows(ofArena, R.id.eventlist_lv_data);
		// For the arena, rows 1 and 3 are its two events; row 0 must be a header, or the header
		// check would fail.
		assertEquals(4, rows.size());
		assertTrue(rows.get(1).startsWith("City Jazz Night|") && rows.get(3).startsWith("Hoops Championship|"));
	}

	@Test
	public void offersOnFavouritesOpenTheOfferWithItsRedirect() throws Exception {
		MainFunctions.putPref("MemberID", "2001", context());
		Intent favourites = new Intent().putExtra("type", "Favorite");
		DealActivity deals = start(DealActivity.class, favourites);
		// Member 2001 has no favourites yet, so the favourites offer list is empty.
		assertEquals("You have no favorites yet.", ((TextView) deals.findViewById(R.id.deal_tv_nodata)).getText().toString());

		ListActivity family = start(ListActivity.class, new Intent().putExtra("data", record("502", "Family Weekend")));
		ListView lv = (ListView) family.findViewById(R.id.list_lv_full);
		// Every adapter view titled Northside Zoo has its favourite tapped; settle then lets those
		// requests finish.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (texts(row).startsWith("Northside Zoo|")) {
				row.findViewById(R.id.item_favorite_no).performClick();
			}
		}
		settle();
		deals = start(DealActivity.class, favourites);
		// The Zoo's offer is now the only offer on a favourite.
		assertEquals(1, rows(deals, R.id.deal_lv_data).size());
		assertTrue(rows(deals, R.id.deal_lv_data).get(0).startsWith("Kids Go Free In June|"));
		tap(deals, R.id.deal_lv_data, 0);
		Activity offer = next(deals);
		assertEquals(AlertDetailsActivity.class, offer.getClass());
		TextView redirect = (TextView) offer.findViewById(R.id.alert_detail_btn_redirect);
		assertEquals(View.VISIBLE, redirect.getVisibility());
		// The redirect button names the offer's attraction and opens its detail screen with id
		// 103.
		assertEquals("Northside Zoo", redirect.getText().toString());
		redirect.performClick();
		assertEquals("103", ((Attraction) next(offer).getIntent().getParcelableExtra("data")).attractionID);

		// An empty type with data lists only that item's offers, here those of item 101.
		DealActivity ofMuseum = start(DealActivity.class, new Intent().putExtra("type", "").putExtra("data", record("101", "")));
		assertEquals(1, rows(ofMuseum, R.id.deal_lv_data).size());
		assertTrue(rows(ofMuseum, R.id.deal_lv_data).get(0).startsWith("Two For One Tuesdays|"));
	}

	@Test
	public void offerShowsItsHtmlCountsTheViewAndKeepsTheFavourite() throws Exception {
		MainFunctions.putPref("MemberID", "2001", context());
		int views = hits("alertid=701");
		DealActivity all = start(DealActivity.class, new Intent().putExtra("type", ""));
		// Half-Price Evenings is listed but not first; row 0 is the offer that is opened.
		assertTrue(find(rows(all, R.id.deal_lv_data), "Half-Price Evenings") > 0);
		tap(all, R.id.deal_lv_data, 0);
		Activity offer = next(all);
		assertEquals("Two For One Tuesdays", ((TextView) offer.findViewById(R.id.alert_detail_tv_name)).getText().toString());
		assertTrue(shadowOf((android.webkit.WebView) offer.findViewById(R.id.alert_detail_wv_description)).getLastLoadData().data
				.contains("<p>Bring a friend <b>free</b> every Tuesday.</p><p>Show this offer at the desk.</p>"));
		// This offer has no attraction to redirect to, so the button is hidden.
		assertEquals(View.GONE, offer.findViewById(R.id.alert_detail_btn_redirect).getVisibility());
		// Two more than before: opening the offer counts one view, and this second hits request
		// counts another.
		assertEquals(views + 2, hits("alertid=701"));

		offer.findViewById(R.id.alert_detail_iv_favorite_no).performClick();
		settle();
		all = start(DealActivity.class, new Intent().putExtra("type", ""));
		tap(all, R.id.deal_lv_data, 0);
		// A freshly started offer list still shows the favourite set from the offer screen.
		assertEquals(View.VISIBLE, next(all).findViewById(R.id.alert_detail_iv_favorite_yes).getVisibility());
	}

	@Test
	public void alertsAreMarkedReadOpenTheirTargetAndStayDeleted() throws Exception {
		// A device id of this test's own, whose inbox the deletion below changes.
		MainFunctions.putPref("deviceid", "browse-lists-device", context());
		MessagesActivity inbox = start(MessagesActivity.class, new Intent());
		List<String> rows = rows(inbox, R.id.messages_lv_data);
		int n = rows.size();
		assertTrue(rows.get(0).startsWith("New Wing Open|"));
		assertEquals(-1, find(rows, "Your Picnic Is Coming Up"));
		// The badge starts equal to the number of alerts listed.
		assertEquals("" + n, MainFunctions.getPref("badge_number", context()));

		tap(inbox, R.id.messages_lv_data, 0);
		Activity alert = next(inbox);
		String html = shadowOf((android.webkit.WebView) alert.findViewById(R.id.message_details_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<body>New Wing Open <hr> The museum's ship hall reopens this week.<br />Members enter first.</body>"));
		assertEquals("See It", ((TextView) alert.findViewById(R.id.message_details_tv_button)).getText().toString());
		// The button opens the alert's target item.
		alert.findViewById(R.id.message_details_ll_button).performClick();
		assertEquals("Harbor History Museum", ((Attraction) next(alert).getIntent().getParcelableExtra("data")).title);

		tap(inbox, R.id.messages_lv_data, 1);
		alert = next(inbox);
		shadowOf(alert).clickMenuItem(R.id.action_delete);
		settle();
		// Deleting from the alert screen finishes it.
		assertTrue(alert.isFinishing());

		// Refreshing drops the deleted alert, one row fewer.
		shadowOf(inbox).clickMenuItem(R.id.action_refresh);
		settle();
		rows = rows(inbox, R.id.messages_lv_data);
		assertEquals(n - 1, rows.size());
		assertEquals(-1, find(rows, "Free This Weekend"));
		ListView lv = (ListView) inbox.findViewById(R.id.messages_lv_data);
		// Row 0 was opened and must no longer have this background colour; the check also passes
		// for any other kind of background.
		assertFalse(lv.getAdapter().getView(0, null, lv).getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) lv.getAdapter().getView(0, null, lv).getBackground()).getColor() == 0x80ebebeb);
		// Two alerts were opened and one of them deleted, so the badge drops by two; row 5 of
		// another screen's drawer shows the same number.
		assertEquals("" + (n - 2), MainFunctions.getPref("badge_number", context()));
		assertTrue(rows(start(EventListActivity.class, new Intent()), R.id.drawer_left_list).get(5).endsWith("|" + (n - 2) + "|"));
	}

	@Test
	public void walkthroughPagesFollowTheDotsAndTheSwipe() throws Exception {
		HowItWorksActivity how = start(HowItWorksActivity.class, new Intent());
		ViewPager pager = (ViewPager) how.findViewById(R.id.view_pager);
		pager.beginFakeDrag();
		// A fake drag of one full page width to the left moves the pager to page 1 and checks the
		// matching radio button.
		pager.fakeDragBy(-pager.getWidth());
		pager.endFakeDrag();
		settle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) how.findViewById(R.id.howitworks_radio_1)).isChecked());
		assertFalse(((RadioButton) how.findViewById(R.id.howitworks_radio_0)).isChecked());
		// Clicking a dot jumps straight to its page.
		how.findViewById(R.id.howitworks_radio_3).performClick();
		assertEquals(3, pager.getCurrentItem());
	}

	/** Counts one more view of the item through hit.aspx and returns the server's count. */
	static int hits(String item) throws Exception {
		// The URL is built from the dataurl preference, the same base the app uses.
		HttpURLConnection c = (HttpURLConnection) new URL(MainFunctions.getPref("dataurl", context()) + "/mobile/v2/hit.aspx?" + item).openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// A horizon of 0 lets the Scanner search the whole answer; the digits are then taken
			// out, so "<countTotal>42" gives 42.
			return Integer.parseInt(s.findWithinHorizon("<countTotal>(\\d+)", 0).replaceAll("\\D", ""));
		}
	}

	@Test
	public void aRecycledAlertOrOfferRowShowsItsOwnColours() throws Exception {
		MainFunctions.putPref("deviceid", "browse-lists-colours", context());
		ListView inbox = (ListView) start(MessagesActivity.class, new Intent()).findViewById(R.id.messages_lv_data);
		ListView deals = (ListView) start(DealActivity.class, new Intent().putExtra("type", "")).findViewById(R.id.deal_lv_data);
		for (ListView lv : new ListView[] { inbox, deals }) {
			// For each pair of rows of the same view type with a title, row j is drawn into the
			// view built for row i, and its title colour must match a freshly built row j, so
			// nothing is left over from row i.
			for (int i = 0; i < lv.getCount(); i++) {
				for (int j = 0; j < lv.getCount(); j++) {
					View fresh = lv.getAdapter().getView(j, null, lv);
					if (lv.getAdapter().getItemViewType(i) == lv.getAdapter().getItemViewType(j) && fresh.findViewById(R.id.item_title) != null) {
						View recycled = lv.getAdapter().getView(j, lv.getAdapter().getView(i, null, lv), lv);
						assertEquals(texts(fresh), ((TextView) fresh.findViewById(R.id.item_title)).getCurrentTextColor(),
								((TextView) recycled.findViewById(R.id.item_title)).getCurrentTextColor());
					}
				}
			}
		}
	}

	@Test
	public void alertDetailsCountTheViewOfAMascotAHuntAndADeviceAlertByTheirIds() throws Exception {
		// The device alert has no attraction id, so it is counted by its alert id with the
		// DeviceAlert source.
		Attraction mascot = record("961", "Park Mascot"), hunt = record("962", "Zoo Hunt"), device = record("", "Gate Notice");
		mascot.systemCategory = "Mascot";
		hunt.systemCategory = "ScavengerHunt";
		device.systemCategory = "Alert";
		device.alertType = "DeviceAlert";
		device.alertID = "963";
		Attraction[] items = { mascot, hunt, device };
		String[] ids = { "mascotid=961", "shid=962", "alertid=963&source=DeviceAlert" };
		for (int i = 0; i < items.length; i++) {
			int views = hits(ids[i]);
			start(AlertDetailsActivity.class, new Intent().putExtra("data", items[i]));
			// Each detail screen must add two to its own counter, keyed as in ids.
			assertEquals(ids[i], views + 2, hits(ids[i]));
		}
	}

	@Test
	public void leavingBeforeTheFeedIsShownDoesNotCrash() throws Exception {
		for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(EventListActivity.class, DiscoverActivity.class)) {
			// resume() leaves the main looper alone, so the feed's answer is still queued when the user leaves
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent()).create().start().postCreate(null).resume();
			// Three seconds of real time for the feed's background answer to arrive and wait on
			// the main looper.
			Thread.sleep(3000);
			c.pause().stop().destroy();
			settle();
		}
	}

	@Test
	public void listRefetchedWithNothingOpensNoItemOfTheEarlierList() throws Exception {
		ActivityController<ListActivity> c = Robolectric.buildActivity(ListActivity.class,
				new Intent(context(), ListActivity.class).putExtra("data", record("501", "Free Things To Do"))).setup();
		settle();
		// A low price of 1000 leaves no matching item; the one row left must not open an item from
		// the list shown before.
		MainFunctions.putPref("filter_price_low", "1000", context());
		c.stop().restart().resume();
		settle();
		assertEquals(1, ((ListView) c.get().findViewById(R.id.list_lv_full)).getCount());
		tap(c.get(), R.id.list_lv_full, 0);
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void leavingTheInboxBeforeItsRefreshIsShownDoesNotCrash() throws Exception {
		ActivityController<MessagesActivity> c = Robolectric.buildActivity(MessagesActivity.class, new Intent()).setup();
		settle();
		shadowOf(c.get()).clickMenuItem(R.id.action_refresh);
		// Waits up to 200 × 50 ms, 10 seconds of real time, until the refresh has queued work on
		// the main looper, then leaves before that work runs.
		for (int i = 0; i < 200 && shadowOf(android.os.Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		c.pause().stop().destroy();
		settle();
	}
}
