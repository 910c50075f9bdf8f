/*
 * Shows a list of local guide attractions near the device. On each start it checks the location
 * providers and stores the latest coordinates as preferences, or default coordinates when no
 * provider is on. It then starts a background thread that posts to a data feed URL built from
 * those preferences and parses the XML reply. The result goes back to the UI thread through a
 * Handler, which either fills the list with attractions whose system category is "List" or shows
 * an empty list, and dismisses the loading dialog in both cases. The location listeners registered
 * in getCurrentLocation are removed again in onPause, onStop and onDestroy.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Discover_List;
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
 * Deprecation warnings are silenced for the whole class, which uses several older platform APIs.
 */
@SuppressWarnings("deprecation")
public class CityGuideLocalActivity extends ActionBarActivity {
	/**
	 * Raw XML body of the last response, written by the worker thread in getDataFeed.
	 */
	private String datafeedXML;
	/**
	 * Parsed feed result, written on the worker thread and read on the UI thread only after a
	 * Handler post; null before the first parse and after onDestroy.
	 */
	private ArrayList<Attraction> attractions;
	/**
	 * Rebuilt on each populateListView call alongside arryBasicAttraction, so index i of both
	 * lists describes the same row of the adapter's item list.
	 */
	private ArrayList<String> arryBasicName = new ArrayList<String>();
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();

	// Views
	// ProgressBar
	private static Handler handler;
	/**
	 * Created in onCreate, shown by getDataFeed and dismissed by populateListView or quitListView.
	 */
	private ProgressDialog progressDialog;

	// Listviews
	private ListView lv_full;

	// Location Manager
	private LocationManager lm;

	// Listeners kept so that their updates can be removed again
	private final MyLocationListener networkListener = new MyLocationListener();
	/**
	 * Both listeners write the same four preference keys, so the stored coordinates come from
	 * whichever provider reported last.
	 */
	private final MyLocationListener gpsListener = new MyLocationListener();

	// Analytics
	private Tracker mTracker;

	/**
	 * Sets up the views, ad, analytics and dialog only; loading starts in onStart, so it runs
	 * again each time the activity becomes visible.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// exception handling
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		// Set our view from the layout resource
		setContentView(R.layout.activity_cityguide_local);

		// Analytics
		MyAcehopper application = (MyAcehopper) getApplication();
		application
				.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		getSupportActionBar().setTitle("Local Guides");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Listviews
		lv_full = (ListView) findViewById(R.id.cityguide_local_lv_full);

		// admob
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Progressbar/Loading Dialog
		handler = new Handler();
		// The dialog is only configured here; getDataFeed is what shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A return from another activity goes through onRestart and then here, so location is read
		// again and the feed is fetched again.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		getCurrentLocation();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stores coordinates under latitude/longitude and latitudeDevice/longitudeDevice, then always
	 * calls getDataFeed, which reads them back from preferences.
	 */
	protected void getCurrentLocation() {
		boolean isGPSEnabled = false;
		boolean isNetworkEnabled = false;

		try {
			// getting GPS status
			lm = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);

			// On devices whose manufacturer is Amazon, a provider counts as available when the
			// hardware feature exists, whether or not the user has it switched on.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
				isGPSEnabled = this.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = this.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_NETWORK);
			} else {
				isGPSEnabled = lm
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetworkEnabled = lm
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}

			// With no provider, the default string resources are written to both coordinate pairs
			// so the feed query still has values.
			if (!isGPSEnabled && !isNetworkEnabled) {
				// No provider available, fall back to the default coordinates
				MainFunctions.putPref(
						"latitude",
						CityGuideLocalActivity.this.getResources().getString(
								R.string.latitude_default),
						getApplicationContext());
				MainFunctions.putPref(
						"longitude",
						CityGuideLocalActivity.this.getResources().getString(
								R.string.longitude_default),
						getApplicationContext());
				MainFunctions.putPref(
						"latitudeDevice",
						CityGuideLocalActivity.this.getResources().getString(
								R.string.latitude_default),
						getApplicationContext());
				MainFunctions.putPref(
						"longitudeDevice",
						CityGuideLocalActivity.this.getResources().getString(
								R.string.longitude_default),
						getApplicationContext());
			} else {
				// Network is handled before GPS, so when both have a last known fix, the GPS
				// values overwrite the network ones. For example, a network fix of 10.0 followed
				// by a GPS fix of 10.2 leaves latitude stored as "10.2".
				if (isNetworkEnabled) {
					// The minimum time and distance between updates come from integer resources,
					// so they can be tuned without code changes.
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance),
							networkListener);
					if (lm != null) {
						Location locNetwork = lm
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						// getLastKnownLocation returns null when the provider has no fix yet; the
						// preferences then keep their earlier values until a listener fires.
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
							MainFunctions
									.putPref(
											"latitudeDevice",
											Double.toString(locNetwork
													.getLatitude()),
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
				// If GPS enabled, get latitude/longitude using GPS Services
				if (isGPSEnabled) {
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance),
							gpsListener);
					if (lm != null) {
						Location locGPS = lm
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (locGPS != null) {
							MainFunctions.putPref("latitude",
									Double.toString(locGPS.getLatitude()),
									getApplicationContext());
							MainFunctions.putPref("longitude",
									Double.toString(locGPS.getLongitude()),
									getApplicationContext());
							MainFunctions
									.putPref(
											"latitudeDevice",
											Double.toString(locGPS.getLatitude()),
											getApplicationContext());
							MainFunctions
									.putPref(
											"longitudeDevice",
											Double.toString(locGPS.getLongitude()),
											getApplicationContext());
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, such as a SecurityException when location permission is missing, is
			// only printed, and the feed is still fetched with whatever coordinates the
			// preferences already hold.
			ex.printStackTrace();
		}

		// getDataFeed
		getDataFeed();
	}

	/**
	 * Network access runs on a new thread because Android forbids it on the main thread; every
	 * view change is posted back through handler.
	 */
	public void getDataFeed() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// Get XML values
					String dataurl = MainFunctions.getPref("dataurl",
							CityGuideLocalActivity.this
									.getApplicationContext());
					// Stored as "GPS" before the query string is built, whichever provider
					// actually supplied the coordinates.
					MainFunctions.putPref("gpsstatus", "GPS",
							CityGuideLocalActivity.this
									.getApplicationContext());

					// Set up consumption of datafeed for Attraction
					String base_mapcoordinates_querystring = MainFunctions.updateQueryString(CityGuideLocalActivity.this.getApplicationContext());
					String datafeedURL = dataurl
							+ "/mobile/v3/cityguidelocal.aspx?"
							+ base_mapcoordinates_querystring;

					// Instantiate an HttpClient
					final DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					// Connection setup and socket reads each time out after 20000 ms; a timeout
					// surfaces as an IOException and reaches the catch below.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);

					// Instantiate an HttpPost
					final HttpPost httpPost = new HttpPost(datafeedURL);

					// Execute the request
					final HttpResponse httpResponse = httpClient
							.execute(httpPost);

					// Process the response
					final HttpEntity httpEntity = httpResponse.getEntity();

					// Convert the input content to String
					datafeedXML = EntityUtils.toString(httpEntity);

					// Parse the XML
					XMLParser parser = new XMLParser();
					// A null result and an empty list are treated the same way below: both lead to
					// quitListView.
					attractions = parser.parseAttractionResponse(datafeedXML);

					// Update the UI
					if (attractions != null) {
						if (attractions.size() > 0) {
							handler.post(new Runnable() {
								public void run() {
									populateListView();
								}
							});
						} else {
							// Update the UI if empty
							handler.post(new Runnable() {
								public void run() {
									// Show data is not available
									quitListView();
								}
							});
						}
					} else {
						// Update the UI if null
						handler.post(new Runnable() {
							public void run() {
								// Show data is not available
								quitListView();
							}
						});
					}
				} catch (IOException ex) {
					// Update the UI on connection failure
					handler.post(new Runnable() {
						// Only IOException, which includes timeouts, ends here; it shows a toast
						// and then clears the list.
						public void run() {
							// Show data is not available
							Toast.makeText(getApplicationContext(),
									"Can't connect to server or has timed out.  Verify connection and try again...",
									Toast.LENGTH_LONG).show();
							quitListView();
						}
					});
				}
			}
		}).start();
	}

	// Populate List
	public void populateListView() {
		// The posted call runs later on the UI thread, and onDestroy may have set attractions to
		// null in the meantime.
		if (attractions == null) {
			return;
		}
		ArrayList<Item> items = new ArrayList<Item>();
		arryBasicName.clear();
		arryBasicAttraction.clear();

		// When the list is empty, the ListView keeps whatever adapter it already had.
		if (attractions.size() > 0) {
			// Cycle thru attractions
			for (int x = 0; x < attractions.size(); x++) {
				// Get Attraction
				Attraction thisAttraction = attractions.get(x);

				// Only attractions whose category equals "List", ignoring case, get a row; when
				// none match, the adapter is built with no items.
				if (thisAttraction.systemCategory.equalsIgnoreCase("List")) {
					Item it = new Item_Discover_List(thisAttraction);
					items.add(it);
					arryBasicName.add("List");
					arryBasicAttraction.add(thisAttraction);
				}
			}

			// Modify Listview
			final LayoutInflater inflater = LayoutInflater.from(this);
			final ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
			lv_full.setAdapter(adapter);
			// Doubling the default scroll friction makes flings stop sooner.
			lv_full.setFriction(ViewConfiguration.getScrollFriction() * 2);
		}

		// Generic
		this.invalidateOptionsMenu();
		// If the dialog cannot be dismissed, the activity restarts itself with the same intent.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			finish();
			startActivity(getIntent());
		}
	}

	/**
	 * Setting an adapter with no items removes any rows left from an earlier load.
	 */
	public void quitListView() {
		// Declaration
		// Create the ListView Data List
		ArrayList<Item> items = new ArrayList<Item>();
		final LayoutInflater inflater = LayoutInflater.from(this);
		final ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
		lv_full.setAdapter(adapter);

		// Generic
		this.invalidateOptionsMenu();

		// Try to dismiss the progressdialog
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			finish();
			startActivity(getIntent());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Analytics
		try {
			// Removing updates in onPause and onStop stops location work while the screen is
			// hidden; onStart registers the listeners again.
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
			// The same removal as in onStop, run earlier in the lifecycle when the activity loses
			// focus.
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
			// Clearing the result makes a populateListView call that is still queued return early.
			attractions = null;

			// Trims the cache through MainFunctions once the activity is destroyed.
			MainFunctions.trimCache(this);
		} finally {
		}
	}

	/**
	 * Clearing first stops items from being added twice when invalidateOptionsMenu makes the menu
	 * be built again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// clear menu
		menu.clear();

		// add new menu items
		getMenuInflater().inflate(R.menu.menu_blank, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	// Action Bar Action
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes this activity rather than opening a parent screen.
		case android.R.id.home:
			// Back Button..
			finish();
			return true;
		case R.id.action_refresh:
			// Not handled, falls through to the default handling
			Toast.makeText(this, "Refresh selected", Toast.LENGTH_SHORT).show();
		// Any item not handled above, and the refresh item after its toast, goes to the default
		// handling.
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each fix overwrites both coordinate pairs in preferences; status and provider changes are
	 * ignored.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// A null location is skipped, so the stored coordinates stay unchanged.
			if (location != null) {
				MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}
	}
}
