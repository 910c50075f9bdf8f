/*
 * Entry screen offering to browse, sign up or log in; when a member ID is already stored, it opens
 * DiscoverActivity straight away. Leaving and coming back closes this screen, since onRestart
 * finishes it.
 */
package com.lanbezo.attractionseekermobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

public class LandingActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set up handler to log uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
	    // Get tracker.
	    ((MyAcehopper)this.getApplication()).getTracker(
	        MyAcehopper.TrackerName.APP_TRACKER);
		
		// Check if memberid is present, go directly to the discover screen
		String memberID = MainFunctions.getPref("MemberID", getApplicationContext());
		// An empty string and "0" both count as no stored member; the layout is still set
		// afterwards, so this screen sits beneath the new one.
		if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
			Intent intent = new Intent(this, DiscoverActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		setContentView(R.layout.activity_landing);
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    // Returning here from another screen finishes this activity rather than showing it again.
	    finish();
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	 
	@Override
	protected void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
    public boolean onPrepareOptionsMenu (Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	public void onClickDiscover(View view) {
		Intent intent = new Intent(this, DiscoverActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void onClickSignUp(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The same LoginActivity serves both buttons; the type extra tells it whether to sign up
		// or log in.
		intent.putExtra("type", "signup");
		startActivity(intent);
	}
	
	public void onClickLogIn(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", "login");
		startActivity(intent);
	}

}
