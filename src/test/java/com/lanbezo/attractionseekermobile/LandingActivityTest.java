package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class LandingActivityTest {

	@Test
	public void buttonsOpenDiscoverSignUpAndLogIn() {
		LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();

		button(activity, "Discover").performClick();
		Intent discover = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiscoverActivity.class.getName(), discover.getComponent().getClassName());

		button(activity, "Sign Up").performClick();
		Intent signUp = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), signUp.getComponent().getClassName());
		assertEquals("signup", signUp.getStringExtra("type"));

		button(activity, "Log In").performClick();
		assertEquals("login", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
	}

	/** The visible view that shows this text, as a user finds it. */
	static View button(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		return found.get(0);
	}
}
