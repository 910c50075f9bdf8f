/*
 * Shows one received message in a screen with a WebView, and offers an action button whose target
 * depends on the message's URL and category. onCreate reads the Attraction from the launching
 * intent, starts location updates, then calls populate, which renders the HTML and posts a "view"
 * notice to the server. Device coordinates are written to shared preferences through
 * MainFunctions.putPref, both at startup and from the listener, until onDestroy unregisters it.
 * The delete menu item posts a "delete" notice on a background thread and closes the screen at
 * once.
 */
package com.lanbezo.attractionseekermobile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MessageDetailsActivity extends ActionBarActivity {

    /**
     * Parcelable message read from the "data" extra in onCreate; populate, the button click and
     * both network calls all read it, so it must be set before populate runs.
     */
    private Attraction attraction;
	WebView mWebView;
	/**
	 * Container and label of the action button; populate sets its text and click target, or hides
	 * it.
	 */
	LinearLayout llGo;
	TextView tvGo;

	/**
	 * Static, so it is shared by every instance, and each onCreate replaces it with a Handler
	 * bound to the main thread; the background threads in sendView and sendDelete post to it.
	 */
	private static Handler handler;

	private Tracker mTracker;
	private String type;	
	
	// Location
	private LocationManager locationManager;
	protected Location location;
	// One listener, so that onDestroy removes the instance requestLocationUpdates registered
	private final MyLocationListener locationListener = new MyLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Installs a process-wide handler for uncaught exceptions, which also covers the request
        // threads started by sendView and sendDelete.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this)); 
        
        setContentView(R.layout.activity_messagedetails);

        // Obtain the shared Tracker instance.
        MyAcehopper application = (MyAcehopper) getApplication();
        // Only asks the application for its tracker; the result is not kept here.
        application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);   
        
		// get the item from the intent
		Intent i = getIntent();
		attraction = (Attraction) i.getParcelableExtra("data");
		type = i.getStringExtra("type");
        
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		handler = new Handler();

		// get webview
		mWebView = (WebView) findViewById(R.id.message_details_webview);
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		llGo = (LinearLayout) findViewById(R.id.message_details_ll_button);
		tvGo = (TextView) findViewById(R.id.message_details_tv_button);

		// Location is requested before populate, so the coordinate preferences are refreshed
		// before the view notice is sent.
		getCurrentLocation();
		
		populate();
    }

	 /**
	 * Function populate
	 * 
	 */
	public void populate() {
		// Null base URL and inline HTML; each run of four spaces in the name or description
		// becomes a line break, e.g. "Open    Daily" renders as two lines.
		mWebView.loadDataWithBaseURL(null, "<html>"
				+ "<head><meta name=\"viewport\" content=\"width=100%\"/><style type=\"text/css\">body {font-family: \"HelveticaNeue\"; font-size: 16; padding:10; text-align:justify; color:#555555; }</style></head>"
				+ "<body>" + attraction.alertName.replace("    ", "<br />")
				+ " <hr> "
				+ attraction.alertDescription.replace("    ", "<br />")
				+ "</body></html>", "text/html", "UTF-8", null);
		getSupportActionBar().setTitle("Details");

        // An empty systemCategory means the message has no target, so the button is hidden;
        // INVISIBLE rather than GONE keeps its space in the layout.
        if (!attraction.systemCategory.equalsIgnoreCase(""))
        {
        	// alert Button Text
            if (!attraction.alertButtonText.equalsIgnoreCase(""))
            {
            	tvGo.setText(attraction.alertButtonText);
            }
            else
            {
            	tvGo.setText("GO");
            }
        	
        	// on the click
            llGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
		            // A non-empty alertURL wins over any category and is handed to whichever app
		            // handles the VIEW action for that URI.
		            if (!attraction.alertURL.equalsIgnoreCase(""))
		            {
		    			Intent viewIntent = new Intent("android.intent.action.VIEW",
		    					Uri.parse(attraction.alertURL));
		    			startActivity(viewIntent);
		            }
		            else if (attraction.systemCategory
		    				.equalsIgnoreCase("Attraction") || attraction.systemCategory
		    				.equalsIgnoreCase("Event") || attraction.systemCategory
		    				.equalsIgnoreCase("POI")) {
		    			// The three categories open the same detail screen, and the Attraction is
		    			// passed on unchanged under the same "data" key.
		    			Intent i = new Intent(getApplicationContext(),
		    					DetailActivity.class);
		    			i.putExtra("data", attraction);
		    			startActivity(i);
		    		} else if (attraction.systemCategory
		    				.equalsIgnoreCase("City")) {
		    			// Switches location mode by storing the city's coordinates and id; these
		    			// four preferences must be written before CityGuideActivity starts so it
		    			// can read them.
		    			MainFunctions.putPref("gpsstatus", "DMA",
		    					getApplicationContext());
		    			MainFunctions.putPref("dmalat", attraction.aLatitude,
		    					getApplicationContext());
		    			MainFunctions.putPref("dmalon", attraction.aLongitude,
		    					getApplicationContext());
		    			MainFunctions.putPref("dmaid", attraction.dmaID,
		    					getApplicationContext());

		    			Intent i = new Intent(getApplicationContext(),
		    					CityGuideActivity.class);
		    			// CLEAR_TOP brings back an existing CityGuideActivity in the task and
		    			// drops the screens above it, instead of stacking a second copy.
		    			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			startActivity(i);
		    		} else if (attraction.systemCategory
		    				.equalsIgnoreCase("List")) {
		    			Intent i = new Intent(getApplicationContext(),
		    					ListActivity.class);
		    			i.putExtra("data", attraction);
		    			// A category that matches none of these branches makes the click do
		    			// nothing.
		    			startActivity(i);
		    		}
				} // on click
            });
        	
        	llGo.setVisibility(View.VISIBLE);
        }
        else
        {
        	llGo.setVisibility(View.INVISIBLE);
        }
        
        // send the notification view count
        sendView();
	}

	/**
	 * Function populateWebView
	 * 
	 * @param url
	 */
	protected void populateWebView(String url) {
		// setup webview
		mWebView.getSettings().setJavaScriptEnabled(true);
		// These settings apply only to pages loaded through this method; the message HTML from
		// populate uses the WebView defaults plus the single-column layout set in onCreate.
		mWebView.getSettings().setSupportMultipleWindows(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each followed link in this same WebView, so navigation stays inside the
				// screen rather than opening a browser.
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
	}

	/**
	 * Function getCurrentLocation
	 */
	protected void getCurrentLocation() {
		// gets current location
		try {
			locationManager = (LocationManager) this
					.getSystemService(LOCATION_SERVICE);
			boolean isGPSEnabled = false;
			boolean isNetworkEnabled = false;
			// For this one manufacturer the check asks whether the hardware feature exists, not
			// whether the provider is switched on, so a present but disabled provider still counts
			// as available here.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
				isGPSEnabled = this.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = this.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_NETWORK);
			} else {
				isGPSEnabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetworkEnabled = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
			// With neither provider available, the default coordinates from resources are written
			// to both the "latitude"/"longitude" and the "...Device" keys.
			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled
				MainFunctions.putPref("latitude", getResources().getString(
						R.string.latitude_default), getApplicationContext()); // some
																				// place
				MainFunctions.putPref("longitude", getResources().getString(
						R.string.longitude_default), getApplicationContext()); // in
																				// the
																				// world
				MainFunctions.putPref("latitudeDevice", getResources()
						.getString(R.string.latitude_default),
						getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources()
						.getString(R.string.longitude_default),
						getApplicationContext());
			} else {
				if (isNetworkEnabled) {
					// Registers the shared listener before reading the last known fix, so later
					// fixes keep updating the preferences even when none is cached yet.
					locationManager
							.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER,
									getResources().getInteger(R.integer.location_min_time),
									getResources().getInteger(R.integer.location_min_distance),
									locationListener);
					if (locationManager != null) {
						Location locNetwork = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (locNetwork != null) {
							MainFunctions.putPref("latitude",
									Double.toString(locNetwork.getLatitude()),
									getApplicationContext());
							MainFunctions
									.putPref(
											"longitude",
											Double.toString(locNetwork
													.getLongitude()),
											getApplicationContext());
							MainFunctions.putPref("latitudeDevice",
									Double.toString(locNetwork.getLatitude()),
									getApplicationContext());
							MainFunctions
									.putPref(
											"longitudeDevice",
											Double.toString(locNetwork
													.getLongitude()),
											getApplicationContext());
						}
					}
				}
				// if GPS Enabled get lat/long using GPS Services
				if (isGPSEnabled) {
					// The GPS branch runs after the network branch, so when both providers hold a
					// cached fix the GPS values overwrite the network values in the preferences.
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER,
							getResources().getInteger(R.integer.location_min_time),
							getResources().getInteger(R.integer.location_min_distance),
							locationListener);
					if (locationManager != null) {
						Location locGPS = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);

						if (locGPS != null) {
							MainFunctions.putPref("latitude",
									Double.toString(locGPS.getLatitude()),
									getApplicationContext());
							MainFunctions
									.putPref(
											"longitude",
											Double.toString(locGPS
													.getLongitude()),
											getApplicationContext());
							MainFunctions.putPref("latitudeDevice",
									Double.toString(locGPS.getLatitude()),
									getApplicationContext());
							MainFunctions
									.putPref(
											"longitudeDevice",
											Double.toString(locGPS
													.getLongitude()),
											getApplicationContext());
						}
					}
				}
			}
		} catch (Exception e) {
		    // Any failure, such as a SecurityException when location permission is missing, is
		    // printed and ignored, and the screen still loads.
		    e.printStackTrace();
		}
	}

	// action tracking analytics
	@Override
	protected void onStart() {
	    super.onStart();

	    // Get an Analytics tracker to report app starts & uncaught exceptions etc.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();

	    // Stop the analytics tracking
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Must pass the same listener instance given to requestLocationUpdates, otherwise the
	    // updates would keep going after the activity is gone.
	    locationManager.removeUpdates(locationListener);
	}

	// menu for home / delete
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	menu.clear();
    	// The menu is cleared first so that calling this method again does not add the items
    	// twice.
    	getMenuInflater().inflate(R.menu.menu_delete, menu);

        return true;
    }	
    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {

        case android.R.id.home:
            // Up in the action bar only finishes this screen and returns true, so the superclass
            // never sees it.
            finish();
            return true;
        
        // home
        case R.id.action_home:
            Intent intent = new Intent(this, DiscoverActivity.class);
            // CLEAR_TOP returns to an existing DiscoverActivity and removes this screen and any
            // others above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        	break;

        // send the delete notification
        case R.id.action_delete:
            // sendDelete finishes the activity itself, so nothing after this needs to close it.
            sendDelete();
        	break;
        }

        // The home and delete cases break out to here instead of returning true, so the superclass
        // still receives those items.
        return super.onOptionsItemSelected(item);
    }
 
    // location listener sub-class
	private class MyLocationListener implements LocationListener {
		/**
		 * Writes each new fix to both key pairs, the same values the startup code writes, so
		 * readers of either pair see the latest position.
		 */
		public void onLocationChanged(final Location location) {
			// store the location if found
			if (location != null) {
				MainFunctions.putPref("latitude",
						Double.toString(location.getLatitude()),
						getApplicationContext());
				MainFunctions.putPref("longitude",
						Double.toString(location.getLongitude()),
						getApplicationContext());
				MainFunctions.putPref("latitudeDevice",
						Double.toString(location.getLatitude()),
						getApplicationContext());
				MainFunctions.putPref("longitudeDevice",
						Double.toString(location.getLongitude()),
						getApplicationContext());
			}
		}

		public void onStatusChanged(String s, int i, Bundle b) {
		}

		public void onProviderDisabled(String s) {
		}

		public void onProviderEnabled(String s) {
		}
	}

	/**
	 * Function sendView - sends the message view count
	 * 
	 */
	public void sendView()
	{
			// run asynchronous
		    new Thread(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		            try
		            {
		            	// Read on the background thread at send time, so the server address and
		            	// query parameters reflect the preferences as they are now, including any
		            	// coordinates just stored.
		            	String dataurl = MainFunctions.getPref("dataurl", MessageDetailsActivity.this.getApplicationContext());
						String base = MainFunctions.updateQueryString(getApplicationContext());
		            	String datafeedURL = dataurl+ "/mobile/v3/messagesent.aspx?action=view&" + base + "&msid="+ attraction.alertID;

			        	DefaultHttpClient httpClient = new DefaultHttpClient();
			        	HttpParams httpParameters = new BasicHttpParams();
			        	// Both the connect and the socket timeouts are 20000 ms, so a stalled
			        	// server holds this thread for up to 20 seconds per phase.
			        	HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			        	HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			        	httpClient.setParams(httpParameters);

			    		// The request is a POST with no body; every parameter travels in the URL's
			    		// query string.
			    		HttpPost httpPost = new HttpPost(datafeedURL);
				        HttpResponse httpResponse = httpClient.execute(httpPost);
				        HttpEntity httpEntity = httpResponse.getEntity();

	                    // Reads the response body and discards it, which consumes the entity; only
	                    // the fact that the request went out matters here.
	                    EntityUtils.toString(httpEntity);		        
		            }
		            catch ( IOException e )
		            {
		                // Only IOException is caught; the posted runnable has an empty body, so a
		                // failed notice is silently dropped, and other exceptions reach the
		                // handler installed in onCreate.
		                handler.post( new Runnable()
		                {
		                    @Override
		                    public void run() 
		                    {
		                    }
		                });
		            }
		        }
		    }).start();	
	}	
	
	/**
	 * Function sendDelete - sends the notification data for delete
	 * 
	 */
	public void sendDelete()
	{
			// run asynchronous
		    new Thread(new Runnable()
		    {
		        @Override
		        public void run()
		        {
		            try
		            {
		            	String dataurl = MainFunctions.getPref("dataurl", MessageDetailsActivity.this.getApplicationContext());
						String base = MainFunctions.updateQueryString(getApplicationContext());
		            	// Same request as sendView, but with action=delete, so the server receives
		            	// the same message id for the deletion.
		            	String datafeedURL = dataurl+ "/mobile/v3/messagesent.aspx?action=delete&" + base + "&msid="+ attraction.alertID;

			        	DefaultHttpClient httpClient = new DefaultHttpClient();
			        	HttpParams httpParameters = new BasicHttpParams();
			        	HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			        	HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			        	httpClient.setParams(httpParameters);

			    		HttpPost httpPost = new HttpPost(datafeedURL);
				        HttpResponse httpResponse = httpClient.execute(httpPost);
				        HttpEntity httpEntity = httpResponse.getEntity();

	                    EntityUtils.toString(httpEntity);		        
		            }
		            catch ( IOException e )
		            {
		                handler.post( new Runnable()
		                {
		                    @Override
		                    public void run() 
		                    {
		                    }
		                });
		            }
		        }
		    }).start();	
		    
		    // close the activity
		    MessageDetailsActivity.this.finish();		    
		    
	}	
}
