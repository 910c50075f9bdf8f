/*
 * Shows one of several web pages, or a locally built HTML description, inside a WebView. The page
 * is chosen by the "type" string extra and filled from the Attraction parcel in the "data" extra.
 * onCreate reads the extras, builds the loading dialog and views, and records the device location
 * into preferences. It then calls populate, which picks the URL or markup and the action bar
 * title, while populateWebView configures and loads the WebView and dismisses the dialog when a
 * page finishes. Location fixes from getCurrentLocation and the inner listener are written to four
 * preference keys, and the options menu offers a reload for the suggest pages and a jump home
 * otherwise.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GeneralWebsiteActivity extends ActionBarActivity {
	
	/**
	 * Parcel from the "data" extra; most branches of populate read its fields, and the TravelPage
	 * branch rewrites its website field.
	 */
	private Attraction attraction;
	/**
	 * Page selector from the "type" extra, compared case-insensitively in both populate and
	 * onCreateOptionsMenu.
	 */
	private String type;
	WebView mWebView; 
	TextView tvName;
		
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread in onCreate, so runnables posted from page callbacks run on that
	 * thread; being static, it is replaced by each new instance of this activity.
	 */
	private static Handler handler;
	private LocationManager lm;
	/**
	 * One listener is registered for both providers, so the single removeUpdates call in onDestroy
	 * unregisters both.
	 */
	private final MyLocationListener locationListener = new MyLocationListener();
	protected Location location;
	
    private Tracker mTracker;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set up handler to log uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.activity_generalwebsite);
		
	    // Get tracker.
	    ((MyAcehopper)this.getApplication()).getTracker(
	        MyAcehopper.TrackerName.APP_TRACKER);
        
		// Get intent data
		Intent i = getIntent();
		attraction = i.getParcelableExtra("data");
		type = i.getStringExtra("type");
		
		// Action Bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
    	handler = new Handler();	
    	
    	// Progress Dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
		
		mWebView = (WebView) findViewById(R.id.generalwebsite_tv_website);

		tvName = (TextView) findViewById(R.id.generalwebsite_tv_name);
		
		// Runs first, so any location preferences written here are already stored when populate
		// builds its URLs.
		getCurrentLocation();
		populate();
		
	}
	
	public void populate(){
		// Build URL    	
    	String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
    	// Shared query parameters; the attraction-specific branches append "&" plus
    	// attraction.returnValue(), so with dataurl D, base B and returnValue R the Stats page
    	// becomes D/mobile/v3/stats.aspx?B&R.
    	String base = MainFunctions.updateQueryString(getApplicationContext());
    	
		// Branches fall into three kinds: server pages about this attraction, which show its name
		// above the view; server pages not tied to it, which hide the name; and addresses taken
		// straight from the attraction.
		if(this.type.equalsIgnoreCase("Stats")) {
			String datafeedURL = dataurl + "/mobile/v3/stats.aspx?" + base + "&" + attraction.returnValue();
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Stats");
	    	tvName.setText(attraction.name);
		} else if(this.type.equalsIgnoreCase("Review")) {
			String datafeedURL = dataurl + "/mobile/v3/reviews.aspx?" + base + "&" + attraction.returnValue();
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Reviews");
	    	tvName.setText(attraction.name);
		} else if(this.type.equalsIgnoreCase("Description")) {
			// Builds the page locally instead of fetching it; each run of four spaces in the
			// description becomes a line break, so "a    b" renders as a and b on two lines. No
			// WebViewClient is set on this path, so the dialog is dismissed directly below.
			mWebView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=100%\"/><style type=\"text/css\">body {font-family: \"HelveticaNeue\"; font-size: 16; padding:10; text-align:justify; color:#555555; }</style></head><body>" + attraction.description.replace("    ", "<br>") + "</body></html>", "text/html", "UTF-8", null); 
			getSupportActionBar().setTitle("Description");
	    	tvName.setText(attraction.name);
	    	try{
		    	if(progressDialog!=null && progressDialog.isShowing())
				{
    				progressDialog.dismiss();
				}
	    	} catch(Exception e) {
	    		// If dismissing fails, the activity restarts itself with the same intent, which
	    		// repeats the whole setup.
	    		finish();
	    		startActivity(getIntent());
	    	}
		} else if(this.type.equalsIgnoreCase("Calendar")) {
			String datafeedURL = dataurl + "/mobile/v2/hours.aspx?" + base + "&" + attraction.returnValue();
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Calendar");
	    	tvName.setText(attraction.name);
		} else if(this.type.equalsIgnoreCase("Ticket")) {
			String datafeedURL = dataurl + "/mobile/v3/ticket.aspx?" + base + "&" + attraction.returnValue();
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Tickets");
	    	tvName.setText(attraction.name);
		} else if(this.type.equalsIgnoreCase("Travel")) {
			// Travel pages are keyed by the attraction's travel ID rather than by returnValue.
			String datafeedURL = dataurl + "/mobile/v3/travelpage.aspx?" + base + "&travelid=" + attraction.travelTravelID;
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle(attraction.travelLabel);
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("TravelPage")) {
			// PDF addresses are URL-encoded as UTF-8 and passed as the url parameter of a web
			// document viewer, so the viewer page is loaded instead of the raw file; the rewritten
			// address is stored back on the attraction.
			if(attraction.website.endsWith(".pdf")) {
				try {
					String encodedURL = URLEncoder.encode(attraction.website, "UTF-8");
					attraction.website = "http://docs.google.com/viewer?url=" + encodedURL;
				} catch (UnsupportedEncodingException e) {
					// On an encoding failure the original address is kept and loaded unchanged.
					e.printStackTrace();
				}
			}
			
			populateWebView(attraction.website);
			getSupportActionBar().setTitle(attraction.travelLabel);
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("PrivacyPolicy")) {
			String datafeedURL = dataurl + "/mobile/v3/privacypolicy.aspx?" + base;
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Privacy Policy");
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("TermOfService")) {
			String datafeedURL = dataurl + "/mobile/v3/termsofservice.aspx?" + base;
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Terms of Service");
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("Help")) {
			String datafeedURL = dataurl + "/mobile/v3/help.aspx?" + base;
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Help");
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("Suggest")) {
			String datafeedURL = dataurl + "/mobile/v3/suggest.aspx?" + base;
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Suggest");
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("SuggestTransit")) {
			String datafeedURL = dataurl + "/mobile/v3/transitsuggest.aspx?" + base;
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Transit Suggest");
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("SuggestEvent")) {
			String datafeedURL = dataurl + "/mobile/v3/eventsuggest.aspx?" + base;
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Suggest");
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("Password")) {
			String datafeedURL = dataurl + "/mobile/v3/memberpassword.aspx?" + base;
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Change Password");
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("MemberUpdate")) {
			String datafeedURL = dataurl + "/mobile/v3/memberupdate.aspx?" + base;
			populateWebView(datafeedURL);
			getSupportActionBar().setTitle("Edit Profile");
	    	tvName.setVisibility(View.GONE);
		} else if(this.type.equalsIgnoreCase("Parking")) {
			populateWebView(attraction.website);
			getSupportActionBar().setTitle("Parking");
	    	tvName.setVisibility(View.GONE);
		} else {
			// Any unmatched type loads nothing and only shows this title with the name hidden.
			getSupportActionBar().setTitle("No Connection");
	    	tvName.setVisibility(View.GONE);
		}
		
	}
	
	protected void populateWebView(String url) {
		
    	// Load details into webview
    	mWebView.getSettings().setJavaScriptEnabled(true);
		// Settings are applied before loadUrl, so the first page already runs with JavaScript,
		// wide viewport scaling, and pinch zoom without on-screen zoom buttons.
		mWebView.getSettings().setSupportMultipleWindows(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.loadUrl(url);
		// The client is attached after loadUrl; it keeps followed links inside this view and
		// closes the loading dialog whenever a page finishes.
		mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loads the followed link in this same WebView instead of handing it to another
                // app.
                view.loadUrl(url);
                return false;
            }
            
           @Override
           public void onPageFinished(WebView view, String url)
            {
                // Dismissal goes through the main-thread handler; a failure restarts the activity
                // with its original intent, as in the Description branch.
                handler.post(new Runnable() {
                            @Override
                            public void run() {
                            	try{
                            		if(progressDialog!=null && progressDialog.isShowing())
                            		{
                            			progressDialog.dismiss();
                            		}
                            	} catch(Exception e) {
                            		finish();
                            		startActivity(getIntent());
                            	}
                            }
                        });
            }
        });
		
	}
	
	// Gets user's current location
	protected void getCurrentLocation() {
		
		try {
			
			// Location handler
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			// Check for GPS and network enabled
			boolean isGPSEnabled;
			boolean isNetworkEnabled;
			
			// On Amazon devices only the presence of location hardware is checked, not whether the
			// provider is switched on.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
				isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
			} else {
				// getting GPS status
	            isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	            // getting network status
	            isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
			
			// Set default lat/lng when no provider is enabled
			if (!isGPSEnabled && !isNetworkEnabled) {
				
				// With neither provider available, the default coordinates from string resources
				// fill both the latitude/longitude pair and the Device pair.
				MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
		    	MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
		    	MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
		    	MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
				
			} else {
				
	            // First get location from Network Provider
	            if (isNetworkEnabled) {
	            	// Get position from network
	        		lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener );
           			
       			// Get last known position
	        		if (lm != null) {
	        			// The last known fix is stored at once; the registered listener overwrites
	        			// it when a fresh fix arrives.
	        			Location locNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);    		
	        			if (locNetwork != null) {
	        				MainFunctions.putPref("latitude", Double.toString(locNetwork.getLatitude()), getApplicationContext());
	        		    	MainFunctions.putPref("longitude", Double.toString(locNetwork.getLongitude()), getApplicationContext());
	        		    	MainFunctions.putPref("latitudeDevice", Double.toString(locNetwork.getLatitude()), getApplicationContext());
	        		    	MainFunctions.putPref("longitudeDevice", Double.toString(locNetwork.getLongitude()), getApplicationContext());  
	        			}
	        		}
	            }
	            
	            // If GPS enabled, get latitude/longitude using GPS Services
	            if (isGPSEnabled) {
	        		// Get position from GPS
	        		lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener );
	        		
	        		// Get last known position
	        		if (lm != null) {
	        			// Runs after the network block, so when both providers have a last known
	        			// fix, the GPS one is what remains in preferences.
	        			Location locGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);    		
	        			if (locGPS != null) {
	        				MainFunctions.putPref("latitude", Double.toString(locGPS.getLatitude()), getApplicationContext());
	        		    	MainFunctions.putPref("longitude", Double.toString(locGPS.getLongitude()), getApplicationContext());
	        		    	MainFunctions.putPref("latitudeDevice", Double.toString(locGPS.getLatitude()), getApplicationContext());
	        		    	MainFunctions.putPref("longitudeDevice", Double.toString(locGPS.getLongitude()), getApplicationContext());  
	        			}
	        		}
	            }
			}
		} catch(Exception ex) {
			// Errors are only printed, so onCreate still goes on to call populate.
			ex.printStackTrace();
		}
		
	}
	
	// Location listener
	private class MyLocationListener implements LocationListener {

		/**
		 * Every fix from either provider rewrites the same four keys that getCurrentLocation sets;
		 * null fixes are ignored.
		 */
		@Override
		public void onLocationChanged(Location location) {
			// Called when a new location is found by the network location
			if ( location != null ) {
		         MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
		         MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
		         MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
		         MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
			}
		}

		/**
		 * Provider and status changes are ignored; the enabled state is only checked once, in
		 * getCurrentLocation.
		 */
		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			
		}
		
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // Reports the visible span of this activity to the analytics instance, paired with the stop
	  // call in onStop.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	 
	@Override
	protected void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  // Stops both provider registrations, since the listener is an inner class holding a
	  // reference to this activity.
	  lm.removeUpdates(locationListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The three suggest pages get the reset menu; every other type gets the home menu.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if(this.type.equalsIgnoreCase("Suggest")) {
			inflater.inflate(R.menu.menu_reset, menu);
		} else if(this.type.equalsIgnoreCase("SuggestTransit")) {
			inflater.inflate(R.menu.menu_reset, menu);
		} else if(this.type.equalsIgnoreCase("SuggestEvent")) {
			inflater.inflate(R.menu.menu_reset, menu);
		} else {
			inflater.inflate(R.menu.menu_home, menu);
		}
		return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu (Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case R.id.action_home:
        	// CLEAR_TOP brings an existing DiscoverActivity to the front and closes the activities
        	// above it, this one included.
        	Intent intent = new Intent(this, DiscoverActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        	return true;
        case R.id.action_reset:
            // Reloads the current type's page, then falls through so the superclass result is
            // returned.
            populate();
            // falls through
        default:
            return super.onOptionsItemSelected(item);
       
        }
	}

}
