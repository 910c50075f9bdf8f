/*
 * Shows one alert passed in through the launching intent: its name, a promo image, an HTML
 * description, a favorite star and an optional redirect button. onCreate fills the views from the
 * Attraction, then calls getCurrentLocation, which writes the device position into shared
 * preferences and finally calls getDataFeed to post a hit for this alert on a background thread.
 * Favorite changes go through sendDataFavoriteAdd or sendDataFavoriteDelete, reached from the star
 * buttons or the options menu. Each one posts to the server on a worker thread, flips
 * attraction.isFavorite and the star visibility at once, and calls invalidateOptionsMenu so
 * onCreateOptionsMenu rebuilds the matching item. Network results reach the UI only as toasts
 * posted through the static handler.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDetail;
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

public class AlertDetailsActivity extends ActionBarActivity {
	
	/**
	 * Loads the top promo image into its ImageView; created in onCreate.
	 */
	private ImageLoaderDetail imageLoader;
	private ProgressDialog progressDialog;
	/**
	 * The alert being shown, read from the "data" parcelable extra; onCreate reads its fields
	 * directly, so that extra must be present. Its isFavorite field is the state the star buttons
	 * and the options menu both read and change.
	 */
	private Attraction attraction;
	/**
	 * Created on the main thread in onCreate, so runnables posted from the worker threads run on
	 * the UI thread, where Toasts may be shown. Because it is static, each onCreate replaces it
	 * for every instance of this activity.
	 */
	private static Handler handler;	
	/**
	 * Set in getCurrentLocation and used again in onDestroy to unregister locationListener.
	 */
	private LocationManager lm; 
	/**
	 * A single listener instance is registered with both providers, so one removeUpdates call in
	 * onDestroy stops updates from both.
	 */
	private final MyLocationListener locationListener = new MyLocationListener();
	/**
	 * Read from the "showButton" extra, false when absent; when false the redirect button is
	 * hidden whatever the alert contains.
	 */
	private boolean showButton;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Activate the custom exception handler.  Catch errors and pass them over to ExceptionHandler
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		// The layout must be set before any of the findViewById calls below, or they return null.
		setContentView(R.layout.activity_alertdetails);

		// Google Analytics
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);
		

		getSupportActionBar().setTitle("Details");
		// The Up arrow arrives in onOptionsItemSelected as android.R.id.home, which calls
		// finish().
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Get the data that was passed in
		Intent i = getIntent();
		attraction = i.getParcelableExtra("data");
		showButton = i.getBooleanExtra("showButton", false);

		// Handler for posting to the UI thread
		handler = new Handler();

		progressDialog = new ProgressDialog(this);		
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);			

		// Populate name
		TextView tvName = (TextView) findViewById(R.id.alert_detail_tv_name);
		tvName.setText(attraction.alertName);	

		// Show favorite
		ImageButton imgFavoriteNo = (ImageButton)this.findViewById(R.id.alert_detail_iv_favorite_no);
		ImageButton imgFavoriteYes = (ImageButton)this.findViewById(R.id.alert_detail_iv_favorite_yes);
		// Compared case-insensitively with "True"; any other value, including the "" written by
		// sendDataFavoriteDelete, shows the empty star. The two buttons sit in the same place and
		// exactly one is visible at a time.
		if (attraction.isFavorite.equalsIgnoreCase("True")) {
			imgFavoriteYes.setVisibility(View.VISIBLE);	
			imgFavoriteNo.setVisibility(View.INVISIBLE);
		}
		else {
			imgFavoriteYes.setVisibility(View.INVISIBLE);	
			imgFavoriteNo.setVisibility(View.VISIBLE);
		}
		imgFavoriteYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//  Delete attraction from user's profile
				sendDataFavoriteDelete();
			}
		});   
		imgFavoriteNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String memberID = MainFunctions.getPref("MemberID", getApplicationContext());
				// An empty or "0" MemberID counts as logged out, so the user goes to LoginActivity
				// instead of the server being called; onCreateOptionsMenu applies the same test.
				if (memberID.equalsIgnoreCase("") || memberID.equalsIgnoreCase("0")){
					//  go to log in screen since the user is not logged in
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					// CLEAR_TOP: if LoginActivity is already in the task, the activities above it
					// are finished and it is brought to the front instead of a second copy being
					// stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);	
				}
				else {
					//  Add attraction to user's profile
					sendDataFavoriteAdd();
				}
			}
		});   

		// Get reference to top image
		ImageView image_topimage = (ImageView)findViewById(R.id.alert_detail_iv_topimage);
		
		// Load top image
		imageLoader = new ImageLoaderDetail(this);
		imageLoader.DisplayImage(attraction.imagePromoURL, image_topimage);

		// Populate description
		WebView wv = (WebView)findViewById(R.id.alert_detail_wv_description);
		// The description is wrapped in a bare html/body and loaded as text/html in UTF-8, so
		// markup inside the alert text renders rather than showing as plain text.
		wv.loadData("<html><body>" + attraction.alertDescription + "</body></html>", "text/html", "UTF-8");

		// Populate button
		Button btnRedirect = (Button)findViewById(R.id.alert_detail_btn_redirect);
		// Label precedence: alertButtonText is set first, but a non-empty attractionID then
		// overrides it with the attraction name. For example, alertButtonText "Learn more",
		// attractionID "42" and name "Zoo" give a button reading "Zoo" that opens DetailActivity.
		if (!attraction.alertButtonText.equals("")) {
			btnRedirect.setText(attraction.alertButtonText);
		}
		
		// Linking to an attraction takes priority over alertURL; the button is hidden here only
		// when both are empty.
		if (!attraction.attractionID.equals("")) {
			btnRedirect.setText(attraction.name);
			btnRedirect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Go to attraction directly
					Intent i = new Intent(getApplicationContext(), DetailActivity.class);
					i.putExtra("data", attraction);
					startActivity(i);
				}	
			});
		}
		else if (!attraction.alertURL.equals("")) {
			// Add event to button
			btnRedirect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// A VIEW intent with the parsed URL lets the system choose a handler app, such
					// as a browser for a web link.
					Intent viewIntent =	new Intent("android.intent.action.VIEW", Uri.parse(attraction.alertURL));
					startActivity(viewIntent);   
				}	
			});
		}
		else {
			// Hide button
			btnRedirect.setVisibility(View.GONE);
		}
		// Applied last so it overrides whichever branch above ran.
		if (!showButton) {
			btnRedirect.setVisibility(View.GONE);
		}

		// Runs after every view is filled; it also starts the hit request through getDataFeed.
		getCurrentLocation();
	}

	//  Get current location using LocationListener()
	protected void getCurrentLocation(){	
		try {			
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
			
			//  On Amazon devices, check the hardware features instead of the providers
			boolean isGPSEnabled;
			boolean isNetworkEnabled;
			// On devices reporting the manufacturer "Amazon", the presence of location hardware is
			// checked instead of whether the provider is switched on, so GPS hardware counts as
			// available even when the user has turned GPS off.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon"))
	        {
				isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
	        }
	        else {
	        	isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER); 
	    		isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        }
			
			// Only when both checks are false are the defaults written, to both the plain and the
			// "Device" keys.
			if ( !isGPSEnabled && !isNetworkEnabled ) {     		
				// No location provider, use the default coordinates
				MainFunctions.putPref("latitude", this.getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitude", this.getResources().getString(R.string.longitude_default), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", this.getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", this.getResources().getString(R.string.longitude_default), getApplicationContext());
			}
			else {
				//... We have a connection, get the location of the user
				if (isNetworkEnabled) {
					// Minimum time and distance between updates come from integer resources;
					// locationListener keeps updating preferences until onDestroy removes it.
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener); 
					if (lm != null) {
						Location locNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						// getLastKnownLocation returns null when the provider has no cached fix;
						// the stored preferences are then left as they were.
						if (locNetwork != null) {
							MainFunctions.putPref("latitude", Double.toString(locNetwork.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitude", Double.toString( locNetwork.getLongitude()), getApplicationContext());
							MainFunctions.putPref("latitudeDevice", Double.toString(locNetwork.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(locNetwork.getLongitude()), getApplicationContext());

						}
					}

				}

				if (isGPSEnabled) {
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener); 
					if (lm != null) {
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
		} catch (Exception e) {
			e.printStackTrace();  
		}

		// Get the datafeed happening.
		getDataFeed();
	}

	// Define the Location Listener for GPS latitude/longitude coordinates
	private class MyLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());      			    			
				MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());      			    			
			}
		}

		/**
		 * Changes in provider state are ignored; a disabled provider simply stops delivering
		 * fixes.
		 */
		@Override
		public void onProviderDisabled(String provider) { }
		@Override
		public void onProviderEnabled(String provider) { }
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	}

	// Datafeed
	public void getDataFeed() {
		new Thread(new Runnable() {	
			public void run() { 				
				try {
					// Reads through this class's own getPref, which returns null for a missing
					// key.
					String dataurl = getPref("dataurl", getApplicationContext());
					String base = MainFunctions.updateQueryString(getApplicationContext());
					// For example, dataurl "X", base "a=1" and returnValue "id=5" give
					// "X/mobile/v2/hit.aspx?a=1&id=5".
					String datafeedURL = dataurl + "/mobile/v2/hit.aspx?" + base + "&" + attraction.returnValue();

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					// Both timeouts are in milliseconds: 20000 means 20 seconds to connect and 20
					// seconds of waiting between bytes of data.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);
					// All parameters travel in the query string; the POST carries no body.
					HttpPost httpPost = new HttpPost(datafeedURL);
					HttpResponse httpResponse;

					httpResponse = httpClient.execute(httpPost);				
					HttpEntity httpEntity = httpResponse.getEntity();
					// Reading the entity to a string consumes the whole response; the text itself
					// is not used.
					EntityUtils.toString(httpEntity);	
				}
				catch (IOException e) {
					// Toasts must be shown from the UI thread, so the message is posted through
					// handler rather than shown from the worker thread.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	// Datafeed
	public void sendDataFavoriteAdd() {
		new Thread(new Runnable() {	
			public void run() { 				
				try {
					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					String base = MainFunctions.updateQueryString(getApplicationContext());
					String datafeedURL = dataurl + "/mobile/v3/favorite.aspx?" + base + "&action=add&" + attraction.returnValue();
 
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);
					HttpPost httpPost = new HttpPost(datafeedURL);
					HttpResponse httpResponse;

					httpResponse = httpClient.execute(httpPost);				
					HttpEntity httpEntity = httpResponse.getEntity();
					EntityUtils.toString(httpEntity);	

					// Posted only after the response body has been read without an IOException.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Added to favorites", Toast.LENGTH_LONG).show();
						}
					});
				}
				catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
		
		//  Mark the attraction as a favorite
		attraction.isFavorite = "True";		
		
		//  Update favorite options
		ImageButton imgFavoriteNo = (ImageButton)this.findViewById(R.id.alert_detail_iv_favorite_no);
		ImageButton imgFavoriteYes = (ImageButton)this.findViewById(R.id.alert_detail_iv_favorite_yes);
		imgFavoriteNo.setVisibility(View.INVISIBLE);	
		imgFavoriteYes.setVisibility(View.VISIBLE);
		
		//  update menu options
		invalidateOptionsMenu();
		
	}
	
	// Datafeed
	public void sendDataFavoriteDelete() {
		new Thread(new Runnable() {	
			public void run() { 				
				try {
					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					String base = MainFunctions.updateQueryString(getApplicationContext());
					String datafeedURL = dataurl + "/mobile/v3/favorite.aspx?" + base + "&action=delete&" + attraction.returnValue();

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);
					HttpPost httpPost = new HttpPost(datafeedURL);
					HttpResponse httpResponse;

					httpResponse = httpClient.execute(httpPost);				
					HttpEntity httpEntity = httpResponse.getEntity();
					EntityUtils.toString(httpEntity);	

					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Deleted from favorites", Toast.LENGTH_LONG).show();
						}
					});
				}
				catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

		//  Mark the attraction as not a favorite
		attraction.isFavorite = "";		
		
		//  Update favorite options
		ImageButton imgFavoriteNo = (ImageButton)this.findViewById(R.id.alert_detail_iv_favorite_no);
		ImageButton imgFavoriteYes = (ImageButton)this.findViewById(R.id.alert_detail_iv_favorite_yes);
		imgFavoriteNo.setVisibility(View.VISIBLE);	
		imgFavoriteYes.setVisibility(View.INVISIBLE);
		
		//  update menu options
		invalidateOptionsMenu();
	}
	
	
	// Save preferences
	public static void putPref(String key, String value, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	// Get saved preferences
	public static String getPref(String key, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key, null);
	}
	

	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // Google Analytics - Auto track hits and exceptions for properly tagged activities
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	  }
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Google Analytics - Auto track hits and exceptions for properly tagged activities
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops LocationManager from calling back into this finished activity. One call covers
		// both providers because the same listener was registered with each.
		lm.removeUpdates(locationListener);
	}
	
	/**
	 * Initialize the contents of the Activity's menu
	 * Called whenever we call invalidateOptionsMenu()
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//  Clear menu each time
		menu.clear();        
		// The menu is cleared first so repeated invalidateOptionsMenu calls do not stack duplicate
		// items.
		getMenuInflater().inflate(R.menu.menu_blank, menu);  

	    // With no attraction, only the inflated blank menu is shown.
	    if (attraction!=null){	
	    	boolean isMember = true;
	    	String MemberID = MainFunctions.getPref("MemberID", getApplicationContext());				
			// A null, "" or "0" MemberID all mean the user is not logged in.
			if (MemberID  == null){
				isMember = false;
			}
			else if (MemberID.equalsIgnoreCase("") || MemberID.equalsIgnoreCase("0")){
				isMember = false;
			}
			
			//  Favorite options - display different menu if user is logged in.
	    	//  If user is not logged in, the favorite option leads to the log in screen
	    	if (!isMember){
	    		// Logged-out users see the add label, but under the menu_login id, so selecting it
	    		// opens LoginActivity instead of posting a favorite.
	    		menu.add(Menu.NONE, R.integer.menu_login, 1, R.string.menu_favorite_add)
			    .setIcon(R.drawable.favorite)
			    .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    	}
	    	else {
	    		//  check if attraction is a favorite of the member
	    		if (attraction.isFavorite.equalsIgnoreCase("True")) {
	    			// Item ids come from integer resources, and onOptionsItemSelected switches on
	    			// those same ids.
	    			menu.add(Menu.NONE, R.integer.menu_favorite_delete, 1, R.string.menu_favorite_delete)
				    .setIcon(R.drawable.favorite)
				    .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);	
	    		}
	    		else {
	    			menu.add(Menu.NONE, R.integer.menu_favorite_add, 1, R.string.menu_favorite_add)
				    .setIcon(R.drawable.favorite)
				    .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    		}
	    	}	              

	    	//  Home options
	    	menu.add(Menu.NONE, R.integer.menu_home, 9, R.string.menu_home)
	    	.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		}

		// Returning true makes the menu display.
		return true;
	}

	/**
	 * Hook prior to displaying the options menu, but after onCreateOptionsMenu()
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}

	/** 
	 * Set the listener for the menu option when item is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {		
		case android.R.id.home: // Respond to the action bar's Up/Home button
	        // finish() returns to whatever activity is below in the back stack rather than
	        // starting a parent activity.
	        finish();
	        return true;
		case R.integer.menu_login:
			//  Go to log in screen
			Intent iLogIn = new Intent(this, LoginActivity.class);
			iLogIn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iLogIn);
			// Each break falls through to the super call at the end, whose result is returned.
			break;			
		case R.integer.menu_home:
			Intent intent = new Intent(this, DiscoverActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.integer.menu_favorite_add:
			//  Add attraction to user's profile
			sendDataFavoriteAdd();
			break;
		case R.integer.menu_favorite_delete:
			//  Delete attraction from user's profile
			sendDataFavoriteDelete();
			break;
		case R.integer.menu_share:
			//  Share attraction
			Intent iShare = new Intent(this, ShareActivity.class);						
			// The same parcelable is passed on under the "data" key that this activity itself
			// reads.
			iShare.putExtra("data", attraction);				
			startActivity(iShare);
			break;				
		}
		// Reached for every handled id except home, and for any unknown id.
		return super.onOptionsItemSelected(item);
	}	
	
}
