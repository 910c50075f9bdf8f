/*
 * Shows the points of interest for one attraction, passed in under the "data" extra, as a list
 * split into sections. On each resume, getCurrentLocation stores the device location, or resource
 * defaults, in shared preferences and then calls getDataFeed, which fetches and parses the feed on
 * a worker thread. Results return to the UI thread through the handler. A non-empty list goes to
 * populateListView; an empty or null result, or an IOException, goes to quitListView, and both end
 * by dismissing the progress dialog. Tapping a row opens DetailActivity for the attraction at the
 * same position in arryBasicAttraction.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Header_Blue_Left;
import com.lanbezo.attractionseekermobile.Adapter.Item_POI;
import com.lanbezo.attractionseekermobile.Adapter.Item_Suggest;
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

public class POIActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	private LocationManager lm;
	// One listener instance, so that removeUpdates unregisters the one that was registered
	private final MyLocationListener locationListener = new MyLocationListener();
	/**
	 * Parallel to the adapter's rows: one entry per row, with null at each section header, so a
	 * list position maps straight to its attraction.
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	private Attraction attraction;
	private Tracker mTracker;
	/**
	 * Raw response body of the last feed request, written on the worker thread.
	 */
	private String datafeedXML;
	/**
	 * Parsed feed, assigned on the UI thread just before populateListView runs; populateListView
	 * returns at once while it is null.
	 */
	private ArrayList<Attraction> attractions;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the worker thread run
	 * on the UI thread.
	 */
	private static Handler handler;
	private ProgressDialog progressDialog;
	private ListView lvPOI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed as the default for every thread, so exceptions that the worker threads started
		// here do not catch also reach ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_poi);

		// Get tracker.
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		// The attraction must arrive as a Parcelable under "data"; its name becomes the title and
		// its attractionID selects the feed in getDataFeed.
		attraction = (Attraction) getIntent()
				.getParcelableExtra("data");

		getSupportActionBar().setTitle(attraction.name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Init Handler
		handler = new Handler();
		
		// Init Progress Dialog setting
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so each return to the foreground refreshes the location, registers
		// the listeners again (onPause removes them) and fetches the feed again.
		getCurrentLocation();
	}

	// =====================================================
	// Return current location based on longitude and latitude
	// ======================================================
	protected void getCurrentLocation() {
		try {
			// Get LocationManager object from System Service LOCATION_SERVICE
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// ---------------------------------------------------------
			// Get Current Location
			// ---------------------------------------------------------

			boolean isGPSEnabled = false;
			boolean isNetworkEnabled = false;

			// Getting GPS status
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
				isGPSEnabled = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_NETWORK);
			} else {
				isGPSEnabled = lm
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

				// Getting network status
				isNetworkEnabled = lm
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}

			// With neither source available, all four preferences get the resource defaults and no
			// listener is registered.
			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled, use the default location
				MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default),
						getApplicationContext());
				MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default),
						getApplicationContext());
				MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default),
						getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default),
						getApplicationContext());
			} else {
				// Get current location
				if (isNetworkEnabled) {
					// Registers for ongoing network fixes, then fills the preferences at once from
					// the last known network fix, if there is one.
					lm.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance),
							locationListener);
					if (lm != null) {

						Location locNetwork = lm
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (locNetwork != null) {
							
							MainFunctions.putPref("latitude", Double.toString(locNetwork.getLatitude()),
									getApplicationContext());
							MainFunctions.putPref("longitude", Double.toString(locNetwork.getLongitude()),
									getApplicationContext());
							MainFunctions.putPref("latitudeDevice", Double.toString(locNetwork.getLatitude()),
									getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(locNetwork.getLongitude()),
									getApplicationContext());
						}
					}
				}

				// If GPS enabled, get latitude/longitude using GPS Services
				if (isGPSEnabled) {
					// GPS is handled after the network, so when both have a last known fix the GPS
					// coordinates overwrite the network ones.
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
					if (lm != null) {

						Location locGPS = lm
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (locGPS != null) {
							
							MainFunctions.putPref("latitude", Double.toString(locGPS.getLatitude()),
									getApplicationContext());
							MainFunctions.putPref("longitude", Double.toString(locGPS.getLongitude()),
									getApplicationContext());
							MainFunctions.putPref("latitudeDevice", Double.toString(locGPS.getLatitude()),
									getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(locGPS.getLongitude()),
									getApplicationContext());
						}
					}
				}
			}

		} catch (Exception ex) {
			// A failure while reading the location is only logged; the feed is still fetched
			// below.
			ex.printStackTrace();
		}

		getDataFeed();
	}

	public void getDataFeed() {

		// Show Progress bar
		if (progressDialog != null) {

			// Shown only if not already up, for example when a second resume starts a fetch before
			// the first has finished.
			if (!progressDialog.isShowing()) {
				progressDialog.show();

			}
		}
		
		// Get Data
		// Open the connection in a new thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only IOException is handled here; any other exception on this thread goes to the
				// default uncaught handler set in onCreate.
				try {

					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					String base = MainFunctions.updateQueryString(getApplicationContext());
					
					// The URL is dataurl, then the fixed path, then the query string from
					// updateQueryString, then &attractionid= and the id; it is sent as a POST with
					// every parameter in the URL itself.
					String datafeedURL = dataurl + "/mobile/v3/poi.aspx?";
					datafeedURL += base + "&attractionid="
							+ attraction.attractionID;

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					// Connect and read timeouts are both 20000 ms, so a stalled server turns into
					// an IOException after about 20 seconds in either phase.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							20000);
					HttpConnectionParams.setSoTimeout(httpParameters,
							20000);
					httpClient.setParams(httpParameters);
					HttpPost httpPost = new HttpPost(datafeedURL);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					datafeedXML = EntityUtils.toString(httpEntity);

					// parse records into list
					XMLParser parser = new XMLParser();
					final ArrayList<Attraction> parsed = parser.parseAttractionResponse(datafeedXML);

					// A null parse result and an empty list are treated alike: both show the
					// no-data view.
					if (parsed != null) {
						if (parsed.size() > 0) {
							// update user interface (UI thread)
							handler.post(new Runnable() {
								@Override
								public void run() {
									// update UI here
									attractions = parsed;
									populateListView();
								}
							});

						} else {
							// Quit and show no data found
							handler.post(new Runnable() {
								@Override
								public void run() {
									// update UI here
									quitListView();
								}
							});
						}
					} else {
						// Quit and show no data found
						handler.post(new Runnable() {
							@Override
							public void run() {
								// update UI here
								quitListView();
							}
						});
					}
				} catch (IOException e) {
					// update user interface (UI thread)
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Alert user no connection and no data
							Toast.makeText(
									getApplicationContext(),
									"Can't connect to server or has timed out.  Verify connection and try again...",
									Toast.LENGTH_LONG).show();

							// Quit
							quitListView();
						}
					});
				}
			}
		}).start();

	}

	public void populateListView() {
		if (attractions == null) { return; }
		ArrayList<Item> items = new ArrayList<Item>();
		
		// Rebuilt from scratch on every call so that the rows and arryBasicAttraction stay
		// aligned.
		arryBasicAttraction.clear();

		String header = "";
		if (attractions.size() > 0) {
			for (int x = 0; x < attractions.size(); x++) {
				Attraction thisAttraction = attractions.get(x);

				// Header Sorting
				String tempHeader = thisAttraction.type;
				// An empty type adds no header and leaves header unchanged, so that row joins the
				// previous section.
				if (!"".equals(tempHeader)) {
					// A header is added only when the type differs, ignoring case, from the last
					// header's type. Types Ride, ride, Show give rows [Rides header, ride1, ride2,
					// Shows header, show1] and arryBasicAttraction [null, ride1, ride2, null,
					// show1]. Types that are not grouped repeat a header, and two different
					// unknown types in a row each add an Others header.
					if (!tempHeader.equalsIgnoreCase(header)) {
						if (tempHeader.equalsIgnoreCase("Coaster")) {
							items.add(new Item_Header_Blue_Left(
									"Roller Coaster"));
						} else if (tempHeader.equalsIgnoreCase("Ride")) {
							items.add(new Item_Header_Blue_Left("Rides"));
						} else if (tempHeader.equalsIgnoreCase("Show")) {
							items.add(new Item_Header_Blue_Left("Shows"));
						} else if (tempHeader.equalsIgnoreCase("Shop")) {
							items.add(new Item_Header_Blue_Left("Shops"));
						} else if (tempHeader.equalsIgnoreCase("POI")) {
							items.add(new Item_Header_Blue_Left(
									"Points Of Interests"));
						} else {
							items.add(new Item_Header_Blue_Left("Others"));
						}
						// add a null into the arryBasicAttraction for header
						// purposes
						arryBasicAttraction.add(null);
						header = tempHeader;
					}
				}

				// Suggestion rows use a different item type; both kinds store the attraction
				// itself in arryBasicAttraction.
				if (thisAttraction.systemCategory
						.equalsIgnoreCase("Suggestion")) {
					items.add(new Item_Suggest(thisAttraction));
					arryBasicAttraction.add(thisAttraction);
				} else {
					items.add(new Item_POI(thisAttraction, false));
					arryBasicAttraction.add(thisAttraction);
				}
			}
			
			// Set
			lvPOI = (ListView) findViewById(R.id.poi_lv_data);
			lvPOI.setVisibility(View.VISIBLE);

			LayoutInflater inflater = LayoutInflater.from(this);
			ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this,
					inflater, items);
			lvPOI.setAdapter(adapter);

			lvPOI.setOnItemClickListener(this);

			lvPOI.setDivider(new ColorDrawable(getResources().getColor(
					R.color.ah_gray)));
			lvPOI.setDividerHeight(0);

			// textview for empty data
			TextView tvdata = (TextView) this.findViewById(R.id.poi_tv_nodata);
			if (attractions.size() == 0) {
				tvdata.setVisibility(View.VISIBLE);
			} else {
				tvdata.setVisibility(View.GONE);
			}

		}
		// Asks the framework to rebuild the options menu, which calls onCreateOptionsMenu again.
		this.invalidateOptionsMenu();

		// If dismissing fails, the activity finishes and restarts with the same intent, so
		// onCreate and onResume run again and the feed is fetched again.
		try {
			// Stop Progress Dialog - if already running
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		} catch (Exception ex) {
			// Reset Activity in case the activity is still running in the
			// background
			finish();
			startActivity(getIntent());
		}
	}

	/**
	 * Used for empty or null results and for connection failures: it shows the no-data label,
	 * hides the list and dismisses the dialog the same way populateListView does.
	 */
	public void quitListView() {
		// Message if no records found
		TextView tvdata = (TextView) this.findViewById(R.id.poi_tv_nodata);
		tvdata.setVisibility(View.VISIBLE);

		// hide list data
		lvPOI = (ListView) findViewById(R.id.poi_lv_data);
		lvPOI.setVisibility(View.GONE);

		this.invalidateOptionsMenu();
		try {

			// Stop Progress Dialog - if its already running
			if (progressDialog != null) {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		} catch (Exception ex) {
			// Reset Activity in case the activity is still running in the
			// background
			finish();
			startActivity(getIntent());
		}
	}

	/**
	 * Stores fixes as strings in the shared preferences, as getCurrentLocation does.
	 */
	private class MyLocationListener implements LocationListener {

		/**
		 * Called for updates from both providers registered in getCurrentLocation, so the
		 * preferences hold whichever fix arrived last.
		 */
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
			}
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle b) {
		}

		@Override
		public void onProviderDisabled(String s) {
		}

		@Override
		public void onProviderEnabled(String s) {
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes the adapter's rows, which arryBasicAttraction mirrors one for one,
		// including the null entries at headers.
		Attraction selectedAttraction = arryBasicAttraction.get(position);
		
		Intent i = new Intent(getApplicationContext(), DetailActivity.class);
		i.putExtra("data", selectedAttraction);
		view.getContext().startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try{
			lm.removeUpdates(locationListener);
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}finally{
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Stops location updates while the activity is in the background; onResume registers
			// them again through getCurrentLocation.
			lm.removeUpdates(locationListener);
		}finally{
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			lm.removeUpdates(locationListener);
			attractions = null;
			
			MainFunctions.trimCache(this);
		}finally{
		}
	}

	// Create Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clears any existing items first, so the menu holds only what menu_home defines.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation only finishes, which returns to the activity that started this one.
			finish();
			return true;
		case R.id.action_home:
			Intent intent = new Intent(this, DiscoverActivity.class);
			// If DiscoverActivity is already in the task, the activities above it are cleared and
			// that instance is brought to the front.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		default:
			return super.onOptionsItemSelected(item);
		}

	}
}
