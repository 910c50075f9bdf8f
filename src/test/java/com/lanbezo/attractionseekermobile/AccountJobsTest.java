/*
 * Robolectric tests of the member account: sign-up, log-in and log-out, profile editing,
 * favourites, the wish list, the Discover filter and the settings rows, all run through the app's
 * activities. Before each test, newDevice stores a deviceid not used before in this run of the
 * counter. Forms are posted straight to the URL the login or web screen's WebView last loaded.
 * When the activity itself must react, pageFinished then fires the WebViewClient callback by hand
 * and settles the main looper. Results are read back from the views, the started intents and the
 * preferences such as MemberID, where "" means signed out.
 */
package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class AccountJobsTest extends JobTest {
	/**
	 * Counter behind the device ids; the pre-increment makes the first one account-test-1.
	 */
	private static int device;

	/**
	 * Runs before each test and is also called inside one to switch to a new device mid-test.
	 */
	@Before
	public void newDevice() {
		MainFunctions.putPref("deviceid", "account-test-" + (++device), context());
	}

	/** Sends a form to the page the WebView shows, as its submit button would, and returns the answer page. */
	private static String submit(WebView wv, String form) throws Exception {
		// Only fetches the answer; the WebViewClient is not told, so the activity does not react
		// and only the returned HTML can be checked.
		return fetch(shadowOf(wv).getLastLoadedUrl(), form);
	}

	/** LoginActivity's WebView loads its page (or sends form) from the server, then reports the page finished. */
	private static String pageFinished(Activity login, String form) throws Exception {
		WebView wv = web(login);
		// The form may be null, as the log-out test passes, to load the page without sending
		// fields.
		String page = fetch(shadowOf(wv).getLastLoadedUrl(), form);
		// Robolectric's WebView loads nothing itself, so the page-finished callback is called by
		// hand with the URL the app last asked for.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		// Lets whatever the callback queued, such as starting the next screen, run before the
		// caller checks the result.
		settle();
		return page;
	}

	private static WebView web(Activity login) {
		return (WebView) login.findViewById(R.id.login_wv_website);
	}

	private static String pref(String key) {
		// The tests compare this with "" to mean signed out.
		return MainFunctions.getPref(key, context());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent started(Activity a) {
		// Each call takes the next queued intent off the shadow's queue, so a later call returns a
		// later intent or null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Landing, Sign Up, the register form sent: returns the Discover screen the app restarts at. */
	private static Activity signUp(String name, String email) throws Exception {
		Activity landing = start(LandingActivity.class, null);
		landing.findViewById(R.id.btn_sign_up).performClick();
		Activity login = next(landing);
		// Guards that Sign Up opened the register page before the form is sent to it.
		assertTrue(shadowOf(web(login)).getLastLoadedUrl().contains("/mobile/v3/register.aspx?"));
		// The name is already form-encoded, so "Jo+Tester" reaches the server as "Jo Tester".
		pageFinished(login, "name=" + name + "&email=" + email + "&password=pw1&gender=Female");
		// The screen opened from login once the page finished; the first test checks that it is
		// Discover.
		return next(login);
	}

	@Test
	public void signUpShowsTheNewMemberOnDiscover() throws Exception {
		Activity discover = signUp("Jo+Tester", "jo@example.com");
		assertEquals(DiscoverActivity.class, discover.getClass());
		// The plus sent in the form comes back as a space in the drawer's member name.
		assertEquals("Jo Tester", text(discover, R.id.frame_drawer_left_member_profile_name));
		assertEquals(View.VISIBLE, discover.findViewById(R.id.frame_drawer_left_member).getVisibility());
		// The gender sent in the form ends up in the member-gender preference.
		assertEquals("Female", pref("member-gender"));
	}

	@Test
	public void formsWithAnEmptyFieldATakenEmailOrAWrongPasswordComeBackAndSignNobodyIn() throws Exception {
		signUp("Kim", "kim@example.com");
		// Clearing MemberID and switching device leaves the following screens signed out.
		MainFunctions.putPref("MemberID", "", context());
		newDevice();
		Intent i = new Intent(context(), LoginActivity.class).putExtra("type", "signup");
		Activity login = start(LoginActivity.class, i);
		// An empty e-mail field; submit only fetches, so this screen is not moved on.
		assertTrue(submit(web(login), "name=Kim&email=&password=pw1&gender=Male").contains("Please fill in every field."));
		assertTrue(submit(web(login), "name=Kim&email=KIM@example.com&password=pw1&gender=Male").contains("already taken"));
		login = start(LoginActivity.class, new Intent(context(), LoginActivity.class).putExtra("type", "login"));
		// The wrong password goes through pageFinished, so the activity does react, yet it starts
		// nothing and MemberID stays "".
		assertTrue(pageFinished(login, "email=kim@example.com&password=wrong").contains("Wrong e-mail or password."));
		assertNull(started(login));
		assertEquals("", pref("MemberID"));
	}

	@Test
	public void logOutStaysSignedOutThenLogInSignsBackIn() throws Exception {
		signUp("Lee", "lee@example.com");
		Activity member = start(MemberActivity.class, null);
		// Logging out clears MemberID at once, before any page is loaded.
		shadowOf(member).clickMenuItem(R.id.action_logout);
		assertEquals("", pref("MemberID"));
		Activity login = next(member);
		// With no form, the login page merely finishing must not sign anyone back in.
		pageFinished(login, null);
		assertNull(started(login));
		assertEquals("", pref("MemberID"));
		// The right password signs Lee in, and the next screen's drawer shows the name.
		pageFinished(login, "email=lee@example.com&password=pw1");
		assertEquals("Lee", text(next(login), R.id.frame_drawer_left_member_profile_name));
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		// With a MemberID already stored, LoginActivity goes on to the settings screen held as
		// member without a form.
		MainFunctions.putPref("MemberID", "1002", context());
		Activity member = next(start(LoginActivity.class, null));
		// One entry per settings row, in list order: "Class:Type" also names the type extra the
		// intent must carry, and null marks the row that opens the store page by URL.
		String[] opens = {"MemberProfileActivity", "WishListActivity", "PreferencesActivity", "HowItWorksActivity", null,
				"DealActivity", "GeneralWebsiteActivity:PrivacyPolicy", "GeneralWebsiteActivity:TermOfService", "GeneralWebsiteActivity:Help"};
		for (int n = 0; n < opens.length; n++) {
			// Each row is acted on, and its intent is taken off the queue before the next row, so
			// each check sees its own row's intent.
			row(member, R.id.member_lv_data, n);
			Intent i = started(member);
			if (opens[n] == null) {
				assertEquals("https://play.google.com/store/apps/details?id=com.lanbezo.attractionseekermobile", i.getDataString());
			} else {
				String[] c = opens[n].split(":");
				assertEquals(getClass().getPackage().getName() + "." + c[0], i.getComponent().getClassName());
				// Rows with no type part expect no type extra, except row 5, which must carry
				// Favorite; e.g. n = 6 splits into GeneralWebsiteActivity and PrivacyPolicy and
				// expects type PrivacyPolicy.
				assertEquals(c.length > 1 ? c[1] : n == 5 ? "Favorite" : null, i.getStringExtra("type"));
			}
		}
	}

	@Test
	public void aFavouriteFromDiscoverShowsInFavouritesProfileCountsAndMemberList() throws Exception {
		Activity discover = signUp("Ana", "ana@example.com");
		ListView cards = (ListView) discover.findViewById(R.id.discover_lv_full);
		int n = 0;
		// Skips rows that are not attraction cards, and the type check comes first so those rows
		// are never built for their title; the loop has no bound, so the museum must be in the
		// feed.
		while (cards.getAdapter().getItemViewType(n) != ListViewMULTIAdapter.RowType.ITEM_DISCOVER_ATTRACTION.ordinal()
				|| !text(cards.getAdapter().getView(n, null, cards), R.id.item_title).equals("Harbor History Museum")) {
			n++;
		}
		View card = cards.getAdapter().getView(n, null, cards);
		String title = "Harbor History Museum";
		// Tapping the not-favourite icon on a freshly built card saves the favourite for the new
		// member; settle lets that request finish before other screens read it.
		card.findViewById(R.id.item_favorite_no).performClick();
		settle();

		Activity favorites = start(FavoriteActivity.class, null);
		assertEquals(title, text(row(favorites, R.id.favorite_lv_data, 0), R.id.item_header));
		// Acting on the row started the detail screen.
		assertEquals(DetailActivity.class.getName(), started(favorites).getComponent().getClassName());

		Activity profile = start(MemberProfileActivity.class, new Intent().putExtra("memberID", pref("MemberID")));
		assertEquals("Ana", text(row(profile, R.id.memberprofile_lv_data, 0), R.id.item_name));
		// Rows 2 and 3 each count the one favourite, and acting on row 3 opens the member list
		// titled Attractions.
		assertEquals("1", text(row(profile, R.id.memberprofile_lv_data, 2), R.id.item_number));
		View attractions = row(profile, R.id.memberprofile_lv_data, 3);
		assertEquals("1", text(attractions, R.id.item_number));
		Activity list = next(profile);
		assertEquals("Attractions", ((ActionBarActivity) list).getSupportActionBar().getTitle());
		assertEquals(title, text(row(list, R.id.memberlist_lv_data, 0), R.id.item_header));
		assertEquals(DetailActivity.class.getName(), started(list).getComponent().getClassName());
	}

	@Test
	public void editProfileFormChangesTheMemberOnTheServer() throws Exception {
		signUp("Max", "max@example.com");
		Activity profile = start(MemberProfileActivity.class, new Intent().putExtra("memberID", pref("MemberID")));
		// Row 7 opens the edit page, a web screen with type MemberUpdate.
		row(profile, R.id.memberprofile_lv_data, 7);
		Activity edit = next(profile);
		assertEquals("MemberUpdate", edit.getIntent().getStringExtra("type"));
		assertTrue(submit((WebView) edit.findViewById(R.id.generalwebsite_tv_website), "name=Max+Power&email=max@example.com&gender=Male&description=Loves+trains").contains("saved"));
		// A new profile screen is started so the member is read again from the server.
		profile = start(MemberProfileActivity.class, new Intent().putExtra("memberID", pref("MemberID")));
		assertEquals("Max Power", text(row(profile, R.id.memberprofile_lv_data, 0), R.id.item_name));
		assertEquals("Loves trains", text(row(profile, R.id.memberprofile_lv_data, 1), R.id.item_description));
		// Row 8 starts the password page.
		row(profile, R.id.memberprofile_lv_data, 8);
		assertEquals("Password", started(profile).getStringExtra("type"));
	}

	@Test
	public void wishListShowsTheMembersItemsAndOpensDetail() throws Exception {
		// Member 1002's two wish-list items must already be on the server; this test adds none.
		MainFunctions.putPref("MemberID", "1002", context());
		Activity wish = start(WishListActivity.class, null);
		assertEquals(2, ((ListView) wish.findViewById(R.id.wishlist_lv_data)).getCount());
		assertEquals("Harbor History Museum", text(row(wish, R.id.wishlist_lv_data, 0), R.id.item_header));
		assertEquals(DetailActivity.class.getName(), started(wish).getComponent().getClassName());
	}

	@Test
	public void signedOutListsAndProfileSayToLogIn() throws Exception {
		// An empty memberID extra counts as signed out.
		Activity profile = start(MemberProfileActivity.class, new Intent().putExtra("memberID", ""));
		assertTrue(text(profile, R.id.memberprofile_tv_nodata).startsWith("Log in"));
		assertTrue(text(start(WishListActivity.class, null), R.id.wishlist_tv_nodata).startsWith("Log in to Acehopper"));
		Activity favorites = start(FavoriteActivity.class, null);
		assertTrue(text(favorites, R.id.favorite_tv_nodata).startsWith("Log in to"));
		// The log-in button on the empty favourites screen opens LoginActivity.
		favorites.findViewById(R.id.btn_log_in).performClick();
		assertEquals(LoginActivity.class.getName(), started(favorites).getComponent().getClassName());
		Activity list = start(MemberListActivity.class, new Intent().putExtra("type", "Coasters"));
		assertTrue(text(list, R.id.memberlist_tv_nodata).startsWith("Log in to Acehopper"));
	}

	@Test
	public void filterChangesTheNextDiscoverResult() throws Exception {
		// setup brings Discover to resumed; settle lets its first feed load.
		ActivityController<DiscoverActivity> c = Robolectric.buildActivity(DiscoverActivity.class).setup();
		settle();
		c.get().findViewById(R.id.btn_filter).performClick();
		Activity filter = next(c.get());
		filter.findViewById(R.id.filter_btn_name).performClick();
		// Row 2 turns its category off, which is stored as "" in filter_cat_2, as checked below.
		filter.findViewById(R.id.filter_row_2).performClick();
		View bar = ((ViewGroup) filter.findViewById(R.id.range_seek_bar_container_price)).getChildAt(0);
		// A press near the right end of the price bar and a release at a quarter of its width drag
		// the upper value down; the stored high price must end above 0 and below 200.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 4, 1, 0));
		int high = Integer.parseInt(pref("filter_price_high"));
		assertTrue(high > 0 && high < 200);
		assertEquals("name", pref("filter_sort"));
		assertEquals("", pref("filter_cat_2"));
		// Going back through stop and restart to resume makes Discover fetch again with the saved
		// filter.
		c.pause().stop().restart().start().resume();
		settle();
		ListView cards = (ListView) c.get().findViewById(R.id.discover_lv_full);
		String last = "";
		for (int n = 0; n < cards.getCount(); n++) {
			// Each attraction card must follow the new filter: titles in case-insensitive order
			// for the name sort, none in Cultural, and no price above high.
			if (cards.getAdapter().getItemViewType(n) == ListViewMULTIAdapter.RowType.ITEM_DISCOVER_ATTRACTION.ordinal()) {
				View card = cards.getAdapter().getView(n, null, cards);
				assertTrue(text(card, R.id.item_title).compareToIgnoreCase(last) >= 0);
				assertTrue(!text(card, R.id.item_category).equalsIgnoreCase("Cultural"));
				// Non-digits are stripped and a leading 0 keeps an empty result parseable: "$25"
				// gives "025", which is 25, and a price with no digits gives 0.
				assertTrue(Integer.parseInt("0" + text(card, R.id.item_price).replaceAll("\\D", "")) <= high);
				last = text(card, R.id.item_title);
			}
		}
		// At least one card must have been checked, or the loop above would pass with no cards at
		// all.
		assertTrue(last.length() > 0);
	}

	@Test
	public void defaultFiltersAreCopiedIntoTheFilterWhenDiscoverIsCreated() throws Exception {
		// Discover is created once before the defaults change; the second start below must copy
		// the new defaults into the filter.
		start(DiscoverActivity.class, null);
		Activity prefs = start(PreferencesActivity.class, null);
		prefs.findViewById(R.id.preferences_btn_price).performClick();
		prefs.findViewById(R.id.preferences_row_9).performClick();
		assertEquals("price", pref("preferences_sort"));
		start(DiscoverActivity.class, null);
		// preferences_sort went into filter_sort, and row 9's setting into filter_cat_9.
		assertEquals("price", pref("filter_sort"));
		assertEquals("", pref("filter_cat_9"));
	}

	@Test
	public void wishListClosedWhileItLoadsDoesNotCrash() throws Exception {
		MainFunctions.putPref("MemberID", "1002", context());
		ActivityController<WishListActivity> c = Robolectric.buildActivity(WishListActivity.class).setup();
		// The real sleep gives the wish list's background fetch time to answer while the activity
		// is still alive.
		c.pause().resume();
		Thread.sleep(1000);
		// The activity is destroyed first, and then settle runs whatever the answer queued, which
		// must not throw.
		c.pause().stop().destroy();
		settle();
	}
}
