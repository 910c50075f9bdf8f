package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubs.backend.BackendServer;

/** Base of the job tests: the app pointed at the stub backend, and the steps a user takes. */
@RunWith(AppTestRunner.class)
public abstract class JobTest {
	static BackendServer server;

	@Before
	public void pointAtServer() throws IOException {
		if (server == null) {
			server = BackendServer.start(0);
		}
		MainFunctions.putPref("dataurl", "http://localhost:" + server.getPort(), context());
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a screen and lets its worker threads reach the server and post their answers back. */
	static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen the activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	static Activity next(Activity activity) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The one visible view that shows this text, as a user finds it. */
	static View withText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	/** Each row's texts joined by "|", as a user reads the list. */
	static List<String> rows(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			out.add(texts(lv.getAdapter().getView(i, null, lv)));
		}
		return out;
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** Clicks row n of the list as a user taps it and returns the row. */
	static View row(Activity a, int list, int n) {
		ListView lv = (ListView) a.findViewById(list);
		View v = lv.getAdapter().getView(n, null, lv);
		lv.performItemClick(v, n, lv.getItemIdAtPosition(n));
		return v;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The server's answer to a GET, or to a form POST when form is given. */
	static String fetch(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
