/*
 * Settings screen for a signed-in or signed-out member. onCreate builds a left navigation drawer
 * whose rows depend on the stored MemberID, and shows either the profile frame or the sign-in
 * frame. On each resume, getCurrentLocation registers locationListener, writes the device position
 * into shared prefs through MainFunctions.putPref, and then calls populateListView to rebuild the
 * settings list. Both lists keep parallel string lists whose index matches the adapter position,
 * and click handlers use those strings to pick the screen to start. onPause, onStop and onDestroy
 * unregister the listener, and the options menu offers logout, which clears the member prefs.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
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

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_Settings_Button;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * The activity is itself the click listener for the settings list, while the drawer list uses its
 * own anonymous listener.
 */
public class MemberActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{
	private RelativeLayout rl_LeftList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerListener;
	private ListView leftListView;
	/**
	 * Keys parallel to the drawer adapter's items: index i in both refers to the same row. Header
	 * rows use the key "Header", so clicks on them match no branch.
	 */
	private ArrayList<String> itemLeft;

	/**
	 * Assigned on every getCurrentLocation call and used again by the lifecycle methods to remove
	 * updates.
	 */
	private LocationManager lm;
	// Single listener instance so that removeUpdates actually unregisters it
	private final MyLocationListener locationListener = new MyLocationListener();
	private static Handler handler;
	private ProgressDialog progressDialog;
	private Attraction attraction;
	private ListView lvMember;
	/**
	 * Parallel to the settings adapter's items. It is cleared and refilled on every
	 * populateListView call, so positions stay aligned after each resume.
	 */
	private ArrayList<String> arryBasicName = new ArrayList<String>();
	private ArrayList<Attraction> attractions;
	private String datafeedXML;

	private Tracker mTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the default handler for the whole process, so an uncaught exception on any thread
		// goes to ExceptionHandler with this activity as its context.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_member);

		// The cast assumes the manifest's application class is MyAcehopper; any other class would
		// throw ClassCastException here.
		MyAcehopper application = (MyAcehopper)MemberActivity.this.getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		rl_LeftList = (RelativeLayout)findViewById(R.id.rl_left_list);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Opening or closing the drawer invalidates the options menu so onCreateOptionsMenu runs
		// again, and syncState keeps the home indicator in step with the drawer.
		mDrawerListener = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.leftNavOpen, R.string.leftNavClose) {
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
				this.syncState();
			}

			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
				this.syncState();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerListener);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//Left Navigation bar///////////////////////////////////////////
		getSupportActionBar().setTitle("Settings");

		// A MemberID that is "" or "0" (case ignored) means signed out. The same test decides
		// whether Favorites is shown and which header frame is visible.
		String memberID = MainFunctions.getPref("MemberID", getApplicationContext());

		ArrayList<Item> items = new ArrayList<Item>();
		
		itemLeft = new ArrayList<String>();

		// Each items.add is paired with an itemLeft.add so positions line up. Signed in, the order
		// is Header 0, Search 1, Discover 2, Events 3, Map 4, Favorites 5, Alerts 6. Signed out,
		// Alerts moves to 5 and every later row shifts up by one.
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
		if(!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")){
			items.add(new Item_Nav_Button("Favorites"));
			itemLeft.add("Favorites");
		}
		// Item_Nav_Message takes no label, so its click key is "Alerts".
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

		FrameLayout frameMember = (FrameLayout)findViewById(R.id.frame_drawer_left_member);
		FrameLayout frameSignIn = (FrameLayout)findViewById(R.id.frame_drawer_left_sign_in);
		
		if(!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")){
			frameSignIn.setVisibility(View.INVISIBLE);
			frameMember.setVisibility(View.VISIBLE);
			
			String memberName = MainFunctions.getPref("member-name", getApplicationContext());
			String memberGender = MainFunctions.getPref("member-gender", getApplicationContext());
			String memberPhoto = MainFunctions.getPref("member-photo", getApplicationContext());
			ImageView imgProfile = (ImageView)findViewById(R.id.frame_drawer_left_member_profile_img);
			// A null photo pref calls MainFunctions.checkMemberID and leaves the image as the
			// layout sets it. An empty string falls back to a gender drawable, and any other value
			// is passed to ImageLoaderSquare to display.
			if(memberPhoto==null){
				MainFunctions.checkMemberID(getApplicationContext());
			}else if(!memberPhoto.equalsIgnoreCase("")){
				ImageLoaderSquare loadSquare = new ImageLoaderSquare(getApplicationContext());
				loadSquare.DisplayImage(memberPhoto, imgProfile);
			}else{
				// Any gender other than "female" (case ignored) gets the male drawable.
				if(memberGender.equalsIgnoreCase("female")){
					imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.female));
				}else{
					imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.male));
				}
			}
			
			TextView txtName = (TextView)findViewById(R.id.frame_drawer_left_member_profile_name);
			txtName.setText(memberName);
			
		}else{
			frameSignIn.setVisibility(View.VISIBLE);
			frameMember.setVisibility(View.INVISIBLE);
		}

		LayoutInflater inflater = LayoutInflater.from(this);

		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);

		leftListView = (ListView)findViewById(R.id.drawer_left_list);
		leftListView.setAdapter(adapter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){	

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer closes first, then the key at the clicked position is compared
				// case-insensitively. A header row matches nothing, so its click only closes the
				// drawer. FLAG_ACTIVITY_CLEAR_TOP finishes any activities above the target if the
				// target is already in the task.
				mDrawerLayout.closeDrawer(rl_LeftList);
				if(itemLeft.get(position).equalsIgnoreCase("Search")){
					Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Discover")){
					Intent intent = new Intent(getApplicationContext(),DiscoverActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Events")){
					Intent intent = new Intent(getApplicationContext(),EventListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Map")){
					Intent intent = new Intent(getApplicationContext(),LocationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Favorites")){
					Intent intent = new Intent(getApplicationContext(),FavoriteActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Wish List")){
					Intent intent = new Intent(getApplicationContext(),WishListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Transit")){
					Intent intent = new Intent(getApplicationContext(),TravelActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Bikes")){
					Intent intent = new Intent(getApplicationContext(),TravelBikeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Parking")){
					Intent intent = new Intent(getApplicationContext(),ParkingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Alerts")){
					Intent intent = new Intent(getApplicationContext(),MessagesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});

		// Null when the starting intent carries no "data" extra.
		attraction = (Attraction)getIntent().getParcelableExtra("data");

		handler  = new Handler();
		// The dialog is indeterminate with the message "Loading"; it is only set up here, not
		// shown.
		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
	}

	/**
	 * The view is registered just long enough to open the menu and then unregistered, so a later
	 * long-press on it does not open the context menu.
	 */
	public void onButtonClickStar( View sender ) 
	{
		registerForContextMenu( sender );
		openContextMenu( sender );
		unregisterForContextMenu(sender);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu has a single entry, with group 0, id 0 and order 0.
		menu.setHeaderIcon(R.drawable.icon2);
		menu.setHeaderTitle("User Menu");
		menu.add(0, 0, 0, "Make A Suggestion").setIcon(R.drawable.makesuggestion);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume, so the listener removed in onPause is registered again and the
		// settings list is rebuilt.
		getCurrentLocation();
	}

	protected void getCurrentLocation(){
		try{
			boolean isGPSEnabled = false;
			boolean isNetworkEnabled = false;

			lm = (LocationManager) getSystemService(LOCATION_SERVICE);

			// For this manufacturer, availability comes from the device's hardware features rather
			// than the provider settings. A provider then counts as enabled whenever the hardware
			// exists, even if the user has switched it off.
			if(Build.MANUFACTURER.equalsIgnoreCase("Amazon")){
				isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
			}else{
				isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}

			if (isGPSEnabled || isNetworkEnabled) {
				// Network is handled before GPS. When both have a last known fix, the GPS values
				// are written last and overwrite the network ones.
				if (isNetworkEnabled) {
					lm.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
					if (lm != null) {
						Location locNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (locNetwork != null) {
							// Coordinates are stored as strings, for example 47.61 becomes
							// "47.61". The plain keys and the "Device" keys always get the same
							// value.
							MainFunctions.putPref("latitude", Double.toString(locNetwork.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitude", Double.toString(locNetwork.getLongitude()), getApplicationContext());

							MainFunctions.putPref("latitudeDevice", Double.toString(locNetwork.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(locNetwork.getLongitude()), getApplicationContext());
						}
					}
				}
				if (isGPSEnabled) {
					lm.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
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
			} else {
				// With no usable provider, the default coordinates from string resources go into
				// all four keys.
				MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		populateListView();
	}

	/**
	 * A new adapter is built on each call. Positions 0 to 8 map in order to the nine names in
	 * arryBasicName.
	 */
	public void populateListView() {
		ArrayList<Item> items = new ArrayList<Item>();

		arryBasicName.clear();
		items.add(new Item_Settings_Button("Profile"));
		arryBasicName.add("Profile");
		items.add(new Item_Settings_Button("Wish List"));
		arryBasicName.add("Wish List");
		items.add(new Item_Settings_Button("Preferences"));
		arryBasicName.add("Preferences");
		items.add(new Item_Settings_Button("How It Works"));
		arryBasicName.add("How It Works");
		items.add(new Item_Settings_Button("Rate Acehopper"));
		arryBasicName.add("Rate Acehopper");
		items.add(new Item_Settings_Button("Special Offers"));
		arryBasicName.add("Special Offers");
		items.add(new Item_Settings_Button("Privacy Policy"));
		arryBasicName.add("Privacy Policy");
		items.add(new Item_Settings_Button("Terms of Service"));
		arryBasicName.add("Terms of Service");
		items.add(new Item_Settings_Button("Help"));
		arryBasicName.add("Help");

		lvMember = (ListView) findViewById(R.id.member_lv_data);
		lvMember.setVisibility(View.VISIBLE);

		LayoutInflater inflater = LayoutInflater.from(this);

		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);

		lvMember.setAdapter(adapter);
		lvMember.setOnItemClickListener(this);
		lvMember.setDividerHeight(0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Resolves the clicked row by name, for example position 2 gives "Preferences".
		String Name = arryBasicName.get(position);
		Intent i;

		if (Name.equalsIgnoreCase("Profile")) {
			// The current MemberID is passed as the "memberID" extra, and may be "" when signed
			// out.
			String memberID = MainFunctions.getPref("MemberID", 
					getApplicationContext());
			i = new Intent(getApplicationContext(), MemberProfileActivity.class);
			i.putExtra("memberID", memberID);
			view.getContext().startActivity(i);
		} else if (Name.equalsIgnoreCase("Wish List")) {
			i = new Intent(getApplicationContext(), WishListActivity.class);
			view.getContext().startActivity(i);
		} else if (Name.equalsIgnoreCase("Preferences")) {
			i = new Intent(getApplicationContext(), PreferencesActivity.class);
			view.getContext().startActivity(i);
		}else if (Name.equalsIgnoreCase("How It Works")) {
			i = new Intent(getApplicationContext(), HowItWorksActivity.class);
			view.getContext().startActivity(i);
		}else if (Name.equalsIgnoreCase("Rate Acehopper")) {
			// Uses an ACTION_VIEW intent on the store page URI and starts it from the activity
			// itself rather than from the row's context.
			Intent viewIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("https://play.google.com/store/apps/details?id=com.lanbezo.attractionseekermobile"));
			startActivity(viewIntent);
		} else if (Name.equalsIgnoreCase("Special Offers")) {
			i = new Intent(getApplicationContext(), DealActivity.class);
			i.putExtra("type", "Favorite");
			view.getContext().startActivity(i);
		} else if (Name.equalsIgnoreCase("Privacy Policy")) {
			// Privacy Policy, Terms of Service and Help all open GeneralWebsiteActivity and differ
			// only in the "type" extra.
			Intent iPP = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
			iPP.putExtra("type", "PrivacyPolicy");
			startActivity(iPP);
		} else if (Name.equalsIgnoreCase("Terms of Service")) {
			Intent iTOS = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
			iTOS.putExtra("type", "TermOfService");
			startActivity(iTOS);
		} else if (Name.equalsIgnoreCase("Help")) {
			Intent iHelp = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
			iHelp.putExtra("type", "Help");
			startActivity(iHelp);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();
			// Stops location updates while the screen is not visible; onResume registers them
			// again.
			lm.removeUpdates(locationListener);
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} finally {
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			lm.removeUpdates(locationListener);
		} finally {
		}
	}

	@Override
	protected void onDestroy(){
		try {
			super.onDestroy();
			lm.removeUpdates(locationListener);
			// Drops the attraction list reference and asks MainFunctions to trim the cache as the
			// activity is destroyed.
			attractions = null;
			MainFunctions.trimCache(this);
		} finally {
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clears the menu, then fills it only from menu_logout.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_logout,menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after state is restored so the drawer indicator matches whether the drawer is
		// open.
		mDrawerListener.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Taps on the home button are consumed by the toggle to open or close the drawer.
		if (mDrawerListener.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.action_logout:
			// Logout blanks all four member prefs. An empty MemberID is the signed-out value that
			// onCreate tests for. After starting LoginActivity, the method falls through to the
			// superclass call.
			MainFunctions.putPref("MemberID", "", getApplicationContext());
			MainFunctions.putPref("member-name", "", getApplicationContext());
			MainFunctions.putPref("member-gender", "", getApplicationContext());
			MainFunctions.putPref("member-photo", "", getApplicationContext());
			Intent intent = new Intent(this,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Forwards the configuration change so the toggle can update its indicator.
		mDrawerListener.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Opens the login screen without clearing the back stack, unlike logout, which uses
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void onClickMember(View v){
		Intent iSignIn = new Intent(getApplicationContext(),LoginActivity.class);
		startActivity(iSignIn);
	}
	
	/**
	 * Receives updates for both providers registered in getCurrentLocation and keeps the four
	 * location prefs current while registered.
	 */
	private class MyLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			// A null location is ignored. Otherwise the same four keys are overwritten, so the
			// newest fix from either provider wins.
			if (location != null) {
				// The listener writes strings to the shared prefs through MainFunctions.putPref,
				// as getCurrentLocation does.
				MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
			}
			
		}

		/**
		 * Status and provider changes are ignored here; getCurrentLocation checks the providers
		 * again on the next resume.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle m_extras) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

	}
}
