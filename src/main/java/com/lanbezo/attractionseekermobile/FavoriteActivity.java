/*
 * Shows the signed-in member's saved favorites, fetched from the server, inside a screen with a
 * left navigation drawer. onCreate builds the drawer, the sign-in or member header, the ad and the
 * progress dialog. Each onResume calls getCurrentLocation, which writes the device coordinates
 * into preferences and then calls getDataFeed. getDataFeed fetches and parses the XML feed on a
 * background thread, then posts populateListView or quitListView to the main thread through the
 * static handler. The location listener keeps the coordinate preferences current while the screen
 * is in front, and is removed again in onPause, onStop and onDestroy.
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
import android.view.ContextMenu;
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
import com.lanbezo.attractionseekermobile.Adapter.Item_Attraction;
import com.lanbezo.attractionseekermobile.Adapter.Item_Event;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_POI;
import com.lanbezo.attractionseekermobile.Adapter.Item_Suggest;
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
 * The activity itself is the row-click listener for the favorites list; populateListView registers
 * it.
 */
public class FavoriteActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {
	private Tracker mTracker;
	private ListView lvFavorite;
	/**
	 * Written by the background feed thread and read on the main thread inside posted runnables;
	 * null until a feed parses, after a parse failure, and after onDestroy.
	 */
	private ArrayList<Attraction> attractions;
	/**
	 * Runs parallel to the favorites adapter: row i of the list is element i here, which lets
	 * onItemClick turn a position back into an Attraction.
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	private ListView lv_full;
	private ListView leftListView;
	/**
	 * Holds one tag per drawer row, in the same order as the adapter items; headers get "Header",
	 * so a click on a header matches no branch of the drawer click handler.
	 */
	private ArrayList<String> itemLeft;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout rl_LeftList;
	private ActionBarDrawerToggle mDrawerListener;
	private Attraction attraction;
	private ProgressDialog progressDialog;
	private String datafeedXML;
	private LocationManager lm;
	/**
	 * One listener serves both providers, so a single removeUpdates call stops GPS and network
	 * updates together.
	 */
	private final MyLocationListener locationListener = new MyLocationListener();
	/**
	 * Replaced by a new Handler on every onCreate; the feed thread posts all of its UI work
	 * through it.
	 */
	private static Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set exception handler
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.activity_favorite);

		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		// Reset filter
		MainFunctions.resetFilter(getApplicationContext());

		rl_LeftList = (RelativeLayout) findViewById(R.id.rl_left_list);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle links the action-bar home icon to the drawer; invalidating the options menu
		// on open and close makes the framework call onPrepareOptionsMenu again.
		mDrawerListener = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.leftNavOpen, R.string.leftNavClose) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
				syncState();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
				syncState();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerListener);
		// With the home button enabled, its taps arrive in onOptionsItemSelected, where the toggle
		// consumes them.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Favorites");

		// Get Member's ID
		String memberID = MainFunctions.getPref("MemberID",
				getApplicationContext());

		// Item
		ArrayList<Item> items = new ArrayList<Item>();
		// items and itemLeft must grow in lockstep; adding a row to only one of them shifts every
		// later position and sends clicks to the wrong screen.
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

		// A member counts as signed in only when MemberID is neither empty nor "0"; only then is
		// the Favorites row added.
		if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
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

		// End Item

		FrameLayout frameMember = (FrameLayout) findViewById(R.id.frame_drawer_left_member);
		FrameLayout frameSignIn = (FrameLayout) findViewById(R.id.frame_drawer_left_sign_in);

		// The same signed-in test chooses which drawer header frame is visible.
		if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
			frameSignIn.setVisibility(View.INVISIBLE);
			frameMember.setVisibility(View.VISIBLE);

			String memberName = MainFunctions.getPref("member-name",
					getApplicationContext());
			String memberGender = MainFunctions.getPref("member-gender",
					getApplicationContext());
			String memberPhoto = MainFunctions.getPref("member-photo",
					getApplicationContext());

			ImageView imgProfile = (ImageView) findViewById(R.id.frame_drawer_left_member_profile_img);
			
			// With no stored photo preference, MainFunctions.checkMemberID is called and the image
			// view keeps its layout default.
			if(memberPhoto == null){
				MainFunctions.checkMemberID(getApplicationContext());
			}else if (!memberPhoto.equalsIgnoreCase("")) {
				ImageLoaderSquare loadSquare = new ImageLoaderSquare(getApplicationContext());
				loadSquare.DisplayImage(memberPhoto, imgProfile);
			} else {
				// An empty photo string falls back to a drawable chosen by gender; any value other
				// than "female", compared case-insensitively, gets the male image.
				if (memberGender.equalsIgnoreCase("female")) {
					imgProfile.setImageDrawable(getResources().getDrawable(
							R.drawable.female));
				} else {
					imgProfile.setImageDrawable(getResources().getDrawable(
							R.drawable.male));
				}
			}

			TextView txtName = (TextView) findViewById(R.id.frame_drawer_left_member_profile_name);
			txtName.setText(memberName);
		} else {
			frameSignIn.setVisibility(View.VISIBLE);
			frameMember.setVisibility(View.INVISIBLE);
		}

		LayoutInflater inflater = LayoutInflater.from(this);

		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater,
				items);

		leftListView = (ListView) findViewById(R.id.drawer_left_list);
		leftListView.setAdapter(adapter);
		leftListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The drawer is closed first, so it is not still open if the user comes
						// back to this screen.
						mDrawerLayout.closeDrawer(rl_LeftList);
						// Rows are dispatched by tag text rather than by position, because the
						// optional Favorites row moves later rows: signed out, position 5 is
						// "Alerts"; signed in, position 5 is "Favorites" and "Alerts" is 6.
						if (itemLeft.get(position).equalsIgnoreCase("Search")) {
							Intent intent = new Intent(
									getApplicationContext(),
									SearchActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						} else if (itemLeft.get(position).equalsIgnoreCase(
								"Discover")) {
							Intent intent = new Intent(
									getApplicationContext(),
									DiscoverActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						} else if (itemLeft.get(position).equalsIgnoreCase(
								"Events")) {
							Intent intent = new Intent(
									getApplicationContext(),
									EventListActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						} else if (itemLeft.get(position).equalsIgnoreCase("Map")) {
							Intent intent = new Intent(
									getApplicationContext(),
									LocationActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						} else if (itemLeft.get(position).equalsIgnoreCase(
								"Favorites")) {
							// For a standard launch mode, FLAG_ACTIVITY_CLEAR_TOP finishes any
							// activities above an existing instance of this screen on the task and
							// recreates that instance.
							Intent intent = new Intent(
									getApplicationContext(),
									FavoriteActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						} else if (itemLeft.get(position).equalsIgnoreCase(
								"Wish List")) {
							Intent intent = new Intent(
									getApplicationContext(),
									WishListActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						} else if (itemLeft.get(position).equalsIgnoreCase(
								"Transit")) {
							Intent intent = new Intent(
									getApplicationContext(),
									TravelActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						} else if (itemLeft.get(position).equalsIgnoreCase(
								"Bikes")) {
							Intent intent = new Intent(
									getApplicationContext(),
									TravelBikeActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						} else if (itemLeft.get(position).equalsIgnoreCase(
								"Parking")) {
							Intent intent = new Intent(
									getApplicationContext(),
									ParkingActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						} else if (itemLeft.get(position).equalsIgnoreCase(
								"Alerts")) {
							Intent intent = new Intent(
									getApplicationContext(),
									MessagesActivity.class);
							// clear the activity stack here..
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FavoriteActivity.this.startActivity(intent);
						}
					}
				});

		lv_full = (ListView) findViewById(R.id.cityguide_lv_full);

		Intent intentData = getIntent();
		// getParcelableExtra returns null when the launching intent carries no "data" extra, as
		// happens for drawer launches.
		attraction = intentData.getParcelableExtra("data");

		// Add Ads
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Created on the main thread, so the handler is bound to the main looper and runnables
		// posted from the feed thread run on the UI thread; onCreate always runs before the
		// onResume that starts the feed.
		handler = new Handler();
		// The dialog is built once and reused; the show and dismiss calls are guarded by isShowing
		// so repeated loads do not stack dialogs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
	}

	/**
	 * Opens the context menu from an ordinary click by registering the view, opening the menu, and
	 * unregistering it at once, so a later long-press on the view does not bring the menu up.
	 */
	public void onButtonClickStar(View sender) {
		registerForContextMenu(sender);
		openContextMenu(sender);
		unregisterForContextMenu(sender);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderIcon(R.drawable.icon2);
		menu.setHeaderTitle("User Menu");

		// Adds a single entry with group 0, id 0 and order 0.
		menu.add(0, 0, 0, "Make A Suggestion").setIcon(R.drawable.makesuggestion);
	}

	/**
	 * Runs every time the screen returns to the foreground, including after the login screen, so
	 * the location and the favorites both reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//Get Current Location
		getCurrentLocation();
	}

	/**
	 * Fills four preferences, latitude/longitude and latitudeDevice/longitudeDevice, always with
	 * the same pair here; getDataFeed still runs at the end even when the lookup throws, because
	 * the exception is caught.
	 */
	protected void getCurrentLocation() {

		// Try to get current Location
		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// getting GPS status
			boolean isGPSEnabled = false;
			boolean isNetworkEnabled = false;

			// On devices from this manufacturer, provider availability is judged by whether the
			// hardware feature exists, not by whether the provider is switched on in settings.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
				isGPSEnabled = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_LOCATION_NETWORK);
			} else {
				// getting GPS status
				isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

				// getting network status
				isNetworkEnabled = lm
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}

			// Default
			if (!isGPSEnabled && !isNetworkEnabled) {
				// Set to default value
				MainFunctions.putPref("latitude", getResources().getString(
						R.string.latitude_default), getApplicationContext());
				// With neither provider available, the defaults from resources are written, so the
				// feed request never goes out without coordinates in preferences.
				MainFunctions.putPref("longitude", getResources().getString(
						R.string.longitude_default), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", getResources()
						.getString(R.string.latitude_default),
						getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources()
						.getString(R.string.longitude_default),
						getApplicationContext());
			} else {

				// setting location and network settings into preferences
				if (isNetworkEnabled) {

					// start listen to current location change
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
					if (lm != null) {
						// The last known fix is stored right away, so the feed built a moment
						// later has coordinates without waiting for a listener callback; when the
						// provider has no cached fix, the preferences keep their previous values.
						Location loc = lm
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (loc != null) {
							MainFunctions.putPref("latitude",
									Double.toString(loc.getLatitude()),
									getApplicationContext());
							MainFunctions.putPref("longitude",
									Double.toString(loc.getLongitude()),
									getApplicationContext());
							MainFunctions.putPref("latitudeDevice",
									Double.toString(loc.getLatitude()),
									getApplicationContext());
							MainFunctions.putPref("longitudeDevice",
									Double.toString(loc.getLongitude()),
									getApplicationContext());
						}
					}
				}

				// setting location and GPS settings into preferences
				if (isGPSEnabled) {

					// start listen to current location change
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
					// The GPS block runs after the network block, so when both providers have a
					// cached fix, the GPS values are the ones left in preferences.
					if (lm != null) {
						Location loc = lm
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (loc != null) {
							MainFunctions.putPref("latitude",
									Double.toString(loc.getLatitude()),
									getApplicationContext());
							MainFunctions.putPref("longitude",
									Double.toString(loc.getLongitude()),
									getApplicationContext());
							MainFunctions.putPref("latitudeDevice",
									Double.toString(loc.getLatitude()),
									getApplicationContext());
							MainFunctions.putPref("longitudeDevice",
									Double.toString(loc.getLongitude()),
									getApplicationContext());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure here, such as a permission error from requestLocationUpdates, is only
			// printed; the feed still loads with whatever coordinates the preferences already
			// hold.
			e.printStackTrace();
		}

		getDataFeed();
	}

	/**
	 * Every call shows the dialog and starts a new thread with no cancellation, so overlapping
	 * calls, such as a refresh during a load, each post their own result to the UI.
	 */
	public void getDataFeed() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String queryString = "";
					String dataurl = MainFunctions.getPref("dataurl",
							getApplicationContext());

					// Reset GPS Status
					MainFunctions.putPref("gpsstatus", "GPS",
							getApplicationContext());

					// The query string comes from MainFunctions.updateQueryString and is appended
					// after "?" to the favorites path under the stored data URL.
					queryString = MainFunctions
							.updateQueryString(getApplicationContext());

					String datafeedURL = dataurl
							+ "/mobile/v3/favorites.aspx?" + queryString;

					DefaultHttpClient httpClient = new DefaultHttpClient();

					HttpParams httpParameters = new BasicHttpParams();
					// 20000 ms, or 20 seconds, applies both to connecting and to waiting for data;
					// going past either limit throws an IOException subclass, which lands in the
					// catch below.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);
					// A POST with no body, so every parameter travels in the URL.
					HttpPost httpPost = new HttpPost(datafeedURL);

					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					// The whole response body is read into a single string before parsing.
					datafeedXML = EntityUtils.toString(httpEntity);

					XMLParser theParser = new XMLParser();
					attractions = theParser.parseAttractionResponse(datafeedXML);

					// There are three outcomes: a non-empty list goes to populateListView, while
					// an empty list or a null parser result goes to quitListView.
					if (attractions != null) {
						if (attractions.size() > 0) {
							handler.post(new Runnable() {
								public void run() {
									populateListView();
								}
							});
						} else {
							// no favorites
							handler.post(new Runnable() {
								public void run() {
									quitListView();
								}
							});
						}
					} else {
						// failed parser
						handler.post(new Runnable() {
							public void run() {
								quitListView();
							}
						});
					}
				} catch (final IOException e) {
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
		}).start();
	}

	/**
	 * Builds one row per attraction, choosing the row type from systemCategory compared
	 * case-insensitively; an unrecognised category is shown as an attraction row. Each pass of the
	 * loop adds one row and one arryBasicAttraction entry.
	 */
	public void populateListView() {
		if (attractions == null) {
			return;
		}
		// Array of items
		ArrayList<Item> items = new ArrayList<Item>();

		// Cleared before refilling, so that after a refresh the positions line up with the new
		// adapter and not with stale entries.
		arryBasicAttraction.clear();

		if (attractions.size() > 0) {
			for (int x = 0; x < attractions.size(); x++) {
				Attraction thisAttraction = attractions.get(x);
				if (thisAttraction.systemCategory
						.equalsIgnoreCase("Attraction")) {
					items.add(new Item_Attraction(thisAttraction, false));
				} else if (thisAttraction.systemCategory
						.equalsIgnoreCase("Event")) {
					items.add(new Item_Event(thisAttraction, false));
				} else if (thisAttraction.systemCategory
						.equalsIgnoreCase("POI")) {
					items.add(new Item_POI(thisAttraction, false));
				} else if (thisAttraction.systemCategory
						.equalsIgnoreCase("Suggestion")) {
					items.add(new Item_Suggest(thisAttraction));
				} else {
					items.add(new Item_Attraction(thisAttraction, false));
				}

				arryBasicAttraction.add(thisAttraction);
			}

			// A new adapter is built on every load rather than updating the existing one.
			lvFavorite = (ListView) findViewById(R.id.favorite_lv_data);
			lvFavorite.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(this);
			ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this,
					inflater, items);
			lvFavorite.setAdapter(adapter);
			lvFavorite.setOnItemClickListener(this);
			lvFavorite.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray)));
			lvFavorite.setDividerHeight(0);

			TextView tvdata = (TextView) findViewById(R.id.favorite_tv_nodata);
			if (attractions.size() == 0) {
				tvdata.setVisibility(View.VISIBLE);
			} else {
				tvdata.setVisibility(View.GONE);
			}
		}

		// Refresh Menu
		invalidateOptionsMenu();

		// Dismissing can throw when the dialog's window is no longer attached; the fallback
		// finishes this screen and starts it again with the same intent.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			finish();
			startActivity(getIntent());
		}
	}

	/**
	 * Shows the empty or failed state by making the message visible and hiding the list; a
	 * signed-in member keeps the layout's own text, while a null, empty or "0" MemberID gets the
	 * sign-in prompt.
	 */
	public void quitListView() {
		TextView tvdata = (TextView) findViewById(R.id.favorite_tv_nodata);
		tvdata.setVisibility(View.VISIBLE);
		lvFavorite = (ListView) findViewById(R.id.favorite_lv_data);
		lvFavorite.setVisibility(View.GONE);

		String MemberID = MainFunctions.getPref("MemberID",
				getApplicationContext());

		if (MemberID == null) {
			tvdata.setText("Log in to Tripfinch \n\nStart saving your favorites.");
		} else {
			if (MemberID.equalsIgnoreCase("")
					|| MemberID.equalsIgnoreCase("0")) {
				tvdata.setText("Log in to Tripfinch \n\nStart saving your favorites.");
			}
		}

		// Refresh Menu
		invalidateOptionsMenu();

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
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// The position indexes arryBasicAttraction directly, because populateListView adds exactly
		// one row and one entry per attraction, in the same order.
		Attraction attractionOne = arryBasicAttraction.get(position);
		Intent i = new Intent(getApplicationContext(), DetailActivity.class);
		i.putExtra("data", attractionOne);
		// The row view's context is this activity, so the detail screen starts from this activity.
		view.getContext().startActivity(i);
	}

	/** Called when the user clicks the login button */
	public void onClickLogin(View v) {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		// clear the activity stack here..
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Reloads the feed only; the location is not looked up again.
	 */
	public void onClickRefresh(View v) {
		getDataFeed();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Send Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Reporting the stop to Google Analytics pairs with reportActivityStart in onStart.
			lm.removeUpdates(locationListener);

			// Send Google Analytics
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} finally {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Location updates stop whenever the screen leaves the foreground; onResume registers
			// them again through getCurrentLocation.
			lm.removeUpdates(locationListener);
		} finally {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting attractions to null here means a later call to populateListView returns at once.
		try {
			// Remove Location Manager
			lm.removeUpdates(locationListener);

			// release resources
			attractions = null;

			// Trim cache
			MainFunctions.trimCache(this);
		} finally {

		}
	}

	/**
	 * The menu is cleared before inflating, so repeated calls do not add duplicate action items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clear Menu
		menu.clear();

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after state restore makes the drawer indicator match the drawer's restored open
		// or closed state.
		mDrawerListener.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle gets the first chance at each item and consumes home-button taps to open or
		// close the drawer.
		if (mDrawerListener.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch (item.getItemId()) {
		case R.id.action_search:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			break;
		// The action-bar refresh item only shows a short toast; the feed reload is done by
		// onClickRefresh.
		case R.id.action_refresh:
			Toast.makeText(this, "Refresh selected", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle needs configuration changes passed on so its drawer indicator is laid out
		// again.
		mDrawerListener.onConfigurationChanged(newConfig);
	}

	/**
	 * Unlike onClickLogin, no CLEAR_TOP flag is set, so the login screen is pushed on top of this
	 * activity.
	 */
	public void onClickMember(View v) {
		Intent iSignIn = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(iSignIn);
	}

	private class MyLocationListener implements LocationListener {
		/**
		 * Each fix overwrites the same four preferences that getCurrentLocation fills; the list on
		 * screen is not reloaded until the next feed request.
		 */
		public void onLocationChanged(Location location) {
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

		/**
		 * Provider status changes are ignored here; availability is checked again only in
		 * getCurrentLocation on the next resume.
		 */
		public void onStatusChanged(String s, int i, Bundle b) {
		}

		public void onProviderDisabled(String s) {
		}

		public void onProviderEnabled(String s) {
		}
	}
}
