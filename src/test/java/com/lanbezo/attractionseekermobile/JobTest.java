package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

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
}
