/*
 * Shows a scrollable list of events loaded over HTTP, with a navigation drawer, a sign-in or
 * member header, an ad banner and options and context menus. onCreate builds the drawer and
 * prepares the Handler and progress dialog, and each onResume runs getCurrentLocation. That method
 * saves coordinates to preferences and then calls getDataFeed, whose background thread builds the
 * URL, posts the request and parses the XML. The result is handed back to the main thread through
 * the Handler, which runs populateListView or quitListView. Row clicks are resolved through
 * arryBasicAttraction, which holds one entry per adapter row, with null for date headers.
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
import com.lanbezo.attractionseekermobile.Adapter.Item_Event;
import com.lanbezo.attractionseekermobile.Adapter.Item_Header_Blue_Left;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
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
 * Serves as the click listener for the event list rows; the drawer list uses its own anonymous
 * listener instead.
 */
public class EventListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private ListView leftListView;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerListener;
	private RelativeLayout rl_LeftList;
	/**
	 * One label per drawer row, including a "Header" placeholder for each section header, so a
	 * clicked row position indexes straight into this list.
	 */
	private ArrayList<String> itemLeft;
	private LocationManager lm;
	/**
	 * Written by the feed thread and read on the main thread by populateListView through a Handler
	 * post; it is set to null in onDestroy.
	 */
	private ArrayList<Attraction> attractions;
	/**
	 * Kept parallel to the event list adapter: index i is the attraction shown at row i, or null
	 * when row i is a date header.
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	/**
	 * Optional Parcelable extra "data"; when it is present and its attractionID is non-empty, the
	 * feed request is limited to that attraction.
	 */
	private Attraction attraction;
	private ListView lv_full;
	/**
	 * Static, so each onCreate replaces the shared instance. It is built on the main thread, so
	 * runnables posted from the feed thread run there and can touch views.
	 */
	private static Handler handler;
	private ProgressDialog progressDialog;
	private String datafeedXML;
	private ListView lvEventList;
	// Single listener instance so the registered updates can be removed again
	private final MyLocationListener locationListener = new MyLocationListener();
	
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Becomes the handler for any thread that has none of its own, including the feed thread,
		// which catches only IOException.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.activity_eventlist);
		
		((MyAcehopper) getApplication()).getTracker(MyAcehopper.TrackerName.APP_TRACKER);
		  
		// Runs before the first getDataFeed call, so the query string built by updateQueryString
		// sees whatever state this call leaves.
		MainFunctions.resetFilter(getApplicationContext());

		rl_LeftList = (RelativeLayout)findViewById(R.id.rl_left_list);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// On both open and close the options menu is rebuilt and the toggle's indicator is synced
		// to the drawer's new state.
		mDrawerListener = new ActionBarDrawerToggle (this, mDrawerLayout, R.string.leftNavOpen, R.string.leftNavClose) {
			@Override public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
				syncState();
			}		
			
			@Override public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
				syncState();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerListener);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Events");
		
		// An empty value or "0" counts as signed out, both for the Favorites row and for which
		// header frame is shown.
		String memberID = MainFunctions.getPref("MemberID", getApplicationContext());
		
		// items and itemLeft must grow in lockstep. Signed out, rows run Header 0, Search 1,
		// Discover 2, Events 3, Map 4, Alerts 5. Signed in, Favorites takes 5 and Alerts moves to
		// 6.
		ArrayList<Item> items = new ArrayList<Item>();
		this.itemLeft = new ArrayList<String>();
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
		if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
			items.add(new Item_Nav_Button("Favorites"));
			itemLeft.add("Favorites");			
		}
		// The message row is matched by the "Alerts" label in the click handler.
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
		
		if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
			frameSignIn.setVisibility(View.INVISIBLE);
			frameMember.setVisibility(View.VISIBLE);
			
			String memberName = MainFunctions.getPref("member-name", getApplicationContext());
			String memberGender = MainFunctions.getPref("member-gender", getApplicationContext());
			String memberPhoto = MainFunctions.getPref("member-photo", getApplicationContext());
			
			ImageView imgProfile = (ImageView) findViewById(R.id.frame_drawer_left_member_profile_img);
			// With no stored photo, checkMemberID is called and the profile image is left as the
			// layout sets it. An empty photo string picks a default drawable: female for "female",
			// male for any other gender value.
			if (memberPhoto == null) {
				MainFunctions.checkMemberID(getApplicationContext());
			} else {
				if (!memberPhoto.equalsIgnoreCase("")) {
					ImageLoaderSquare loadSquare = new ImageLoaderSquare(getApplicationContext());
					loadSquare.DisplayImage(memberPhoto, imgProfile);
				} else {
					if (memberGender.equalsIgnoreCase("female")) {
						imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.female));
					} else {
						imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.male));
					}
				}	
			}
			
			TextView txtName = (TextView) findViewById(R.id.frame_drawer_left_member_profile_name);
			txtName.setText(memberName);
			
		} else {
			frameSignIn.setVisibility(View.VISIBLE);
			frameMember.setVisibility(View.INVISIBLE);
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);			
		leftListView = (ListView)findViewById(R.id.drawer_left_list);
		leftListView.setAdapter(adapter);
		leftListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer closes first for every row. "Header" rows match no branch, so tapping
				// one only closes the drawer.
				mDrawerLayout.closeDrawer(rl_LeftList);
				
				if (itemLeft.get(position).equalsIgnoreCase("Search")) {
					Intent i = new Intent(getApplicationContext(), SearchActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of
					// the target in the task, so drawer navigation does not keep stacking screens.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(i);
				} else if (itemLeft.get(position).equalsIgnoreCase("Discover")) {
					Intent i = new Intent(getApplicationContext(), DiscoverActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}  else if (itemLeft.get(position).equalsIgnoreCase("Events")) {
					// Picking "Events" reopens this same screen, and that reload goes through
					// onResume again.
					Intent i = new Intent(getApplicationContext(), EventListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else if (itemLeft.get(position).equalsIgnoreCase("Map")) {
					Intent i = new Intent(getApplicationContext(), LocationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else if (itemLeft.get(position).equalsIgnoreCase("Favorites")) {
					Intent i = new Intent(getApplicationContext(), FavoriteActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else if (itemLeft.get(position).equalsIgnoreCase("Wish List")) {
					Intent i = new Intent(getApplicationContext(), WishListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else if (itemLeft.get(position).equalsIgnoreCase("Transit")) {
					Intent i = new Intent(getApplicationContext(), TravelActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);					
				} else if (itemLeft.get(position).equalsIgnoreCase("Bikes")) {
					Intent i = new Intent(getApplicationContext(), TravelBikeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);					
				} else if (itemLeft.get(position).equalsIgnoreCase("Parking")) {
					Intent i = new Intent(getApplicationContext(), ParkingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else if (itemLeft.get(position).equalsIgnoreCase("Alerts")) {
					Intent i = new Intent(getApplicationContext(), MessagesActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});
		
		lv_full = (ListView)findViewById(R.id.eventlist_lv_data);
		
		Intent iThis = getIntent();
		// Null when the intent has no "data" extra, which selects the unfiltered event URL in
		// getDataFeed.
		attraction = iThis.getParcelableExtra("data");
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// Must be created here on the main thread, before onResume first starts the feed thread
		// that posts to it.
		handler = new Handler();
		// Only configured here; getDataFeed shows it, and populateListView or quitListView dismiss
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
	}
	
	/**
	 * Registers, opens and then unregisters the context menu, so the menu appears only through
	 * this click and a later long-press on the view does not open it.
	 */
	public void onButtonClickStar(View v) {
		registerForContextMenu(v);
		openContextMenu(v);
		unregisterForContextMenu(v);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderIcon(R.drawable.icon2);
		menu.setHeaderTitle("User Menu");
		// Single entry with item id 0; onContextItemSelected picks it out by its title text.
		menu.add(0, 0, 0, "Make A Suggestion").setIcon(R.drawable.makesuggestion);			
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Compares the item's string form with the title added in onCreateContextMenu, then opens
		// the same suggestion page as the options-menu entry.
		if(item.toString().equalsIgnoreCase("Make A Suggestion")){
			Intent iSuggest = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
			iSuggest.putExtra("type","SuggestEvent");
			startActivity(iSuggest);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Every return to the foreground re-reads location and reloads the feed, for example after
		// coming back from the filter screen.
		getCurrentLocation();
	}

	protected void getCurrentLocation() {
		try
		{
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled;
			boolean isNetworkEnabled;
			
			// On devices with this manufacturer value, provider availability comes from declared
			// hardware features rather than from whether each provider is enabled.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
				isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
		    } else {
		    	isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		    }
		  
			// With neither source available, the default coordinates from resources fill all four
			// preference keys. The feed is still requested afterwards because getDataFeed sits
			// outside the try.
			if (!isGPSEnabled && !isNetworkEnabled)
			{
				/*
				 * A default location will be provided in the event that the device cannot get a coordinate
				 */
				MainFunctions.putPref("latitude",getResources().getString(R.string.latitude_default),getApplicationContext());
				MainFunctions.putPref("longitude",getResources().getString(R.string.longitude_default),getApplicationContext());
				MainFunctions.putPref("latitudeDevice",getResources().getString(R.string.latitude_default),getApplicationContext());
				MainFunctions.putPref("longitudeDevice",getResources().getString(R.string.longitude_default),getApplicationContext());
			}
			else
			{
				// Network is handled before GPS. When both have a last known fix, the GPS values
				// overwrite the network ones, so GPS wins.
				if (isNetworkEnabled) 
				{
					// Registers the shared listener with minimum time and distance taken from
					// resources. The registration is undone in onPause, onStop and onDestroy.
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
					if (lm != null) {

						Location locNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						
						if (locNetwork != null)
						{
							MainFunctions.putPref("latitude",Double.toString(locNetwork.getLatitude()),getApplicationContext());
							MainFunctions.putPref("longitude",Double.toString(locNetwork.getLongitude()),getApplicationContext());
							MainFunctions.putPref("latitudeDevice",Double.toString(locNetwork.getLatitude()),getApplicationContext());
							MainFunctions.putPref("longitudeDevice",Double.toString(locNetwork.getLongitude()),getApplicationContext());
						}
					}
				}

				if (isGPSEnabled) 
				{
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
					if (lm != null) {

						Location locGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						
						if (locGPS != null)
						{
							MainFunctions.putPref("latitude",Double.toString(locGPS.getLatitude()),getApplicationContext());
							MainFunctions.putPref("longitude",Double.toString(locGPS.getLongitude()),getApplicationContext());
							MainFunctions.putPref("latitudeDevice",Double.toString(locGPS.getLatitude()),getApplicationContext());
							MainFunctions.putPref("longitudeDevice",Double.toString(locGPS.getLongitude()),getApplicationContext());
						}
					}
				}
			}
		}
		catch (Exception e)
		{ 
			// An exception is only printed. The feed load below still runs with whatever
			// coordinates are already stored.
			e.printStackTrace();
		}
		// Outside the try, so the feed is requested whether or not the location steps succeeded.
		getDataFeed();	
	}	
	
	public void getDataFeed() {		
		// The isShowing check keeps a second refresh from showing the dialog twice while a load is
		// in progress.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		
		// Network work runs off the main thread. Every view change is posted back through handler,
		// never made from this thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					String base = MainFunctions.updateQueryString(getApplicationContext());
					String datafeedURL;
					// For example, an attraction whose attractionID is set adds "&attractionid="
					// plus that ID to the base query. A null attraction or an empty ID gives the
					// plain events URL.
					if (attraction == null) {
						datafeedURL = dataurl+"/mobile/v3/events.aspx?"+base;
					} else {
						if (!attraction.attractionID.equals("")) {
							datafeedURL = dataurl+"/mobile/v3/events.aspx?"+base+"&attractionid=" + attraction.attractionID;
						} else {
							datafeedURL = dataurl+"/mobile/v3/events.aspx?"+base;
						}
					}
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					
					HttpParams httpParameters = new BasicHttpParams();
					// Both the connect and the read timeout are 20 000 ms. A timeout surfaces as
					// an IOException and reaches the catch below, which shows a toast and the
					// no-data view.
					int timeoutConnection = 20000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					
					int timeoutSocket = 20000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					httpClient.setParams(httpParameters);
					
					HttpPost httpPost = new HttpPost(datafeedURL);
					// A POST with all parameters in the URL query string and no body.
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					datafeedXML = EntityUtils.toString(httpEntity);
					
					XMLParser parser = new XMLParser();
					attractions = parser.parseAttractionResponse(datafeedXML);
					// A null or empty parse result shows the no-data view instead of the list.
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
				}  catch (IOException e) {
					// Posted to the main thread because the toast and view changes in quitListView
					// need the UI thread.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),"Can't connect to server or has timed out.  Verify connection and try again...",Toast.LENGTH_LONG).show();						
							quitListView();
						}
					});
				}
			}
		}).start();	
	}	
	
	/**
	 * Builds the event rows and adds a date header whenever eventDate changes, filling
	 * arryBasicAttraction so it matches the rows one to one.
	 */
	public void populateListView() {
		if (attractions == null) {
			return;
		}
		ArrayList<Item> items = new ArrayList<Item>();
		
		String header = "";
		// Cleared so index 0 matches the first row of the adapter created below.
		arryBasicAttraction.clear();
		if (attractions.size() > 0) {
			for(int x=0; x<attractions.size(); x++) {
				Attraction thisAttraction = attractions.get(x);
				String tempHeader = thisAttraction.eventDate;
				
				// For dates A, A, B the rows are header A, event, event, header B, event, and
				// arryBasicAttraction holds null, e, e, null, e. An empty date adds no header and
				// leaves the current header unchanged.
				if (!tempHeader.equals("") && !tempHeader.equalsIgnoreCase(header)) {
					items.add(new Item_Header_Blue_Left(tempHeader));
					arryBasicAttraction.add(null);
					header = tempHeader;
				}
				
				// Items whose category is "Suggestion" get the suggestion row layout. Both kinds
				// still map to their attraction, so both open the detail screen.
				if (thisAttraction.systemCategory.equalsIgnoreCase("Suggestion")) {
					items.add(new Item_Suggest(thisAttraction));
					arryBasicAttraction.add(thisAttraction);
				} else {
					items.add(new Item_Event(thisAttraction,false));
					arryBasicAttraction.add(thisAttraction);
				}
			}
			lvEventList = (ListView)findViewById(R.id.eventlist_lv_data);
			lvEventList.setVisibility(View.VISIBLE);
			
			LayoutInflater inflater = LayoutInflater.from(this);
			ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);			
			lvEventList.setAdapter(adapter);
			// Row taps go to this activity's onItemClick, which resolves them through
			// arryBasicAttraction.
			lvEventList.setOnItemClickListener(this);
			lvEventList.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray)));
			// A height of 0 means no divider is drawn, even though a divider color is set.
			lvEventList.setDividerHeight(0);
			
			TextView tvdata = (TextView)findViewById(R.id.eventlist_tv_nodata);
			if (attractions.size() == 0){
				tvdata.setVisibility(View.VISIBLE);
			}else{
				tvdata.setVisibility(View.GONE);
			}
		}
		// Rebuilds the options menu through onCreateOptionsMenu once the load has finished.
		invalidateOptionsMenu();
		
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}	
		} catch (Exception e) {
			/*
			 * Dismissing the dialog can fail once the activity is no longer in a valid state;
			 * the activity is then restarted.
			 */
			
			finish();
			// finish followed by startActivity with the same intent relaunches this screen with
			// its original extras.
			startActivity(getIntent());	
		}
	}	
	
	/**
	 * Used for an empty or null parse result and for connection failures. It shows the no-data
	 * text, hides the list and dismisses the dialog.
	 */
	public void quitListView() {
		TextView tvdata = (TextView)findViewById(R.id.eventlist_tv_nodata);
		tvdata.setVisibility(View.VISIBLE);
		
		lvEventList = (ListView)findViewById(R.id.eventlist_lv_data);
		lvEventList.setVisibility(View.GONE);		
		invalidateOptionsMenu();
		
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}	
		} catch (Exception e) {
			/*
			 * Dismissing the dialog can fail once the activity is no longer in a valid state;
			 * the activity is then restarted.
			 */
			
			finish();
			startActivity(getIntent());	
		}
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is an index into arryBasicAttraction; header rows hold null and so do nothing
		// when tapped.
		Attraction attractionOne = arryBasicAttraction.get(position);
		if(attractionOne!=null){
			Intent i = new Intent(getApplicationContext(), DetailActivity.class);
			// The tapped attraction goes out under the same "data" key that onCreate reads.
			i.putExtra("data", attractionOne);
			view.getContext().startActivity(i);
		}
	}
	
	/**
	 * Reloads the feed with the stored coordinates, without re-reading location the way the
	 * refresh menu action does.
	 */
	public void onClickRefresh(View v) {
		getDataFeed();
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // Paired with reportActivityStop in onStop, so analytics sees when this screen becomes
	  // visible and when it stops.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	 
	@Override
	protected void onStop() {
	  super.onStop();
	  // Updates are registered again on each onResume, so location is tracked only while this
	  // screen is in the foreground.
	  lm.removeUpdates(locationListener);
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		lm.removeUpdates(locationListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		lm.removeUpdates(locationListener);
		attractions = null;
		// Runs after the parsed data is released, as this screen is destroyed.
		MainFunctions.trimCache(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated invalidateOptionsMenu calls from adding duplicate entries.
		// The three added items always sit in the overflow, in order 0 to 2.
		menu.clear();
		this.getMenuInflater().inflate(R.menu.menu_blank, menu);
		// Integer resource ids serve as item ids, and onOptionsItemSelected matches on the same
		// values.
		menu.add(0,R.integer.menu_filter,0,R.string.menu_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0,R.integer.menu_guide,1,R.string.menu_guide).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0,R.integer.menu_suggestion,2,R.string.menu_suggestion).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}
	
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after the state is restored, so it matches whether the drawer
		// is open.
		mDrawerListener.syncState();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the home button press first; when it handles it, nothing else
		// runs.
		if (mDrawerListener.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId())
		{
			case R.id.action_refresh:
				// Unlike onClickRefresh, this path re-reads location before getCurrentLocation
				// reloads the feed.
				getCurrentLocation();
				break;
			case R.integer.menu_filter:
				Intent iFilter = new Intent(this, FilterActivity.class);
				startActivity(iFilter);
				break;
			case R.integer.menu_guide:
				Intent iCityGuide = new Intent(this, CityGuideActivity.class);
				iCityGuide.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iCityGuide);
				break;
			case R.integer.menu_suggestion:
				Intent iSuggest = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
				iSuggest.putExtra("type","SuggestEvent");
				startActivity(iSuggest);
				break;
		}
		// Even after a case above has run, the superclass result is what gets returned.
		return super.onOptionsItemSelected(item);
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes configuration changes to the toggle so the drawer indicator stays correct.
		mDrawerListener.onConfigurationChanged(newConfig);
	}
	
	public void onClickMember(View v) {
		Intent iSignIn = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(iSignIn);
	}
	
	/* Location Listener Set-Up */
	private class MyLocationListener implements LocationListener 
	{
		/**
		 * Only updates the four stored coordinate keys; the list is not reloaded, so a new
		 * position takes effect on the next feed request.
		 */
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
		 * Provider state changes are ignored; availability is checked again on the next onResume.
		 */
		public void onProviderDisabled(String provider) 
		{
		}
		public void onProviderEnabled(String provider) 
		{
	  
		}
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
	  
		}
	}
}
