/*
 * Shows the attractions listed under one parent attraction, which arrives as the "data" extra of
 * the launching intent. Each onStart stores the device position into shared prefs through
 * getCurrentLocation, which then calls getDataFeed. getDataFeed posts to the server on a worker
 * thread, parses the XML, and posts populateListView or quitListView back to the UI thread through
 * the handler. The attractions field is written by the worker thread and read on the UI thread.
 * arryBasicName and arryBasicAttraction are kept index-aligned with the adapter rows so that
 * onItemClick can map a position to its attraction.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Discover_Attraction;
import com.lanbezo.attractionseekermobile.Adapter.Item_Image_Main_Blank;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The activity is its own item click listener, and both list builders register it on lv_full.
 */
public class ListActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	// Posts results from the worker thread back to the UI thread
	private static Handler handler;
	// To be used to show loading dialog popup window
	private ProgressDialog progressDialog;

	private ListView lv_full;
	/**
	 * Index i of arryBasicName holds the row label for adapter row i, and the same index of
	 * arryBasicAttraction holds that row's attraction, or null for the blank row.
	 */
	private ArrayList<String> arryBasicName = new ArrayList<String>();
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();

	private String datafeedXML;
	/**
	 * Filled by the worker thread in getDataFeed, read by populateListView on the UI thread, and
	 * set to null in onDestroy.
	 */
	private ArrayList<Attraction> attractions;
	/**
	 * The parent attraction from the intent: its name becomes the title and its attractionID
	 * becomes the lid query parameter.
	 */
	private Attraction attraction;

	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed process-wide, so it also receives uncaught exceptions from the feed worker
		// thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_list);

		// Obtain the shared Tracker instance.
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		// Precondition: the intent must carry an Attraction under "data", otherwise the next line
		// throws on attraction.name.
		attraction = this.getIntent().getParcelableExtra("data");
		getSupportActionBar().setTitle(attraction.name);

		// Add back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lv_full = (ListView) findViewById(R.id.list_lv_full);

		// Ad Banner
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Created on the UI thread, so runnables posted from the worker thread run on the main
		// looper, where touching views is allowed.
		handler = new Handler();

		// The dialog is shown by getDataFeed and dismissed by populateListView or quitListView.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		// Only rows labelled "Attraction" open details, so the single "Top" row added by
		// quitListView ignores taps.
		if (arryBasicName.get(position).equalsIgnoreCase("Attraction")) {

			Attraction thisAttraction = arryBasicAttraction.get(position);
			Intent i = new Intent(getApplicationContext(), DetailActivity.class);
			i.putExtra("data", thisAttraction);
			v.getContext().startActivity(i);
		}

	}

	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		// Runs on every onStart, so returning from DetailActivity or FilterActivity refreshes the
		// location and reloads the list.
		getCurrentLocation();

	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
	}

	private LocationManager lm;

	// Listeners kept so that their updates can be removed again
	private final MyLocationListener networkListener = new MyLocationListener();
	/**
	 * There is one listener instance per provider, so the lifecycle methods can remove each one by
	 * reference.
	 */
	private final MyLocationListener gpsListener = new MyLocationListener();

    /**
     * Each available provider writes the same value to four prefs: latitude, longitude,
     * latitudeDevice and longitudeDevice. Any exception is printed and swallowed, and getDataFeed
     * runs after the try in every case, using whatever coordinates are already stored.
     */
    protected void getCurrentLocation() {

		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = false;
			boolean isNetworkEnabled = false;

			// On Amazon devices, the flags come from hardware feature presence rather than from
			// whether the provider is switched on.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
				isGPSEnabled = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_NETWORK);
			} else {
				isGPSEnabled = lm
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

				// Flag for network status
				isNetworkEnabled = lm
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}

			// If neither provider is available, the else branch writes the resource default
			// coordinates instead.
			if (isGPSEnabled || isNetworkEnabled) {

				if (isNetworkEnabled) {
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							getResources().getInteger(R.integer.location_min_time),
							getResources().getInteger(R.integer.location_min_distance), networkListener);
					if (lm != null) {
						Location location = lm
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
							MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
						}
					}
				}

				// If GPS enabled, get latitude/longitude using GPS Services
				if (isGPSEnabled) {
					{
						// GPS is queried after network, so when both have a last known fix, the
						// GPS values overwrite the network ones in prefs.
						lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
								getResources().getInteger(R.integer.location_min_time),
								getResources().getInteger(R.integer.location_min_distance), gpsListener);
						if (lm != null) {
							Location location = lm
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {

								MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
								MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
								MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
								MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
							}
						}
					}
				}
			}
			else {

				// No location provider available, fall back to the default coordinates
				MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		getDataFeed();
	}

	/**
	 * Later fixes only update prefs and do not trigger a new feed request, so they take effect on
	 * the next getDataFeed call.
	 */
	private class MyLocationListener implements LocationListener {
		/**
		 * Stores fixes as strings in the shared prefs through MainFunctions.putPref, as
		 * getCurrentLocation does.
		 */
		public void onLocationChanged(Location location) {
			if (location != null) {

				MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());

			}
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Shows the dialog, then does all network and parsing work off the UI thread. Every outcome it
	 * handles ends in a posted call that dismisses the dialog.
	 */
	public void getDataFeed() {

		//showing progress dialog
		if (progressDialog != null && progressDialog.isShowing() == false) {
			progressDialog.show();
		}

		Thread t = new Thread(new Runnable() {

			public void run() {
				try {

					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					// The "GPS" status is stored before the query string is built.
					MainFunctions.putPref("gpsstatus", "GPS", getApplicationContext());

					String base = MainFunctions.updateQueryString(getApplicationContext());

					// The URL is the stored dataurl plus "/mobile/v3/list.aspx?", then the built
					// query string, then "&lid=" and the parent's ID. For example, an ID of 42
					// ends the URL with "&lid=42".
					String datafeedURL = dataurl + "/mobile/v3/list.aspx?" + base	+ "&lid=" + attraction.attractionID;

					//setup connection time out
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();

					// Set time out duration to 20 seconds
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);

					HttpPost httpPost = new HttpPost(datafeedURL);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					datafeedXML = EntityUtils.toString(httpEntity);

					XMLParser parser = new XMLParser();
					attractions = parser.parseAttractionResponse(datafeedXML);

					// A null result and an empty list both lead to the blank-row view.
					if (attractions != null) {
						if (attractions.size() > 0) {

							handler.post(new Runnable() {
								public void run() {
									populateListView();
								}
							});

						} else {

							handler.post(new Runnable() {
								public void run() {
									quitListView();
								}
							});

						}
					} else {

						handler.post(new Runnable() {
							public void run() {
								quitListView();
							}
						});
					}

				} catch (IOException e) {

					// Only IOException is handled here. Other exceptions from parsing or from the
					// result checks propagate to the uncaught handler set in onCreate.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(
										getApplicationContext(),
											"Can't connect to server or has timed out.  Verify connection and try again...",
											Toast.LENGTH_LONG).show();
							quitListView();
						}
					});

				}

			}
		});

		t.start();

	}

	/**
	 * Rebuilds the rows from attractions. It returns without dismissing the dialog if attractions
	 * is null, for instance after onDestroy has cleared it.
	 */
	public void populateListView() {
		if (attractions == null) {
			return;
		}

		ArrayList<Item> items = new ArrayList<Item>();
		arryBasicName.clear();
		arryBasicAttraction.clear();

		if (attractions.size() > 0) {

			//Query for only cities for attractions destination list
			ArrayList<Attraction> arryTopCity = new ArrayList<Attraction>();
			for (int x = 0; x < attractions.size(); x++) {

				Attraction thisAttraction = attractions.get(x);
				if (thisAttraction.systemCategory.equalsIgnoreCase("City")) {
					arryTopCity.add(thisAttraction);
				}
			}

			// Each attraction adds one adapter item and one entry to each parallel list at the
			// same index. For example, with three attractions, positions 0 to 2 map straight to
			// attractions 0 to 2.
			for (int x = 0; x < attractions.size(); x++) {

				Attraction thisAttraction = attractions.get(x);
				items.add(new Item_Discover_Attraction(thisAttraction));
				arryBasicName.add("Attraction");
				arryBasicAttraction.add(thisAttraction);

			}

			LayoutInflater inflater = LayoutInflater.from(this);
			ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this,
					inflater, items);
			lv_full.setAdapter(adapter);

			// Double the scroll friction
			lv_full.setFriction(ViewConfiguration.getScrollFriction() * 2);

			// Set Attraction on click listener
			lv_full.setOnItemClickListener(this);

		}

		// Makes the framework rebuild the menu through onCreateOptionsMenu.
		invalidateOptionsMenu();

		//hide the progress bar view
		try {
			// If dismissing the dialog throws, the activity finishes and relaunches itself with
			// the same intent, which repeats the load.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			finish();
			startActivity(getIntent());
		}
	}

	/**
	 * Replaces the list with one blank row. The "Top" label and the null attraction keep both
	 * lists one entry long, so onItemClick at position 0 finds a label and skips the lookup.
	 */
	public void quitListView() {
		ArrayList<Item> items = new ArrayList<Item>();

		items.add(new Item_Image_Main_Blank());
		arryBasicName.clear();
		arryBasicAttraction.clear();
		arryBasicName.add("Top");
		arryBasicAttraction.add(null);

		LayoutInflater inflater = LayoutInflater.from(this);
		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater,
				items);
		lv_full.setAdapter(adapter);
		lv_full.setOnItemClickListener(this);

		invalidateOptionsMenu();

		//hide the progress bar view
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			finish();
			startActivity(getIntent());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Updates are removed when the activity stops, and onStart registers them again
			// through getCurrentLocation.
			lm.removeUpdates(networkListener);
			lm.removeUpdates(gpsListener);

			GoogleAnalytics.getInstance(this).reportActivityStop(this);

		} finally {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Removing the updates in onPause as well stops location work as soon as the activity
			// leaves the foreground.
			lm.removeUpdates(networkListener);
			lm.removeUpdates(gpsListener);
		} finally {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			lm.removeUpdates(networkListener);
			lm.removeUpdates(gpsListener);
			// Clearing the list makes a populateListView call posted late return early.
			attractions = null;

			//Trim cache
			MainFunctions.trimCache(this);

		} finally {
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// Clearing the menu first keeps the filter item from being added twice when the menu is
		// rebuilt after invalidateOptionsMenu.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_blank, menu);

		// The filter item uses R.integer.menu_filter as its ID, which onOptionsItemSelected
		// matches.
		menu.add(0, R.integer.menu_filter, 0, R.string.menu_filter)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.integer.menu_filter:
			// FilterActivity is opened on top, and the list reloads in onStart when the user comes
			// back.
			Intent iFilter = new Intent(this, FilterActivity.class);
			startActivity(iFilter);
			return super.onOptionsItemSelected(item);

		// The up button only finishes this activity and does not build a new parent.
		case android.R.id.home: //ID for back button/home button
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
