/*
 * Drives the Discover feed against the stub backend that JobTest starts, checking what its rows
 * show and which screen or stored preference each tap leads to. Each test opens the screen through
 * start, which settles so server answers reach the list, and feed lays the list out so its rows
 * exist as child views.
 */
package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DiscoverJobsTest extends JobTest {

	/**
	 * A ListView creates row views only while it is laid out, so it is measured and laid out at
	 * exactly 720 by 20000 pixels; the tall height makes every row a child, and since the list is
	 * unscrolled, child n is adapter position n.
	 */
	private static ListView feed(DiscoverActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.discover_lv_full);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 20000);
		return list;
	}

	@Test
	public void feedShowsCitiesListsAndCardsFromTheServer() throws Exception {
		ListView list = feed(start(DiscoverActivity.class, new Intent()));
		assertTrue(list.getAdapter().getCount() > 4);
		TextView card = (TextView) list.getChildAt(2).findViewById(R.id.item_title);
		assertTrue(card.getText().length() > 0);

		// a tap on the list row opens that list, not an empty record
		DiscoverActivity activity = (DiscoverActivity) list.getContext();
		// The item click at position 1 must start a screen whose parcelled "data" Attraction
		// carries the List category.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Attraction shown = shadowOf(activity).getNextStartedActivity().getParcelableExtra("data");
		assertEquals("List", shown.systemCategory);
	}

	@Test
	public void cityTapOpensItsGuide() throws Exception {
		ListView list = feed(start(DiscoverActivity.class, new Intent()));
		ViewPager pager = (ViewPager) list.getChildAt(0).findViewById(R.id.item_viewpager);
		// Only pages the pager holds as children are searched; with no Philadelphia page among
		// them nothing is clicked, and the next line fails on a null intent.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.item_title)).getText().toString().equals("Philadelphia")) {
				page.findViewById(R.id.item_btn_action).performClick();
				break;
			}
		}
		Intent guide = shadowOf((DiscoverActivity) list.getContext()).getNextStartedActivity();
		assertEquals(CityGuideActivity.class.getName(), guide.getComponent().getClassName());
		// Opening a guide from the feed also stores the choice: location mode DMA and the tapped
		// city's dmaid, 2 here.
		assertEquals("DMA", MainFunctions.getPref("gpsstatus", context()));
		assertEquals("2", MainFunctions.getPref("dmaid", context()));
	}

	@Test
	public void starAddsAndRemovesTheFavourite() throws Exception {
		// A stored MemberID counts as signed in; starSignedOutOpensLogin sets none and gets the
		// login screen instead.
		MainFunctions.putPref("MemberID", "1001", context());
		ListView list = feed(start(DiscoverActivity.class, new Intent()));
		String title = ((TextView) list.getChildAt(3).findViewById(R.id.item_title)).getText().toString();
		list.getChildAt(3).findViewById(R.id.item_favorite_no).performClick();
		settle();

		// A new activity is built after settling, so the star state checked below comes from
		// freshly bound rows; the kept title confirms that row 3 is still the same card.
		list = feed(start(DiscoverActivity.class, new Intent()));
		View card = list.getChildAt(3);
		assertEquals(title, ((TextView) card.findViewById(R.id.item_title)).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.item_favorite_yes).getVisibility());
		card.findViewById(R.id.item_favorite_yes).performClick();
		settle();

		list = feed(start(DiscoverActivity.class, new Intent()));
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.item_favorite_no).getVisibility());
	}

	@Test
	public void starSignedOutOpensLogin() throws Exception {
		ListView list = feed(start(DiscoverActivity.class, new Intent()));
		list.getChildAt(2).findViewById(R.id.item_favorite_no).performClick();
		Intent login = shadowOf((DiscoverActivity) list.getContext()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void crashReportIsUploaded() throws Exception {
		start(DiscoverActivity.class, new Intent().putExtra("error", "java.lang.RuntimeException: boom"));
		assertTrue(server.errorReports().contains("java.lang.RuntimeException: boom"));
	}

	@Test
	public void aRotatingRowBoundAgainTurnsOnlyItsShownPager() throws Exception {
		MainFunctions.putPref("gpsstatus", "GPS", context());
		MainFunctions.putPref("dmaid", "1", context());
		ListView guide = (ListView) start(CityGuideActivity.class, null).findViewById(R.id.cityguide_lv_full);
		List<ViewPager> before = new ArrayList<ViewPager>(), shown = new ArrayList<ViewPager>();
		// Each row is bound three times with no convertView: once to test for a pager, then into
		// before, then into shown, so every row with a pager yields two pagers, bound in that
		// order.
		for (ListView lv : new ListView[] { feed(start(DiscoverActivity.class, new Intent())), guide }) {
			for (int i = 0; i < lv.getCount(); i++) {
				if (lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_viewpager) != null) {
					before.add((ViewPager) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_viewpager));
					shown.add((ViewPager) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_viewpager));
				}
			}
		}
		assertEquals(3, shown.size());
		// 8.5 s of sleep plus settle's 40 rounds of 50 ms gives about 10.5 s before the pages are
		// read; only the last binding of each row must have reached page 2.
		Thread.sleep(8500);
		settle();
		for (int i = 0; i < shown.size(); i++) {
			assertEquals(2, shown.get(i).getCurrentItem());
			assertEquals(1, before.get(i).getCurrentItem());
		}
	}
}
