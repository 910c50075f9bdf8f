/*
 * Shows the server's alert messages in a list, with a navigation drawer whose entries open the
 * app's other screens. onCreate builds the drawer, ads and progress dialog. Each onResume runs
 * getCurrentLocation, which stores the last known coordinates as string prefs, registers
 * locationListener, and then calls getDataFeed. getDataFeed posts the request on a worker thread,
 * parses the XML reply into attractions, and posts populateListView or quitListView back to the
 * main thread through handler. A click on a message uses arryBasicAttraction, which
 * populateListView keeps in the same order as the list rows. Location updates are removed again in
 * onPause, onStop and onDestroy.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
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
 * The activity itself is the click listener for the messages list only; the drawer list gets its
 * own anonymous listener in onCreate.
 */
public class MessagesActivity extends ActionBarActivity implements ListView.OnItemClickListener {

	//Variable Declarations
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	private ListView lvMessages;
	private RelativeLayout rl_LeftList;
	private ActionBarDrawerToggle mDrawerListener;
	private DrawerLayout mDrawerLayout;
	private ListView leftListView;
	/**
	 * Parallel to the drawer's adapter items: index n holds the key that the drawer click handler
	 * compares, and headers are stored as "Header" so a click on them matches no branch.
	 */
	private ArrayList<String> itemLeft;
	private Tracker mTracker;
	private String thisType;
	private Attraction attraction;
	/**
	 * Static, so every instance shares it, and each onCreate replaces it; the worker thread in
	 * getDataFeed uses it to get UI work onto the main thread.
	 */
	private static Handler handler;
	private ProgressDialog progressDialog;
	private LocationManager lm;
	/**
	 * Written by the worker thread in getDataFeed and read on the main thread by populateListView
	 * after the post through handler.
	 */
	private String datafeedXML;
	private ArrayList<Attraction> attractions;
	//Single listener instance so the registered updates can be removed again
	private MyLocationListener locationListener = new MyLocationListener();

	//Call to created activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Catch any unhandled exception
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		//Set layout
		setContentView(R.layout.activity_messages);
		//Analytics
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		//Gets the data that was passed thru the intent
		Intent i = getIntent();
		attraction = i.getParcelableExtra("data");
		thisType = i.getStringExtra("type");

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Built in onCreate on the main thread, so it is bound to the main looper and the
		// Runnables posted to it run on the UI thread.
		handler = new Handler();
		// Shown by getDataFeed and dismissed by populateListView or quitListView, whichever the
		// fetch ends in.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);


		// Set up the drawer listener.
		rl_LeftList = (RelativeLayout) findViewById(R.id.rl_left_list);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// On open and close the menu is invalidated so onPrepareOptionsMenu runs again, and
		// syncState updates the toggle's indicator.
		mDrawerListener = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.leftNavOpen, R.string.leftNavClose) {


			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				syncState();
			}

			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				syncState();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerListener);

		// Navigation Drawer Common
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Alerts");

		// Navigation Drawer
		String memberID = MainFunctions.getPref("MemberID", getApplicationContext());
		// Each add to items must be matched by an add to itemLeft in the same order. Example: for
		// a guest, Search is at 1 and Alerts at 5; for a member, Favorites takes 5 and Alerts
		// moves to 6.
		ArrayList<Item> items = new ArrayList<Item>();
		itemLeft = new ArrayList<String>();

		items.add(new Item_Nav_Header("Places", R.drawable.placesgray));
		itemLeft.add("Header");
		items.add(new Item_Nav_Button("Search"));
		itemLeft.add("Search");
		items.add(new Item_Nav_Button("Discover"));
		itemLeft.add("Discover");
		items.add(new Item_Nav_Button("Events"));
		itemLeft.add("Events");
		items.add(new Item_Nav_Button("Map"));
		itemLeft.add("Map");
		// An empty or "0" MemberID counts as a guest; the same test picks the header frames
		// further down.
		if (memberID.equalsIgnoreCase("") || memberID.equalsIgnoreCase("0")) {
			//Do Nothing
		} else {
			items.add(new Item_Nav_Button("Favorites"));
			itemLeft.add("Favorites");
		}
		items.add(new Item_Nav_Message());
		itemLeft.add("Alerts");
		items.add(new Item_Nav_Header("Getting There", R.drawable.exploregray));
		itemLeft.add("Header");
		items.add(new Item_Nav_Button("Transit"));
		itemLeft.add("Transit");
		items.add(new Item_Nav_Button("Bikes"));
		itemLeft.add("Bikes");
		items.add(new Item_Nav_Button("Parking"));
		itemLeft.add("Parking");

		FrameLayout frameMember = (FrameLayout) findViewById(R.id.frame_drawer_left_member);
		FrameLayout frameSignIn = (FrameLayout) findViewById(R.id.frame_drawer_left_sign_in);

		if (memberID.equalsIgnoreCase("") || memberID.equalsIgnoreCase("0")) {
			//Set layout
			frameSignIn.setVisibility(View.VISIBLE);
			frameMember.setVisibility(View.INVISIBLE);
		} else {
			//Set layout
			frameSignIn.setVisibility(View.INVISIBLE);
			frameMember.setVisibility(View.VISIBLE);

			String memberName = MainFunctions.getPref("member-name", getApplicationContext());
			String memberGender = MainFunctions.getPref("member-gender", getApplicationContext());
			String memberPhoto = MainFunctions.getPref("member-photo", getApplicationContext());
			ImageView imgProfile = (ImageView) findViewById(R.id.frame_drawer_left_member_profile_img);
			// A null photo pref runs checkMemberID and sets no image; an empty one falls back to a
			// drawable by gender, and any gender other than "female", compared case-insensitively,
			// gets the male one.
			if (memberPhoto == null) {
				//Method to check if the user still a member
				MainFunctions.checkMemberID(getApplicationContext());
			} else if (!memberPhoto.equalsIgnoreCase("")) {
				ImageLoaderSquare loadSquare = new ImageLoaderSquare(getApplicationContext());
				loadSquare.DisplayImage(memberPhoto, imgProfile);
			} else {
				if (memberGender.equalsIgnoreCase("female")) {
					imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.female));
				} else {
					imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.male));
				}
			}
			TextView txtName = (TextView) findViewById(R.id.frame_drawer_left_member_profile_name);
			txtName.setText(memberName);
		}


		LayoutInflater inflater = LayoutInflater.from(this);
		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
		leftListView = (ListView) findViewById(R.id.drawer_left_list);
		leftListView.setAdapter(adapter);
		// The drawer is closed first, then the key at the clicked position picks the target;
		// FLAG_ACTIVITY_CLEAR_TOP reuses that activity if it is already in the task and clears the
		// activities above it. The "Alerts" entry restarts this same screen.
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(rl_LeftList);
				if (itemLeft.get(position).equalsIgnoreCase("Search")) {
					Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (itemLeft.get(position).equalsIgnoreCase("Discover")) {
					Intent intent = new Intent(getApplicationContext(), DiscoverActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (itemLeft.get(position).equalsIgnoreCase("Events")) {
					Intent intent = new Intent(getApplicationContext(), EventListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (itemLeft.get(position).equalsIgnoreCase("Map")) {
					Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (itemLeft.get(position).equalsIgnoreCase("Favorites")) {
					Intent intent = new Intent(getApplicationContext(), FavoriteActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (itemLeft.get(position).equalsIgnoreCase("Wish List")) {
					Intent intent = new Intent(getApplicationContext(), WishListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (itemLeft.get(position).equalsIgnoreCase("Transit")) {
					Intent intent = new Intent(getApplicationContext(), TravelActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (itemLeft.get(position).equalsIgnoreCase("Bikes")) {
					Intent intent = new Intent(getApplicationContext(), TravelBikeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (itemLeft.get(position).equalsIgnoreCase("Parking")) {
					Intent intent = new Intent(getApplicationContext(), ParkingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (itemLeft.get(position).equalsIgnoreCase("Alerts")) {
					Intent intent = new Intent(getApplicationContext(), MessagesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, and since getCurrentLocation ends by calling getDataFeed, each
		// return to this screen fetches the messages again.
		getCurrentLocation();

	}

	protected void getCurrentLocation() {
		try {

			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			boolean isGPSEnabled = false;
			// flag for network provider
			boolean isNetworkEnabled = false;

			// On devices whose manufacturer is Amazon, the test is whether the hardware feature
			// exists, not whether the provider is switched on.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
				isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);

			} else {
				// getting GPS status
				isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				// getting network status
				isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			}


			// With neither provider available, all four coordinate prefs get the default strings
			// from resources.
			if (!isGPSEnabled && !isNetworkEnabled) {

				MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());

			} else {
				// First get location from Network Provider
				if (isNetworkEnabled) {

					// Network is read first and GPS after, so when both have a last known fix, the
					// GPS values overwrite the network ones. Both providers register the same
					// listener instance, with the minimum time and distance taken from resources.
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);

					if (lm != null) {
						Location locNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (locNetwork != null) {
							MainFunctions.putPref("latitude", Double.toString(locNetwork.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitude", Double.toString(locNetwork.getLongitude()), getApplicationContext());
							MainFunctions.putPref("latitudeDevice", Double.toString(locNetwork.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(locNetwork.getLongitude()), getApplicationContext());
						}
					}
				}
				//get the location by gps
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
			// Any failure here, such as a SecurityException when location permission is missing,
			// is only printed; the feed below still loads with whatever coordinates the prefs
			// hold.
			e.printStackTrace();
		}

		getDataFeed();

	}

	public void getDataFeed() {
		//Start the progress bar dialog
		if (progressDialog != null) {
			// Only shown if it is not already showing, so a refresh during a fetch does not show a
			// second dialog.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		// The HTTP call and parsing run off the main thread; every UI change from here goes
		// through handler.post.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					String base = MainFunctions.updateQueryString(getApplicationContext());
					// The base URL comes from the dataurl pref, and the query string, which
					// carries the parameters, comes from updateQueryString.
					String datafeedURL = dataurl+"/mobile/v3/messages.aspx?"+base;

					//Object Declarations
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					// 30-second limits on both connecting and waiting for data; a timeout surfaces
					// as an IOException and reaches the catch below.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
					HttpConnectionParams.setSoTimeout(httpParameters, 30000);
					httpClient.setParams(httpParameters);

					// The request is a POST with no body; all parameters travel in the URL's query
					// string.
					HttpPost httpPost = new HttpPost(datafeedURL);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					datafeedXML = EntityUtils.toString(httpEntity);

					XMLParser parser = new XMLParser();
					attractions = parser.parseAttractionResponse(datafeedXML);

					// A null or empty result ends in quitListView; only a non-empty list is posted
					// to populateListView.
					if (attractions != null) {
						if (attractions.size() > 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									populateListView();
								}
							});

							// Counts entries whose alertViewed is not "True", compared
							// case-insensitively. Example: values "True", "false" and "" give a
							// badge of 2, stored as the string "2". This runs on the worker
							// thread, so the pref may be written before or after the posted list
							// update runs.
							int badge = 0;
							for (int x = 0; x < attractions.size(); x++) {
								Attraction thisAttraction = attractions.get(x);
								if (!thisAttraction.alertViewed.equalsIgnoreCase("True")) {
									badge = badge + 1;
								}
							}

							MainFunctions.putPref("badge_number", Integer.toString(badge), getApplicationContext());

						} else {

							handler.post(new Runnable() {
								@Override
								public void run() {
									quitListView();
								}
							});

						}
					} else {

						handler.post(new Runnable() {
							@Override
							public void run() {
								quitListView();
							}
						});

					}
				} catch (IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							//Post error message and exit out
							Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...",
									Toast.LENGTH_LONG).show();

							quitListView();

						}
					});
				}
			}
		});
		thread.start();

	}//getDataFeed()

	public void populateListView() {
		// Returns early when onDestroy has already cleared attractions before this posted call
		// ran.
		if (attractions == null) {
			return;
		}
		ArrayList<Item> items = new ArrayList<Item>();
		// Cleared first because a refresh calls this again; without it, rows would be appended
		// twice and click positions would no longer match.
		arryBasicAttraction.clear();

		if (attractions.size() > 0) {
			for (int x = 0; x < attractions.size(); x++) {
				Attraction thisAttraction = attractions.get(x);
				items.add(new Item_Message(thisAttraction));
				// Kept in the same order as items, so a row's position in the adapter is also its
				// index here for onItemClick.
				arryBasicAttraction.add(thisAttraction);
			}

			lvMessages = (ListView) findViewById(R.id.messages_lv_data);
			lvMessages.setVisibility(View.VISIBLE);

			//Create and set adaptor
			LayoutInflater inflater = LayoutInflater.from(this);
			final ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
			lvMessages.setAdapter(adapter);
			lvMessages.setOnItemClickListener(this);
			lvMessages.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray)));
			// The divider colour is set, but with a height of 0 no divider is drawn.
			lvMessages.setDividerHeight(0);

			// Hides the "no data" text, which quitListView may have made visible on an earlier
			// fetch.
			TextView tvdata = (TextView) findViewById(R.id.messages_tv_nodata);
			if (attractions.size() == 0) {
				tvdata.setVisibility(View.VISIBLE);
			} else {
				tvdata.setVisibility(View.GONE);
			}

		}//Found Record Count

		invalidateOptionsMenu();

		// If dismissing throws, for example when the dialog's window is already gone, the activity
		// finishes and restarts itself with the same intent.
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			finish();
			startActivity(getIntent());
		}

	}//populateListView()

	public void quitListView() {
		// Used for an empty reply, a null parse result and a network error: shows the "no data"
		// text and hides the list.
		TextView tvdata = (TextView) findViewById(R.id.messages_tv_nodata);
		tvdata.setVisibility(View.VISIBLE);

		//Hide the ListView
		lvMessages = (ListView) findViewById(R.id.messages_lv_data);
		lvMessages.setVisibility(View.GONE);

		invalidateOptionsMenu();

		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			finish();
			startActivity(getIntent());
		}

	}//quitListView()


	//Method to handle the click events
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position maps directly into arryBasicAttraction because populateListView fills it in
		// the adapter's row order.
		final Attraction attractionOne = arryBasicAttraction.get(position);

		Intent i = new Intent(getApplicationContext(), MessageDetailsActivity.class);
		// Pass data to the Intent
		i.putExtra("data", attractionOne);
		//Switch Activity
		view.getContext().startActivity(i);


	}//OnItemClick

	@Override
	protected void onStart() {
		super.onStart();
		//Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}//onStart()

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// lm is set at the start of getCurrentLocation, which onResume runs before any onStop.
			lm.removeUpdates(locationListener);
			//Analytics
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Throwable e) {
			throw e;
		}
	}//onStop()


	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Updates stop while the activity is not in the foreground; onResume registers them
			// again through getCurrentLocation.
			lm.removeUpdates(locationListener);
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			lm.removeUpdates(locationListener);
			//Clear the memory in application
			attractions = null;
			MainFunctions.trimCache(this);
		} catch (Throwable e) {
			throw e;
		}
	}


	//Method to handle the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared before inflating so repeated invalidateOptionsMenu calls do not add
		// duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return true;
	}//onCreateOptionsMenu

	//Method to handle the invalidate options menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}//onPrepareOptionsMenu

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerListener.syncState();
	}

	//Method to call the different activities
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerListener.onOptionsItemSelected(item)) {
			return true;
		}

		// Handle your other action bar items...
		switch (item.getItemId()) {
		// Refresh only fetches again; it does not re-read the location as onResume does.
		case R.id.action_refresh:
			getDataFeed();
			break;
		// Opens search with CLEAR_TOP, the same as the drawer's Search entry.
		case R.id.action_search:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}

		// Reached after refresh and search as well, so the superclass also sees those items.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The toggle is told about the change so its indicator matches the new configuration.
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerListener.onConfigurationChanged(newConfig);
	}

	/**
	 * Takes a View argument, the form used for a click handler set on a view; it opens the login
	 * screen without flags.
	 */
	public void onClickMember(View v) {
		Intent iSignIn = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(iSignIn);


	}

	/**
	 * Writes the fix as strings to the shared prefs through MainFunctions.putPref, as
	 * getCurrentLocation does.
	 */
	private class MyLocationListener implements LocationListener {


		/**
		 * Writes the same four prefs as getCurrentLocation does. It does not reload the list; the
		 * new fix is used on the next fetch.
		 */
		public void onLocationChanged(Location location) {

			if (location != null) {
				MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
			}
		}

		/**
		 * Status and provider changes are ignored; only new fixes are stored.
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}


}
