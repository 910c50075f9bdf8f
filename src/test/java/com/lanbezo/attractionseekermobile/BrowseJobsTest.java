/*
 * Tests find a list row by the text of a whole cell with tap, and park() searches for and opens
 * Boardwalk Fun Park as the common starting point. Effects on the server, such as view counts,
 * favourites and reviews, are checked by fetching its URLs directly. Those URLs are either the one
 * the web screen last loaded or one built from server(). The search tests also check the kept
 * search history, the empty state and the category filter.
 */
package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Search, the detail screen and what it opens, share, reviews and the web pages, against the stub server. */
public class BrowseJobsTest extends JobTest {

	/**
	 * The first row that holds text as a whole cell is clicked, and settle lets the click's work
	 * finish; no matching row fails the test with the rows listed.
	 */
	static void tap(Activity a, int listId, String text) throws InterruptedException {
		List<String> rows = rows(a, listId);
		for (int i = 0; i < rows.size(); i++) {
			// Rows are cells that each end in "|", so a leading "|" makes the match a whole cell:
			// "museum|4 results|" becomes "|museum|4 results|", which contains "|museum|", while a
			// longer title that only contains the word does not match.
			if (("|" + rows.get(i)).contains("|" + text + "|")) {
				ListView lv = (ListView) a.findViewById(listId);
				// The row's view is built fresh, with its position used as both position and id.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				settle();
				return;
			}
		}
		throw new AssertionError(text + " not in " + rows);
	}

	static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.generalwebsite_tv_website)).getLastLoadedUrl();
	}

	static SearchActivity search(String q) throws Exception {
		// Starts a search screen with no extras, types the term, runs the search and settles
		// before returning.
		SearchActivity s = start(SearchActivity.class, new Intent());
		((EditText) s.findViewById(R.id.search_txt_search)).setText(q);
		s.findViewById(R.id.search_btn_search).performClick();
		settle();
		return s;
	}

	/** The search screen's result for the park, opened as the user taps it. */
	static DetailActivity park() throws Exception {
		SearchActivity s = search("boardwalk");
		tap(s, R.id.search_lv_data, "Boardwalk Fun Park");
		return (DetailActivity) next(s);
	}

	@Test
	public void searchFindsItemsByAWordOfTheirNameAndKeepsTheTerm() throws Exception {
		SearchActivity s = start(SearchActivity.class, new Intent());
		// Before any search the list holds a single row.
		assertEquals(1, rows(s, R.id.search_lv_data).size());
		DrawerLayout drawer = (DrawerLayout) s.findViewById(R.id.drawer_layout);
		shadowOf(s).clickMenuItem(android.R.id.home);
		// 30 steps of 16 ms, about half a second of main-looper time, with computeScroll after
		// each one to move the slide on.
		for (int i = 0; i < 30; i++) { // the drawer slides on as it is drawn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertTrue("the drawer opens on Search", drawer.isDrawerOpen(GravityCompat.START));
		((EditText) s.findViewById(R.id.search_txt_search)).setText("museum");
		s.findViewById(R.id.search_btn_search).performClick();
		settle();
		String found = rows(s, R.id.search_lv_data).toString();
		// The failure message is the whole row list, so a failing run shows what was found.
		assertTrue(found, found.contains("Harbor History Museum|") && found.contains("Art Steps Museum|") && found.contains("Suggest a Place|"));
		assertFalse(found, found.contains("Greenway Park"));
		tap(s, R.id.search_lv_data, "Harbor History Museum");
		DetailActivity d = (DetailActivity) next(s);
		// Tapping a museum result opens its detail screen, which shows the price.
		assertEquals("$25", ((TextView) d.findViewById(R.id.detail_tv_price)).getText().toString());

		// the term is kept with its count under the banner, and runs again from there
		s = start(SearchActivity.class, new Intent());
		List<String> recent = rows(s, R.id.search_lv_data);
		// Row 2 holds the term and its result count, each as a cell.
		assertEquals("museum|4 results|", recent.get(2));
		tap(s, R.id.search_lv_data, "museum");
		// Tapping the kept term runs it again, gives 4 rows and stores it as SearchTerm.
		assertEquals(4, rows(s, R.id.search_lv_data).size());
		assertEquals("museum", MainFunctions.getPref("SearchTerm", context()));

		shadowOf(s).clickMenuItem(R.integer.menu_clear_history);
		// Clearing the history removes SearchTerm altogether: null, not "".
		assertNull(MainFunctions.getPref("SearchTerm", context()));
	}

	@Test
	public void searchWithNoMatchShowsEmptyStateAndFollowsTheFilter() throws Exception {
		SearchActivity s = search("volcano");
		// No match hides the list and shows the empty-state text instead.
		assertEquals(View.VISIBLE, s.findViewById(R.id.search_tv_data).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.search_lv_data).getVisibility());

		s = start(SearchActivity.class, new Intent());
		// The filter is stored before the search runs, so that search is the one that must follow
		// it.
		MainFunctions.putPref("filter_cat_2", "False", context());
		((EditText) s.findViewById(R.id.search_txt_search)).setText("museum");
		s.findViewById(R.id.search_btn_search).performClick();
		settle();
		List<String> found = rows(s, R.id.search_lv_data);
		// Two rows are left, and none of them is a cell ending in Museum.
		assertEquals(2, found.size());
		assertFalse(found.toString(), found.toString().contains("Museum|"));
	}

	@Test
	public void searchResultOpensTheScreenOfItsKind() throws Exception {
		SearchActivity s = search("park");
		tap(s, R.id.search_lv_data, "Park Riddle Hunt");
		// Results of other kinds open their own screens: the hunt opens alert details, and Suggest
		// a Place opens a web page of type Suggest.
		assertEquals(AlertDetailsActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		tap(s, R.id.search_lv_data, "Suggest a Place");
		assertEquals("Suggest", shadowOf(s).getNextStartedActivity().getStringExtra("type"));
		s = search("philadelphia");
		tap(s, R.id.search_lv_data, "Philadelphia");
		assertEquals(CityGuideActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// Choosing a city also stores its id, 2, as the dmaid preference.
		assertEquals("2", MainFunctions.getPref("dmaid", context()));
	}

	@Test
	public void detailShowsTheRecordCountsTheViewAndListsItsParts() throws Exception {
		// The regex keeps only the digits inside countTotal, which is the count before the detail
		// screen opens.
		int views = Integer.parseInt(fetch(server() + "/mobile/v2/hit.aspx?attractionid=111", null).replaceAll("(?s).*<countTotal>(\\d+).*", "$1"));
		DetailActivity d = park();
		assertEquals("Boardwalk Fun Park", ((TextView) d.findViewById(R.id.detail_tv_name)).getText().toString());
		assertEquals("11:00 AM - 11:00 PM", ((TextView) d.findViewById(R.id.detail_tv_hours)).getText().toString());
		assertEquals("1000 Surf Ave", ((TextView) d.findViewById(R.id.detail_tv_address)).getText().toString());
		// The rating is checked through the resource id the drawable was created from.
		assertEquals(R.drawable.rating4_4, shadowOf(((android.widget.ImageView) d.findViewById(R.id.detail_iv_rating)).getDrawable()).getCreatedFromResId());
		// Every row in order with its second cell; an empty second cell shows as "||".
		assertEquals("[Reviews|150|, Write a Review||, Hours||, Tickets||, Stats||, Points of Interest||, Offers||, Events||, Share||, Call|718-555-0111|, E-mail|info@boardwalk.example.com|, Website||, Map||]",
				rows(d, R.id.detail_lv_data).toString());
		// The count read again must have grown by exactly two since the first read.
		assertTrue(fetch(server() + "/mobile/v2/hit.aspx?attractionid=111", null).contains("<countTotal>" + (views + 2) + "<"));

		tap(d, R.id.detail_lv_data, "Points of Interest");
		assertTrue(rows(next(d), R.id.poi_lv_data).toString().contains("Thunder Coaster|"));
		tap(d, R.id.detail_lv_data, "Offers");
		assertEquals("Attraction", shadowOf(d).getNextStartedActivity().getStringExtra("type"));
		tap(d, R.id.detail_lv_data, "Call");
		assertEquals("tel:718-555-0111", shadowOf(d).getNextStartedActivity().getDataString());

		// A detail screen started without data finishes itself at once.
		assertTrue(start(DetailActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void favouriteToggleAsksToSignInThenKeepsTheFavourite() throws Exception {
		DetailActivity d = park();
		// Signed out, the favourite tap opens LoginActivity and saves nothing.
		d.findViewById(R.id.detail_iv_favorite_no).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		MainFunctions.putPref("MemberID", "1001", context());
		// With a member id stored, the same tap saves the favourite and shows the filled icon, and
		// the search feed for that member then marks the item.
		d.findViewById(R.id.detail_iv_favorite_no).performClick();
		settle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.detail_iv_favorite_yes).getVisibility());
		assertTrue(fetch(server() + "/mobile/v3/search.aspx?mid=1001&q=boardwalk+fun", null).contains("<isFavorite>True<"));
		d.findViewById(R.id.detail_iv_favorite_yes).performClick();
		settle();
		// After the favourite is removed, the feed carries no isFavorite tag at all.
		assertFalse(fetch(server() + "/mobile/v3/search.aspx?mid=1001&q=boardwalk+fun", null).contains("<isFavorite>"));
	}

	@Test
	public void reviewsPageShowsAWrittenReviewAndItsRating() throws Exception {
		DetailActivity d = park();
		tap(d, R.id.detail_lv_data, "Write a Review");
		Activity review = next(d);
		((SeekBar) review.findViewById(R.id.review_sb_rate)).setProgress(5);
		((EditText) review.findViewById(R.id.review_et_review)).setText("Great rides & fireworks");
		// Submitting the review finishes the review screen.
		review.findViewById(R.id.review_btn_submit).performClick();
		settle();
		assertTrue(review.isFinishing());

		tap(d, R.id.detail_lv_data, "Reviews");
		Activity page = next(d);
		assertEquals("Reviews", ((ActionBarActivity) page).getSupportActionBar().getTitle());
		String html = fetch(loaded(page), null);
		// The ampersand typed into the review comes back escaped as &amp; in the page.
		assertTrue(html, html.contains("Rating 4.4 of 5 from 151 reviews") && html.contains("5 of 5<br>Great rides &amp; fireworks"));
	}

	@Test
	public void hoursTicketsAndStatsPagesShowTheItem() throws Exception {
		DetailActivity d = park();
		tap(d, R.id.detail_lv_data, "Hours");
		String url = loaded(next(d));
		// The hours page is asked for by the item's id, 111.
		assertTrue(url, url.contains("/mobile/v2/hours.aspx?") && url.endsWith("&attractionid=111"));
		// The (?s) flag lets .* run across line breaks in the page.
		assertTrue(fetch(url, null).matches("(?s).*11:00 AM - 11:00 PM<br>9:30 PM Boardwalk Fireworks.*"));
		tap(d, R.id.detail_lv_data, "Tickets");
		String html = fetch(loaded(next(d)), null);
		assertTrue(html, html.contains("Admission: $35") && html.contains("Boardwalk Fireworks, ") && html.contains("9:30 PM: $10"));
		tap(d, R.id.detail_lv_data, "Stats");
		assertTrue(fetch(loaded(next(d)), null).contains("Upcoming events: 1"));
	}

	@Test
	public void shareHandsNameAndLinkToTheChooser() throws Exception {
		DetailActivity d = park();
		tap(d, R.id.detail_lv_data, "Share");
		Activity share = next(d);
		// The share screen starts a chooser that wraps the send intent and then finishes itself.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Boardwalk Fun Park http://boardwalk.example.com", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}

	static String server() {
		return "http://localhost:" + server.getPort();
	}

	static Activity web(String type, Attraction a) throws Exception {
		// Starts the web screen with a page type and an item as its extras.
		return start(GeneralWebsiteActivity.class, new Intent().putExtra("type", type).putExtra("data", a));
	}

	@Test
	public void everyWebPageTypeLoadsItsPage() throws Exception {
		Attraction a = new Attraction();
		a.name = "Greenway Park";
		a.systemCategory = "Attraction";
		a.attractionID = "102";
		a.travelTravelID = "2";
		a.website = "http://example.com/lot.pdf";
		// Runs of spaces in the description become a single <br> on the Description page.
		a.description = "Lawns    and lakes";
		// Each entry gives the type extra, the page the URL must name under /mobile/v3/, and a
		// text that page must contain.
		String[][] pages = {{"Stats", "stats.aspx", "Rating: 4.8 of 5"}, {"PrivacyPolicy", "privacypolicy.aspx", "Privacy Policy"},
				{"TermOfService", "termsofservice.aspx", "Terms of Service"}, {"Help", "help.aspx", "Help"}, {"Travel", "travelpage.aspx", "Hotels in New York"},
				{"Suggest", "suggest.aspx", "Suggest a place"}, {"SuggestTransit", "transitsuggest.aspx", "Suggest a transit system"}, {"SuggestEvent", "eventsuggest.aspx", "Suggest an event"}};
		for (String[] p : pages) {
			String url = loaded(web(p[0], a));
			assertTrue(url, url.contains("/mobile/v3/" + p[1] + "?"));
			assertTrue(p[0], fetch(url, null).contains(p[2]));
		}
		String url = loaded(web("SuggestEvent", a));
		// The suggestion form answers with the name it was sent, and asks for a name when the name
		// is empty.
		assertTrue(fetch(url, "name=Night+Market&where=Pier+9").contains("We will look at Night Market."));
		assertTrue(fetch(url, "name=").contains("Please give a name."));

		// Parking loads the item's website as it is, while TravelPage passes it URL-encoded to the
		// Google Docs viewer.
		assertEquals("http://example.com/lot.pdf", loaded(web("Parking", a)));
		assertEquals("http://docs.google.com/viewer?url=http%3A%2F%2Fexample.com%2Flot.pdf", loaded(web("TravelPage", a)));
		Activity description = web("Description", a);
		// The description is loaded as data with a base URL, not from a link.
		assertTrue(shadowOf((WebView) description.findViewById(R.id.generalwebsite_tv_website)).getLastLoadDataWithBaseURL().data.contains("Lawns<br>and lakes"));
		// An unknown type gives the title No Connection.
		assertEquals("No Connection", ((ActionBarActivity) web("Nothing", a)).getSupportActionBar().getTitle());
	}

	@Test
	public void homeOpensDiscoverWithoutReloadingThePage() throws Exception {
		Activity help = web("Help", new Attraction());
		WebView wv = (WebView) help.findViewById(R.id.generalwebsite_tv_website);
		// A blank page is loaded first, so any reload by Home would replace it and fail the last
		// check.
		wv.loadUrl("about:blank");
		shadowOf(help).clickMenuItem(R.id.action_home);
		assertEquals(DiscoverActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertEquals("about:blank", shadowOf(wv).getLastLoadedUrl());
	}
}
