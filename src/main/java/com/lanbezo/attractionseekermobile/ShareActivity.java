package com.lanbezo.attractionseekermobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Offers the record passed in "data" to the apps that can send text, then closes. Alert records
 * carry their name and link in alertName and alertURL.
 */
public class ShareActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		Attraction attraction = getIntent().getParcelableExtra("data");
		if (attraction != null) {
			String name = attraction.name.length() > 0 ? attraction.name : attraction.alertName;
			String link = attraction.website.length() > 0 ? attraction.website : attraction.alertURL;
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, name);
			send.putExtra(Intent.EXTRA_TEXT, (name + " " + link).trim());
			startActivity(Intent.createChooser(send, "Share"));
		}
		finish();
	}
}
