/*
 * Checks that the landing screen's three buttons, each found as the single visible view with its
 * label, start the Discover screen or the login screen.
 */
package com.lanbezo.attractionseekermobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LandingActivityTest {

	@Test
	public void buttonsOpenDiscoverSignUpAndLogIn() {
		LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();

		JobTest.withText(activity, "Discover").performClick();
		Intent discover = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiscoverActivity.class.getName(), discover.getComponent().getClassName());

		// Sign Up and Log In start the same login screen and differ only in the type extra, signup
		// or login.
		JobTest.withText(activity, "Sign Up").performClick();
		Intent signUp = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), signUp.getComponent().getClassName());
		assertEquals("signup", signUp.getStringExtra("type"));

		JobTest.withText(activity, "Log In").performClick();
		assertEquals("login", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
	}
}
