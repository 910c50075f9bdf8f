/*
 * Runs the city guide screen: a navigation drawer, a banner ad and a main list built from an XML
 * feed fetched from the server. Each onStart calls getCurrentLocation, which stores coordinates in
 * preferences and then calls getDataFeed. getDataFeed downloads and parses the feed on a worker
 * thread and posts populateListView, or the fallback quitListView, back to the main thread through
 * the static handler. Both builders fill the adapter rows and two parallel lists, arryBasicName
 * and arryBasicAttraction, in the same order, and onItemClick reads those lists by row position.
 * The attractions field is written on the worker thread and read only after the post reaches the
 * main thread.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Attraction;
import com.lanbezo.attractionseekermobile.Adapter.Item_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Description;
import com.lanbezo.attractionseekermobile.Adapter.Item_Event;
import com.lanbezo.attractionseekermobile.Adapter.Item_Header_Blue;
import com.lanbezo.attractionseekermobile.Adapter.Item_Image_Blank;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_POI;
import com.lanbezo.attractionseekermobile.Adapter.Item_Rotate_Featured;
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
 * The activity itself is the click listener for the main list, lv_full; the drawer list uses its
 * own anonymous listener.
 */
public class CityGuideActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private ProgressDialog progressDialog;
	/**
	 * Parsed feed entries, assigned by the worker thread in getDataFeed and set to null in
	 * onDestroy; populateListView falls back to entry 0 as the city when no entry has category
	 * "City".
	 */
	private ArrayList<Attraction> attractions;
	
	private Tracker mTracker;

	/**
	 * Row tags that run parallel to the main list's adapter items. Every row added to the adapter
	 * must add exactly one tag here and one entry to arryBasicAttraction, or onItemClick will act
	 * on the wrong row or index past the end.
	 */
	private ArrayList<String> arryBasicName = new ArrayList<String>();
	/**
	 * Holds the attraction for each main-list row at the same index, or null for rows that need no
	 * attraction.
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();

	/**
	 * An empty string means no parent guide is known, and onCreateOptionsMenu then adds no guide
	 * item; populateListView fills it from the city entry.
	 */
	private String parentDMAID = "";
	private String parentDMAName = "";

	private String datafeedXML;
	/**
	 * Created on the main thread in onCreate, so runnables the worker thread posts through it run
	 * on the main thread, where views may be touched.
	 */
	private static Handler handler;

	// Scroll view
	private ListView lv_full;
	private RelativeLayout rl_LeftList;
	private DrawerLayout mDrawerLayout;

	private ActionBarDrawerToggle mDrawerListener;
	/**
	 * Labels that run parallel to the drawer adapter items; header and message rows get the
	 * placeholder labels "Header" and "Alerts" so that positions stay aligned.
	 */
	private ArrayList<String> itemLeft;
	private ListView leftListView;
		
	private LocationManager lm;
	/**
	 * The single listener instance registered with both providers in getCurrentLocation; onStop
	 * and onDestroy pass this same instance to removeUpdates.
	 */
	private final MyLocationListener locationListener = new MyLocationListener();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installs a process-wide default handler, so it also receives exceptions thrown on the
		// feed worker thread that are not caught there.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(CityGuideActivity.this));
		
		setContentView(R.layout.activity_cityguide);
		
		// Get tracker.
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		MainFunctions.resetFilter(getApplicationContext());
		
		rl_LeftList = (RelativeLayout) findViewById(R.id.rl_left_list);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Each open or close invalidates the options menu so it is rebuilt, and syncState keeps
		// the home indicator in step with the drawer.
		mDrawerListener = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.leftNavOpen, R.string.leftNavClose) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
				syncState();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
				syncState();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerListener);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("City Guide");

		// A member id that is empty or "0" counts as signed out; the id decides whether the
		// Favorites row is added and which drawer header frame is shown.
		String memberID = MainFunctions.getPref("MemberID", getApplicationContext());

		// Example of the alignment: when signed in, Favorites is at position 5, Alerts at 6, the
		// second header at 7 and Transit at 8; when signed out, Alerts moves to 5 and Transit to
		// 7.
		ArrayList<Item> items = new ArrayList<Item>();
		itemLeft = new ArrayList<String>();
		
		items.add(new Item_Nav_Header("Places", R.drawable.placesgray));
		itemLeft.add("Header");
		items.add(new Item_Nav_Button("Search") );
		itemLeft.add("Search");
		items.add(new Item_Nav_Button("Discover") );
		itemLeft.add("Discover");
		items.add( new Item_Nav_Button("Events") );
		itemLeft.add("Events");
		items.add(new Item_Nav_Button("Map") );
		itemLeft.add("Map");
		if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
			items.add( new Item_Nav_Button("Favorites") );
			itemLeft.add("Favorites");
		}
		items.add(new Item_Nav_Message() );
		itemLeft.add("Alerts");
		
		items.add(new Item_Nav_Header("Getting There", R.drawable.exploregray));
		itemLeft.add("Header");
		items.add(new Item_Nav_Button("Transit") );
		itemLeft.add("Transit");
		items.add( new Item_Nav_Button("Bikes") );
		itemLeft.add("Bikes");
		items.add(new Item_Nav_Button("Parking") );
		itemLeft.add("Parking");

		FrameLayout frameMember = (FrameLayout) findViewById(R.id.frame_drawer_left_member);
		FrameLayout frameSignIn = (FrameLayout) findViewById(R.id.frame_drawer_left_sign_in);

		if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
			frameSignIn.setVisibility(View.INVISIBLE);
			frameMember.setVisibility(View.VISIBLE);

			String memberName = MainFunctions.getPref("member-name", getApplicationContext());
			String memberGender = MainFunctions.getPref("member-gender", getApplicationContext());
			String memberPhoto = MainFunctions.getPref("member-photo",getApplicationContext());
			ImageView imgProfile = (ImageView) findViewById(R.id.frame_drawer_left_member_profile_img);
			
			// A null photo preference triggers checkMemberID and leaves the image unchanged. An
			// empty string shows a default drawable chosen by gender, with anything other than
			// "female" giving the male one. Any other value is loaded as an image through
			// ImageLoaderSquare.
			if (memberPhoto == null) {
				MainFunctions.checkMemberID(getApplicationContext());
			} else {
				if (!memberPhoto.equalsIgnoreCase("")) {
					ImageLoaderSquare loadSquare = new ImageLoaderSquare(
							getApplicationContext());
					loadSquare.DisplayImage(memberPhoto, imgProfile);
				} else {
					if (memberGender.equalsIgnoreCase("female")) {
						imgProfile.setImageDrawable(getResources().getDrawable(
								R.drawable.female));
					} else {
						imgProfile.setImageDrawable(getResources().getDrawable(
								R.drawable.male));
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

		leftListView = (ListView) findViewById(R.id.drawer_left_list);
		leftListView.setAdapter(adapter);
		// Closes the drawer first, then matches the label at the tapped position; labels with no
		// branch, such as "Header", only close the drawer.
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(rl_LeftList);

				if (itemLeft.get(position).equalsIgnoreCase("Search")) {
					Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP makes Android finish any activities above the target
					// if the target is already in the task, instead of stacking a second copy.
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
					Intent intent = new Intent( getApplicationContext(), LocationActivity.class );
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

		lv_full = (ListView) findViewById(R.id.cityguide_lv_full);
		
		// Start ad
		AdView adView = (AdView) this.findViewById(R.id.adView);
	    // A default request with no targeting options.
	    AdRequest adRequest = new AdRequest.Builder()
	        .build();
	    adView.loadAd(adRequest);
	    // end ad
	
		handler = new Handler();
		// The dialog is indeterminate and is only shown by getDataFeed; populateListView and
		// quitListView dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
	}

	@Override
	protected void onStart() {
	    super.onStart();	    
	    // Location and the feed are refreshed on every start, including a return from another
	    // screen, so the main list is rebuilt each time.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    
	    this.getCurrentLocation();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	}
	
	@Override
	protected void onResume(){
	    super.onResume();
	}
	
	/**
	 * On devices whose manufacturer is "Amazon", checks whether location hardware features exist
	 * rather than whether providers are enabled. With neither available, writes the default
	 * coordinates from resources to all four preferences. Otherwise it registers the listener and
	 * seeds the preferences from each provider's last known fix. getDataFeed is always called at
	 * the end, even after an exception.
	 */
	protected void getCurrentLocation(){		
		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
							
			// getting GPS status
			boolean isGPSEnabled = false;
			boolean isNetworkEnabled = false;		

			String deviceManufacturer = Build.MANUFACTURER;
			if ( deviceManufacturer.equalsIgnoreCase("Amazon") ) {
				isGPSEnabled = getPackageManager().hasSystemFeature("android.hardware.location.gps");
				isNetworkEnabled = getPackageManager().hasSystemFeature("android.hardware.location.network");
			} else {
				isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
				// getting network status
				isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);		
			}
				
			// The working pair and the device pair of coordinates both get the resource defaults,
			// so later code always finds values.
			if (!isGPSEnabled && !isNetworkEnabled) {
				MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
			} else {
				// Network is handled before GPS, so when both have a last known fix, the GPS
				// values written afterwards overwrite the network ones.
				if (isNetworkEnabled) {
					lm.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance),
							locationListener);
					if (lm != null) {
						Location locNetwork = lm
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (locNetwork != null) {
							MainFunctions.putPref("latitude",
									Double.toString(locNetwork.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitude",
									Double.toString(locNetwork.getLongitude()), getApplicationContext());
							MainFunctions.putPref("latitudeDevice",
									Double.toString(locNetwork.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice",
									Double.toString(locNetwork.getLongitude()), getApplicationContext());
						}
					}
				}
				
				if (isGPSEnabled) {
					lm.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance),
							locationListener);
					if (lm != null) {
						Location locGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (locGPS != null) {
							MainFunctions.putPref("latitude",
									Double.toString(locGPS.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitude",
									Double.toString(locGPS.getLongitude()), getApplicationContext());
							MainFunctions.putPref("latitudeDevice",
									Double.toString(locGPS.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice",
									Double.toString(locGPS.getLongitude()), getApplicationContext());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a SecurityException from requestLocationUpdates when location
			// permission is missing, is only printed; the coordinates already stored stay in use.
			e.printStackTrace();
		}
		
		this.getDataFeed();
	}

	/**
	 * Shows the progress dialog unless it is already showing, then does the network work on a new
	 * thread, since a network call is not allowed on the main thread. A non-empty parse result
	 * leads to populateListView; a null or empty result leads to quitListView. An IOException
	 * leads to a toast and quitListView; this block catches no other exception type.
	 */
	public void getDataFeed() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		new Thread(new Runnable() {
			public void run() {
				try {

					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					// The request URL is the stored "dataurl" preference, followed by the fixed
					// cityguide path and the query string that MainFunctions builds.
					String base = MainFunctions.updateQueryString(getApplicationContext());
					String datafeedURL = dataurl
							+ "/mobile/v3/cityguide.aspx?" + base;
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					// Both the connect timeout and the socket read timeout are 20000 ms, that is
					// 20 seconds each, after which an IOException reaches the catch below.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);
					// A POST request whose parameters travel only in the URL query string; no body
					// is set.
					HttpPost httpPost = new HttpPost(datafeedURL);
		
					HttpResponse httpResponse = httpClient.execute(httpPost);				
					HttpEntity httpEntity = httpResponse.getEntity();
					datafeedXML = EntityUtils.toString(httpEntity);
					
					XMLParser parser = new XMLParser();

					// The field is written here on the worker thread; the main thread reads it
					// only after the handler post below runs.
					attractions = parser.parseAttractionResponse(datafeedXML);

					if (attractions != null) {
						if ( attractions.size() > 0 ) {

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
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
							quitListView();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns early when attractions is null, for example after onDestroy cleared it. Each entry
	 * with category "City" sets the title, the parent guide fields and the DMA preferences, and
	 * joins the featured rotation; the last such entry wins. Entries with a non-empty alertID also
	 * join the rotation. Fixed buttons follow, then suggested places from index 1 onward. The
	 * featured row is always position 0 and is tagged "Top", which onItemClick ignores.
	 */
	public void populateListView() {
		if (attractions == null) {
			return;
		}
		ArrayList<Item> items = new ArrayList<Item>();

		// featured attractions
		ArrayList<Attraction> arryFeatured = new ArrayList<Attraction>();
		
		arryBasicName.clear();
		arryBasicAttraction.clear();
		
		Attraction aCity = attractions.get(0);
		for (int x = 0; x < attractions.size(); x++) {
			Attraction a = attractions
					.get(x);
			if (a.systemCategory.equalsIgnoreCase("City")) {
				getSupportActionBar().setTitle(a.name);
				aCity = a;
				parentDMAName = aCity.parentDMAName;
				parentDMAID = aCity.parentDMAID;
								
				// Stores the city's coordinates and id in preferences.
				MainFunctions.putPref("gpsstatus", "DMA", CityGuideActivity.this);
				MainFunctions.putPref("dmalat",a.aLatitude , CityGuideActivity.this);
				MainFunctions.putPref("dmalon", a.aLongitude, CityGuideActivity.this);
				MainFunctions.putPref("dmaid", a.dmaID, CityGuideActivity.this);

				arryFeatured.add(a);
			} else if (!a.alertID.equalsIgnoreCase("")) {
				// Alert entries appear only in the rotation; the suggested-places loop skips them.
				arryFeatured.add(a);
			}
		}
		
		// wrap the rotation: last item in front, first item at the end
		if ( arryFeatured.size() > 1 ) {
			// Example: featured [A, B, C] becomes [C, A, B, C, A], five entries; a single entry is
			// left unwrapped, and an empty list is still passed to the row.
			Integer max = arryFeatured.size()-1;
			Attraction aFirst = arryFeatured.get(0);
			Attraction aLast = arryFeatured.get(max);
			arryFeatured.add(0, aLast);
			arryFeatured.add(aFirst);
		}

		items.add(new Item_Rotate_Featured(CityGuideActivity.this, arryFeatured, CityGuideActivity.this));
		arryBasicName.add("Top");
		arryBasicAttraction.add(null); 
		
		// List of cityGuide items
		if (aCity.childDMACount != null) {
			// The counts are strings, so "0" as text hides the row; a null count also hides it.
			if (!aCity.childDMACount.equalsIgnoreCase("0")) {
				items.add(new Item_Button(R.drawable.cityguideicon, getResources().getString(R.string.label_neighborhoods)));
				arryBasicName.add("Neighborhoods");
				arryBasicAttraction.add(aCity); 
			}
		}
		if (aCity.listCount != null) {
			if (!aCity.listCount.equalsIgnoreCase("0")) {
				items.add(new Item_Button(R.drawable.localicon, getResources().getString(R.string.label_local)));
				arryBasicName.add("Local");
				arryBasicAttraction.add(aCity); 
			}
		}
		// The Description row appears only for a non-empty description.
		if (!aCity.description.equalsIgnoreCase("")) {
			items.add(new Item_Description(aCity));
			arryBasicName.add("Description");
			arryBasicAttraction.add(aCity); 
		}
		
		// These five rows are always present, in the order Map, Event, Transit, Bike, Parking.
		items.add(new Item_Button(R.drawable.thingstodo, getResources().getString(R.string.label_map)));
		arryBasicName.add("Map");
		arryBasicAttraction.add(null);	
		
		items.add(new Item_Button(R.drawable.eventicon, getResources().getString(R.string.label_events)));
		arryBasicName.add("Event");
		arryBasicAttraction.add(null);
		
		items.add(new Item_Button(R.drawable.transiticon, getResources().getString(R.string.label_transit)));
		arryBasicName.add("Transit");
		arryBasicAttraction.add(null);
		
		items.add(new Item_Button(R.drawable.bikeicon, getResources().getString(R.string.label_bike)));
		arryBasicName.add("Bike");
		arryBasicAttraction.add(null);
		
		items.add(new Item_Button(R.drawable.parkingicon, getResources().getString(R.string.label_parking)));
		arryBasicName.add("Parking");
		arryBasicAttraction.add(null);
		
		// Index 0 never becomes a suggested place, whatever its category. The "Suggested Places"
		// header is added whenever there are at least two entries, even if every later entry is an
		// alert and no place rows follow it.
		for (int x = 1; x < attractions.size(); x++) {
			if (x == 1) {
				items.add(new Item_Header_Blue("Suggested Places"));
				arryBasicName.add("Header");
				arryBasicAttraction.add(null);
				
			}
			
			Attraction a = attractions
					.get(x);
			if ( a.alertID.equalsIgnoreCase("") )
			{
				// Categories other than Event and POI, including unknown ones, get an attraction
				// row; every row here is tagged "Attraction", so a tap opens DetailActivity with
				// that entry.
				if (a.systemCategory.equalsIgnoreCase("Attraction")) {
					items.add(new Item_Attraction(a, false));
				} else if (a.systemCategory.equalsIgnoreCase("Event")) {
					items.add(new Item_Event(a, false));
				} else if (a.systemCategory.equalsIgnoreCase("POI")) {
					items.add(new Item_POI(a, false));
				} else {
					items.add(new Item_Attraction(a, false));
				}
				arryBasicName.add("Attraction");
				arryBasicAttraction.add(a); 
				
			}
			
		}

		LayoutInflater inflater = LayoutInflater.from(this);

		
		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater,	items);
		
		lv_full.setAdapter(adapter);
		// Doubling the scroll friction makes a fling slow down sooner.
		lv_full.setFriction(ViewConfiguration.getScrollFriction() * 2);
		lv_full.setOnItemClickListener(this);

		// Rebuilds the options menu now that parentDMAID may be set, so the parent guide item can
		// appear.
		invalidateOptionsMenu();

		// If dismissing the dialog throws, the catch finishes this activity and restarts it with
		// its own intent.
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
	
	}

	/**
	 * Fallback list used when the feed fails, returns nothing or cannot be reached. It shows a
	 * blank image at the top and then fixed buttons in the order Map, Event, Transit, Parking,
	 * Bike. This order differs from populateListView, but the tags keep taps correct. It leaves
	 * parentDMAID and the list friction untouched.
	 */
	public void quitListView() {
		ArrayList<Item> items = new ArrayList<Item>();

		arryBasicName.clear();
		arryBasicAttraction.clear();

		items.add(new Item_Image_Blank());
		arryBasicName.add("Top");
		arryBasicAttraction.add(null);	
		

		items.add(new Item_Button(R.drawable.thingstodo, getResources().getString(R.string.label_map)));
		arryBasicName.add("Map");
		arryBasicAttraction.add(null);		
		

		items.add(new Item_Button(R.drawable.eventicon, getResources().getString(R.string.label_events)));
		arryBasicName.add("Event");
		arryBasicAttraction.add(null);		
		
		items.add(new Item_Button(R.drawable.transiticon, getResources().getString(R.string.label_transit)));
		arryBasicName.add("Transit");
		arryBasicAttraction.add(null);	
		
		items.add(new Item_Button(R.drawable.parkingicon, getResources().getString(R.string.label_parking)));
		arryBasicName.add("Parking");
		arryBasicAttraction.add(null);		
		

		items.add(new Item_Button(R.drawable.bikeicon, getResources().getString(R.string.label_bike))); 
		arryBasicName.add("Bike");
		arryBasicAttraction.add(null);	
		
	
		LayoutInflater inflater = LayoutInflater.from(this);
		
		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater,	items);
		
		lv_full.setAdapter(adapter);
		lv_full.setOnItemClickListener(this);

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
		
	}

	/**
	 * Reads the tag and the attraction at the tapped position from the parallel lists. "Top" and
	 * "Header" match no branch, so tapping them does nothing. The Description and Attraction rows
	 * pass their attraction as the "data" extra.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		String BasicName = arryBasicName.get(position);
		Attraction attractionOne = arryBasicAttraction.get(position); 
		    
		if (BasicName.equalsIgnoreCase("Map")) {
			Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
			startActivity(intent);
		} else if (BasicName.equalsIgnoreCase("Neighborhoods")) {
			Intent intent = new Intent(getApplicationContext(), NeighborhoodsActivity.class);
			startActivity(intent);
		} else if (BasicName.equalsIgnoreCase("Local")) {
			Intent intent = new Intent(getApplicationContext(), CityGuideLocalActivity.class);
			startActivity(intent);
		} else if (BasicName.equalsIgnoreCase("Description")) {
			Intent i = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
			i.putExtra("data", attractionOne);
			i.putExtra("type", "Description");
			view.getContext().startActivity(i);
		} else if (BasicName.equalsIgnoreCase("Event")) {
			Intent intent = new Intent( getApplicationContext(), EventListActivity.class );
			startActivity(intent);
		} else if (BasicName.equalsIgnoreCase("Transit")) {
			Intent intent = new Intent(getApplicationContext(), TravelActivity.class);
			startActivity(intent);
		} else if (BasicName.equalsIgnoreCase("Parking")) {
			Intent intent = new Intent(getApplicationContext(), ParkingActivity.class);
			startActivity(intent);
		} else if (BasicName.equalsIgnoreCase("Bike")) {
		    Intent intent = new Intent(this, TravelBikeActivity.class);
		    startActivity(intent);
		} else if (BasicName.equalsIgnoreCase("Attraction")) {
			Intent i = new Intent(getApplicationContext(), DetailActivity.class );
			i.putExtra("data", attractionOne);
			view.getContext().startActivity(i);
		}

	}

	/**
	 * Each fix overwrites both the working and device coordinate preferences; a null location is
	 * ignored, and the provider callbacks do nothing.
	 */
	private class MyLocationListener implements LocationListener {

	 	@Override
	 	public void onLocationChanged(Location location) {
	 		// Called when a provider reports a new location.

	 		if (location != null) {
	 		 MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
	 		 MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
	 		 MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
	 		 MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
	 		}
	 	}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	@Override
	protected void onStop() {
		try {
			// Removes the shared listener so updates stop while the screen is hidden;
			// getCurrentLocation registers it again in the next onStart.
			super.onStop();
			// Disconnect listener
			lm.removeUpdates(locationListener);
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} finally {

		}
	}
	
	@Override
	protected void onPause() {
		try {
			super.onPause();
			// Disconnect listener
			lm.removeUpdates(new MyLocationListener());
		} finally {
			
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			
			// Disconnect listener
			lm.removeUpdates(locationListener);
			// Clearing the field makes any populateListView that runs after this return early.
			attractions = null;
			MainFunctions.trimCache(this);

		} finally {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);

		// The item is added only once a parent guide is known; its title is the parent name plus "
		// Guide", so a parent named "Metro" gives "Metro Guide".
		if (!parentDMAID.equalsIgnoreCase("")) {
			menu.add(0, R.integer.menu_guide, 1, parentDMAName + " Guide")  // create dynamic guide for city DMA
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after the restored state is applied, so it matches whether
		// the drawer is open.
		mDrawerListener.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		// The drawer toggle gets the first chance to handle the item, which covers the home
		// button.
		if (mDrawerListener.onOptionsItemSelected(item)) {
			consumed = true;
		} else {
			switch (item.getItemId()) {
			case R.id.action_search:
				Intent intent = new Intent(this, SearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			// Stores "DMA" as the GPS status and the parent id in preferences, then relaunches
			// this same screen with CLEAR_TOP, so it starts again and fetches a new feed.
			case R.integer.menu_guide:
				MainFunctions.putPref("gpsstatus", "DMA", getApplicationContext());
				MainFunctions.putPref("dmaid",parentDMAID, getApplicationContext());
				Intent iReturn = new Intent( CityGuideActivity.this, CityGuideActivity.class );
				iReturn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iReturn);
				break;
			}

			// For items the toggle does not handle, including the two handled in the switch, the
			// return value is whatever the superclass reports.
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerListener.onConfigurationChanged(newConfig);
	}

	/**
	 * Its public void signature taking a View suits an onClick handler declared in the layout; it
	 * toggles the left drawer open or closed.
	 */
	public void onClickDrawer(View v) {
		if (mDrawerLayout.isDrawerOpen(rl_LeftList)) {
			mDrawerLayout.closeDrawer(rl_LeftList);
		} else {
			mDrawerLayout.openDrawer(rl_LeftList);
		}
	}

	/**
	 * Opens the sign-in screen; a layout onClick handler like onClickDrawer.
	 */
	public void onClickMember(View v) {
		Intent iSignIn = new Intent(getApplicationContext(),
				LoginActivity.class);
		startActivity(iSignIn);
	}
}
