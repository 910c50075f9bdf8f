/*
 * Shows parking locations from a remote XML feed both as map markers and as a scrollable list,
 * with a navigation drawer leading to the app's other screens. Each onResume calls
 * getCurrentLocation, which stores the device position in shared preferences and checks Google
 * Play services. getDataFeed then queries the server on a worker thread and posts the parsed
 * attractions back through the main-thread handler. Those results go to populateListView, or to
 * quitListView when nothing came back or the request failed. The camera target depends on the
 * gpsstatus preference: DMA uses dmalat/dmalon, IND uses indlat/indlon, and any other value uses
 * the stored device latitude/longitude. Location updates are registered in onResume and removed in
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Map_Blank;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_No_Data;
import com.lanbezo.attractionseekermobile.Adapter.Item_Parking;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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
 * Implements OnItemClickListener for the parking list only; the drawer list uses its own anonymous
 * listener, set in onCreate.
 */
public class ParkingActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private Tracker mTracker;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerListener;
	private RelativeLayout rl_LeftList;
	private ListView leftListView;
	private MapFragment mapFrag;
	/**
	 * Parallel to the drawer adapter items: entry i holds the key for drawer row i, with "Header"
	 * for section headers, so the drawer click handler maps a row position to a screen by string
	 * comparison.
	 */
	private ArrayList<String> itemLeft;
 	GoogleMap googleMap;
	private ListView lvParking;
	private ImageButton ButtonMenu;
	private ImageButton btnShowList;
	private ImageButton btnCurrent;
	/**
	 * Created in onCreate on the main thread, so the Runnables that getDataFeed's worker thread
	 * posts here run on the main thread, where views, the map and the dialog may be touched. Being
	 * static, it is replaced by each new instance's onCreate.
	 */
	private static Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Raw response body of the last feed request, written on the worker thread and handed to
	 * XMLParser.
	 */
	private String datafeedXML;
	// Empty until the first load; null only after onDestroy.
	private ArrayList<Attraction> attractions = new ArrayList<Attraction>();
	/**
	 * Parallel to the rows of the parking list adapter. Index 0 is null for the map row at the
	 * top, so after populateListView row p holds attractions.get(p - 1); for example, row 3 holds
	 * attractions.get(2).
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	/**
	 * "True" makes the next populateListView animate the camera, after which it becomes "False";
	 * onClickReCenter sets it back to "True".
	 */
	private String center = "True";
	private String firstDMA = "True";
	/**
	 * Coordinates of the first attraction that received a marker, used as the camera target when
	 * the stored device latitude or longitude is zero.
	 */
	private Double firstLat = 0.0, firstLon = 0.0;
	/**
	 * Assigned in getCurrentLocation, which onResume calls; onPause, onStop and onDestroy use it
	 * to remove the listener.
	 */
	private LocationManager lm;
	// Single listener instance so that removeUpdates unregisters the one that was registered
	private MyLocationListener locationListener = new MyLocationListener();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Installed before any other setup, so uncaught exceptions from any thread in the process,
		// including the feed thread, go to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.activity_parking);
		
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);
		
		//Set Filters
		MainFunctions.resetFilter(getApplicationContext());
		
		rl_LeftList = (RelativeLayout) findViewById(R.id.rl_left_list);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	
		// The anonymous toggle rebuilds the action bar menu each time the drawer finishes opening
		// or closing, and resyncs the indicator icon to the new drawer state.
		mDrawerListener = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.leftNavOpen, R.string.leftNavClose) {
	        
	        /** Called when a drawer has settled in a completely open state. */
	        public void onDrawerOpened(View drawerView) {
	            super.onDrawerOpened(drawerView);
	            invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	            this.syncState();
	        }
	 
	        /** Called when a drawer has settled in a completely closed state. */
	        public void onDrawerClosed(View view) {
	            super.onDrawerClosed(view);
	            invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	            this.syncState();
	        }
	    };
	    mDrawerLayout.setDrawerListener(mDrawerListener);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Parking");
		
		// MemberID decides both whether the Favorites row appears and which drawer header frame is
		// shown.
		String memberID = MainFunctions.getPref("MemberID", getApplicationContext());
		ArrayList<Item> items = new ArrayList<Item>();
		
		// itemLeft receives one key per adapter item, in the same order, so the two lists must be
		// changed together; the optional Favorites row shifts every later index by one.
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

		// Favorites is shown only for a signed-in member, meaning a MemberID that is neither empty
		// nor "0". The same test below picks which drawer frame is visible.
		if(!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0"))
		{
			items.add(new Item_Nav_Button("Favorites"));
			itemLeft.add("Favorites");
		}

		// The message row is keyed "Alerts", so a click on it opens MessagesActivity.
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
		
		if(!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0"))
		{
			// INVISIBLE hides the sign-in frame while keeping its space in the layout.
			frameSignIn.setVisibility(View.INVISIBLE);
			frameMember.setVisibility(View.VISIBLE);
			
			String memberName = MainFunctions.getPref("member-name", getApplicationContext());
			String memberGender = MainFunctions.getPref("member-gender", getApplicationContext());
			String memberPhoto = MainFunctions.getPref("member-photo", getApplicationContext());
			
			ImageView imgProfile= (ImageView)findViewById(R.id.frame_drawer_left_member_profile_img);
			
			// There are three cases for the photo preference. Null calls checkMemberID. A
			// non-empty value is passed to ImageLoaderSquare to fill the profile image. An empty
			// value falls back to a gender drawable: female only on a case-insensitive match with
			// "female", male otherwise.
			if(memberPhoto == null)
			{
				MainFunctions.checkMemberID(getApplicationContext());
			}
			else if(!memberPhoto.equalsIgnoreCase(""))
			{
				ImageLoaderSquare loadSquare = new ImageLoaderSquare(getApplicationContext());
				loadSquare.DisplayImage(memberPhoto, imgProfile);
			}
			else
			{
				if(memberGender.equalsIgnoreCase("female"))
				{
					imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.female));
				}
				else
				{
					imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.male));
				}
			}
			
			TextView txtName= (TextView)findViewById(R.id.frame_drawer_left_member_profile_name);
			txtName.setText(memberName);
		}
		else
		{
			frameSignIn.setVisibility(View.VISIBLE);
			frameMember.setVisibility(View.INVISIBLE);
		}
		
		// Listener
		LayoutInflater inflater = LayoutInflater.from(this);
		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
		leftListView = (ListView) findViewById(R.id.drawer_left_list);
		leftListView.setAdapter(adapter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, final int id, long arg3) 
			{
				// The drawer closes first, whichever row was tapped; header rows match no branch,
				// so tapping one only closes the drawer.
				mDrawerLayout.closeDrawer(rl_LeftList);
					
				// The row position indexes itemLeft, and keys are compared case-insensitively.
				// Every target is started with FLAG_ACTIVITY_CLEAR_TOP, so if that screen already
				// exists in the task, the screens above it are finished.
				if(itemLeft.get(id).equalsIgnoreCase("Search"))
				{
					Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(itemLeft.get(id).equalsIgnoreCase("Discover"))
				{
					Intent intent = new Intent(getApplicationContext(), DiscoverActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(itemLeft.get(id).equalsIgnoreCase("Events"))
				{
					Intent intent = new Intent(getApplicationContext(), EventListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(itemLeft.get(id).equalsIgnoreCase("Map"))
				{
					Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(itemLeft.get(id).equalsIgnoreCase("Favorites"))
				{
					Intent intent = new Intent(getApplicationContext(), FavoriteActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(itemLeft.get(id).equalsIgnoreCase("Wish List"))
				{
					Intent intent = new Intent(getApplicationContext(), WishListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(itemLeft.get(id).equalsIgnoreCase("Transit"))
				{
					Intent intent = new Intent(getApplicationContext(), TravelActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(itemLeft.get(id).equalsIgnoreCase("Bikes"))
				{
					Intent intent = new Intent(getApplicationContext(), TravelBikeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(itemLeft.get(id).equalsIgnoreCase("Parking"))
				{
					// Choosing Parking starts this same activity with CLEAR_TOP and without
					// single-top. The running instance is therefore finished and recreated, which
					// reloads the feed.
					Intent intent = new Intent(getApplicationContext(), ParkingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(itemLeft.get(id).equalsIgnoreCase("Alerts"))
				{
					Intent intent = new Intent(getApplicationContext(), MessagesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		
		// The ad request is built with default options and loaded into the banner from the layout.
		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    // The handler and dialog are created here, before onResume reaches getCurrentLocation and
	    // getDataFeed, which both use them.
	    handler = new Handler();
	    progressDialog = new ProgressDialog(this);
  		progressDialog.setMessage("Loading");
  		progressDialog.setIndeterminate(true);
	}
	
	protected boolean isRouteDisplayed() 
	{
		return false;
   	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the location and the feed are refreshed each
		// time, not only at first launch.
		getCurrentLocation();
 	}
	
	/**
	 * Stores the best known device position under latitude/longitude and
	 * latitudeDevice/longitudeDevice and registers locationListener for later updates. If Google
	 * Play services is usable it then loads the feed; otherwise it shows the error dialog and
	 * stops the spinner.
	 */
	protected void getCurrentLocation()
	{
		try
		{
		   lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = false, isNetworkEnabled = false;

			// On devices whose manufacturer is Amazon, availability comes from the hardware
			// feature flags, so a provider counts as usable if the hardware exists, whatever the
			// user's location settings are.
			if(Build.MANUFACTURER.equalsIgnoreCase("Amazon"))
			{
				isGPSEnabled = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
			}
			else
			{
				// getting GPS status
				isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				
				// getting network status
				isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
			
			 // When neither provider is usable, the resource default coordinates are written to
			 // all four keys, so later parsing of these preferences still finds numbers.
			 if(!isGPSEnabled && !isNetworkEnabled)
			 {
				 MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
				 MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
				 MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
				 MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
			 }
			 else
			 {
				 // The network provider is read first and GPS second, so when both have a last
				 // known location the GPS values overwrite the network ones. For example, network
				 // latitude 40.70 followed by GPS latitude 40.71 leaves latitude stored as
				 // "40.71".
				 if (isNetworkEnabled)
				 {
					  // Both providers are registered with the same locationListener, so a single
					  // removeUpdates call with that instance stops both.
					  lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
					  if (lm != null) 
					  {
	                       // getLastKnownLocation returns null when the provider has no cached
	                       // location; the stored values are then left as they were.
	                       Location locNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	                       if (locNetwork != null)
	                       {
	                    	   MainFunctions.putPref("latitude", Double.toString(locNetwork.getLatitude()), getApplicationContext());
	        				   MainFunctions.putPref("longitude", Double.toString(locNetwork.getLongitude()), getApplicationContext());
	        				   MainFunctions.putPref("latitudeDevice", Double.toString(locNetwork.getLatitude()), getApplicationContext());
	        				   MainFunctions.putPref("longitudeDevice", Double.toString(locNetwork.getLongitude()), getApplicationContext());
	                       }
	                  }
				 }
		            if (isGPSEnabled) 
		            {
		            	lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
		            	if (lm != null) 
		            	{
	                  
							 Location locGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							 if (locGPS != null) 
							 {
								MainFunctions.putPref("latitude", Double.toString(locGPS.getLatitude()), getApplicationContext());
								MainFunctions.putPref("longitude", Double.toString(locGPS.getLongitude()), getApplicationContext());
								MainFunctions.putPref("latitudeDevice", Double.toString(locGPS.getLatitude()), getApplicationContext());
								MainFunctions.putPref("longitudeDevice", Double.toString(locGPS.getLongitude()), getApplicationContext());
							 }
	                  }
		            }
			 }
		}
		catch (Exception e)
		{
			// Any exception in the location setup, such as a SecurityException when location
			// permission is missing, is only logged, and the method goes on to the Play services
			// check.
			e.printStackTrace();
		}
		
		// Only a SUCCESS result leads to getDataFeed. Any other result shows the platform's
		// resolution dialog and a toast with the numeric result code.
		int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
		
		if (checkGooglePlayServices != ConnectionResult.SUCCESS ) {
		    // google play services is missing or not usable
		    GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices,
		    this, 1122).show();
		    Toast.makeText(getApplicationContext(), "err"+checkGooglePlayServices, Toast.LENGTH_SHORT).show();
		    try
		    {
				// If dismiss itself throws, the activity finishes and restarts itself with its
				// launching intent.
				if (progressDialog != null && progressDialog.isShowing()) 
				{
					progressDialog.dismiss();
				}
		    }
			catch(Exception ex)
			{
				finish();
				startActivity(getIntent());
			}
		}
		else
		{	
			getDataFeed();
		}
	}
	
	/**
	 * Shows the spinner, then on a new thread works out which coordinates the query should use,
	 * posts to the parking feed URL, parses the XML and posts the outcome to the main-thread
	 * handler. Each call starts a separate thread, so quick repeated refreshes can overlap, and
	 * the last result posted decides what is shown.
	 */
	public void getDataFeed()
	{
		if (progressDialog != null)
		{
			progressDialog.show();
		}
		
		Thread thread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	try 
	        	{
	        		String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
	        		String gpsStatus = MainFunctions.getPref("gpsstatus", getApplicationContext());
	        		
	        		// The map fragment is looked up here so that mapFrag is already set if
	        		// quitListView runs, because quitListView uses it without a lookup of its own.
	        		mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.parking_mv_map);
	        		
	        		// The four coordinates are parsed from preference strings; latitude/longitude
	        		// were stored by getCurrentLocation earlier in the same onResume.
	        		Double gpslat = 0d, gpslon = 0d, dmalat = 0d, dmalon = 0d;
					
	        		//Initialize Default Lat and Lon
	        		gpslat = Double.valueOf(MainFunctions.getPref("latitude", getApplicationContext()));
	        		gpslon = Double.valueOf(MainFunctions.getPref("longitude", getApplicationContext()));
	        		
	        		//Get City Guide Lat and Lon
	        		dmalat = Double.valueOf(MainFunctions.getPref("dmalat", getApplicationContext()));
	        		dmalon = Double.valueOf(MainFunctions.getPref("dmalon", getApplicationContext()));
	        		
	        		// gpsStatus decides the individual point. DMA copies the city guide point into
	        		// indlat/indlon. IND keeps what the refresh action stored from the map camera.
	        		// GPS copies the device position unless it is 0,0. Any other status with a
	        		// non-zero position overwrites latitude/longitude with the defaults, leaving
	        		// indlat/indlon unchanged.
	        		if(gpsStatus.equalsIgnoreCase("DMA")) //City Guide
	        		{
	        			MainFunctions.putPref("indlat", String.valueOf(dmalat), getApplicationContext());
		        		MainFunctions.putPref("indlon", String.valueOf(dmalon), getApplicationContext());
						firstDMA = "False";
	        		}
	        		else if(gpsStatus.equalsIgnoreCase("IND")) //Individual
	        		{
	        			//Already Pan Map
	        		}
	        		else
	        		{
		        		// Example: any non-DMA, non-IND status with a stored position of 0.0,0.0
		        		// puts the resource defaults into indlat/indlon. With status GPS and a
		        		// position of 40.7,-74.0, those values are copied there instead.
		        		if(gpslat == 0 && gpslon == 0)
	    				{
		        			MainFunctions.putPref("indlat", getResources().getString(R.string.latitude_default), getApplicationContext());
			        		MainFunctions.putPref("indlon", getResources().getString(R.string.longitude_default), getApplicationContext());
	    				}
		        		else //Current GPS
		        		{
		        			if(gpsStatus.equalsIgnoreCase("GPS"))
		        			{
		        				MainFunctions.putPref("indlat", String.valueOf(gpslat), getApplicationContext());
				        		MainFunctions.putPref("indlon", String.valueOf(gpslon), getApplicationContext());
		        			}
		        			else
		        			{
		        			MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
		        			MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
		        			}
		        		}	
	        		}
					
					// The query string is built only after the preference writes above, so
					// whatever it reads from preferences reflects the choices made in this call.
					String base = MainFunctions.updateQueryString(getApplicationContext());
					
					//Send a request to the data server
					String datafeedURL = "";
					datafeedURL = dataurl + "/mobile/v3/parking.aspx?" + base;
                    
					DefaultHttpClient httpClient = new DefaultHttpClient();
					
					//Set the timeout in milliseconds until a connection is established.
					HttpParams httpParameters = new BasicHttpParams();
					// Connect and read timeouts are both 20000 ms. A stalled server therefore
					// gives up after about 20 seconds in either phase, and the timeout exceptions,
					// being IOExceptions, reach the catch below.
					int timeoutConnection = 20000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 20000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					httpClient.setParams(httpParameters);
					
					// The parameters travel in the URL's query string; the POST carries no body.
					HttpPost httpPost = new HttpPost(datafeedURL);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					datafeedXML = EntityUtils.toString(httpEntity);
					XMLParser parser = new XMLParser();
					// A null parse result, an empty one and a network failure each end in
					// quitListView, so the empty view is shown and the spinner dismissed in those
					// cases too.
					final ArrayList<Attraction> parsed = parser.parseAttractionResponse(datafeedXML);
					
					if(parsed != null)
					{
						if(parsed.size() > 0)
						{
							// The UI work is posted to the handler because views, the map and the
							// dialog may be touched only on the main thread.
							handler.post(new Runnable() 
							{
								@Override
								public void run()
								{
									// Left null once the screen is destroyed, so populateListView then returns at once.
									if(attractions != null) { attractions = parsed; }
									populateListView();
								}
							});
						}
						else
						{
							handler.post(new Runnable() 
							{
								@Override
								public void run()
								{
									quitListView();
								}
							});
						}
						
					}
					else
					{
						handler.post(new Runnable() 
						{
							@Override
							public void run()
							{
								quitListView();
							}
						});
					}
				} 
				catch (IOException ex) 
				{
					// A connection failure or timeout shows a long toast and then the same empty
					// view as a feed with no results.
					handler.post(new Runnable() 
        			{
        				@Override
        				public void run()
        				{
        					Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
	        				quitListView();
        				}
        			});
				}
	        }
	    });

	    thread.start();
	}

	/**
	 * Runs on the UI thread. It rebuilds the list and all markers from attractions, and does
	 * nothing once onDestroy has nulled it.
	 */
	public void populateListView()
	{
		if(attractions == null) { return; }
		// itemBasic and arryBasicAttraction are rebuilt together, so each adapter row position
		// matches its index in arryBasicAttraction.
		ArrayList<Item> itemBasic = new ArrayList<Item>();
		arryBasicAttraction.clear();
		
		// Row 0 is a blank map row paired with a null attraction, which onItemClick treats as the
		// control that hides the list.
		itemBasic.add(new Item_Map_Blank());
		arryBasicAttraction.add(null);
		
		Attraction attractionOne;

		// getDataFeed posts here only with a non-empty list. If the list is somehow empty, nothing
		// is drawn and only the menu rebuild and spinner dismissal below run.
		if(attractions.size() > 0)
		{
			for(int x = 0; x<attractions.size(); x++) 
			{
				attractionOne = attractions.get(x);
				
				itemBasic.add(new Item_Parking(attractionOne));
				arryBasicAttraction.add(attractionOne);
			}
			
			lvParking = (ListView) findViewById(R.id.parking_lv_data);
			btnShowList = (ImageButton) findViewById(R.id.parking_btn_showlist);
			btnCurrent = (ImageButton) findViewById(R.id.parking_btn_recenter);
			
			LayoutInflater inflater = LayoutInflater.from(this);
			ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, itemBasic);
			
			lvParking.setAdapter(adapter);
			// A divider drawable is set but with a height of 0, so rows are drawn without a
			// visible gap.
			lvParking.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray_border)));
			lvParking.setDividerHeight(0);
			lvParking.setOnItemClickListener(this);
			
			mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.parking_mv_map); // Getting a reference to the map
            googleMap = mapFrag.getMap();
		
			// Clearing removes the markers of the previous load, including the You are here star,
			// before they are all added again.
			googleMap.clear();
         
            for(int x = 0; x<attractions.size(); x++) //attractions
            {
            	attractionOne = attractions.get(x);
            	
            	// Markers stop at the first attraction whose systemCategory is Suggestion; later
            	// entries still appear in the list but not on the map. For example, categories
            	// Parking, Parking, Suggestion, Parking give two markers and four list rows.
            	if(attractionOne.systemCategory.equalsIgnoreCase("Suggestion")) //SUGGESTION
            	{
            		break;
            	}
            	else
            	{
	            	MarkerOptions markerOptions = new MarkerOptions(); //create new marker
	            	// Coordinates arrive as strings and are parsed here; bindImage supplies the
	            	// drawable resource used as the marker icon.
	            	Double lat = Double.valueOf(attractionOne.aLatitude);
					Double lng = Double.valueOf(attractionOne.aLongitude);
					int RID = attractionOne.bindImage(getApplicationContext());
					
					// The snippet carries the attraction's index x in attractions, which the info
					// window click handler parses back, so a marker with snippet "2" opens
					// attractions.get(2).
					googleMap.addMarker(
							new MarkerOptions()
							.position(new LatLng(lat, lng))
							.title(attractionOne.title)
							.icon(BitmapDescriptorFactory.fromResource(RID))
							.snippet(String.valueOf(x))); 
						  
				   
					// Set once per marker; each call replaces the previous listener, and they are
					// all identical, so the last one serves every marker. Markers without a
					// snippet, such as You are here, open nothing.
					googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
					{
					     @Override
					     public void onInfoWindowClick(Marker ind_marker)
					     { 
					    	 if (ind_marker.getSnippet() != null) 
					    	 {
					    		 Attraction attractionOne = attractions.get(Integer.parseInt(ind_marker.getSnippet()));
					    		 Intent i = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
									i.putExtra("data", attractionOne);
									i.putExtra("type", "Parking");
									startActivity(i);
								}  
					     }
					 });
						  
					// Recorded only when the first attraction receives a marker. If the first one
					// is a Suggestion, the loop ends before this, and firstLat/firstLon keep their
					// previous values.
					if(x == 0)
					{
						firstLat = lat;
						firstLon = lng;
					}
				
					// getInfoWindow returns null, which keeps the default frame, while
					// getInfoContents fills it with the popup layout showing only the title, so
					// the snippet index is never displayed.
					googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() 
					{
						@Override
						public View getInfoWindow(Marker marker)
						{
							return null;
						}
				            
						@Override
						 public View getInfoContents(Marker marker)
						 {
							 View v = getLayoutInflater().inflate(R.layout.googlemap_popup, null);
				             TextView tvTitle = ((TextView) v.findViewById(R.id.tv_title));
				             tvTitle.setText(marker.getTitle());
				             return v;
						}
					});
            	}
            }
            
            // The You are here star uses the stored device position and is skipped when either
            // coordinate is exactly 0.
            String gpsLat = MainFunctions.getPref("latitude", getApplicationContext());
    		String gpsLon = MainFunctions.getPref("longitude", getApplicationContext());
    		
    		Double ctrlat = Double.parseDouble(gpsLat);
    		Double ctrlng = Double.parseDouble(gpsLon);
    		
    		LatLng latLngYAH = new LatLng(ctrlat, ctrlng);
            
            if(ctrlat != 0 && ctrlng != 0)
            {
	            googleMap.addMarker(
	            		new MarkerOptions()
	            		.position(latLngYAH)
	            		.title("You are here")
	            		.icon(BitmapDescriptorFactory.fromResource(R.drawable.star)));
            }
           
            String indLat = MainFunctions.getPref("indlat", getApplicationContext());
    		String indLon = MainFunctions.getPref("indlon", getApplicationContext());
    		Double ctrindlat = Double.parseDouble(indLat);
    		Double ctrindlng = Double.parseDouble(indLon);
    		
    		String dmaLat = MainFunctions.getPref("dmalat", getApplicationContext());
    		String dmaLon = MainFunctions.getPref("dmalon", getApplicationContext());
    		Double ctrdmalat = Double.parseDouble(dmaLat);
    		Double ctrdmalng = Double.parseDouble(dmaLon);
    		
    		String gpsstatus = MainFunctions.getPref("gpsstatus", getApplicationContext());
            
    		// The camera target falls back per coordinate: first the stored device position, then
    		// the first marker, then the resource defaults. For example, latitude "0.0", longitude
    		// "-74.0" and a first marker at latitude 40.7 give a target of 40.7, -74.0.
    		if(ctrlat == 0)
    		{
    			ctrlat = firstLat;
    		}
    		if(ctrlng == 0)
    		{
    			ctrlng = firstLon;
    		}
            if(ctrlat == 0)
			{
            	ctrlat = Double.parseDouble(getResources().getString(R.string.latitude_default));
			}
            if(ctrlng == 0)
			{
				ctrlng = Double.parseDouble(getResources().getString(R.string.longitude_default));
			}
            
            LatLng latLng = new LatLng(ctrlat, ctrlng);
            
            // DMA or IND status then replaces that target with the city guide point or the stored
            // individual point.
            if(gpsstatus.equalsIgnoreCase("DMA")) 
    		{
            	latLng = new LatLng(ctrdmalat, ctrdmalng);
    		}
            else if(gpsstatus.equalsIgnoreCase("IND"))
            {
            	latLng = new LatLng(ctrindlat, ctrindlng);
            }
            
            // The camera moves only while center is "True", which holds for the first load after
            // onCreate and after onClickReCenter. Later refreshes leave the camera where the user
            // panned it.
            if(center.equalsIgnoreCase("True"))
         	{
            	if(gpsstatus.equalsIgnoreCase("DMA")) 
        		{
            		latLng = new LatLng(ctrdmalat, ctrdmalng);
        		}
                else if(gpsstatus.equalsIgnoreCase("IND"))
                {
                	latLng = new LatLng(ctrindlat, ctrindlng);
                }
                	
         		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
         								latLng, // the location where to move the camera to
         								14.0f); // zoom level between 1 (the farthest zoom-out level) and 21 (the closest zoom-in level)
         		mapFrag.getMap().animateCamera(cameraUpdate);
         		center = "False";
         	}
		}
		
		// Rebuilds the action bar menu through onCreateOptionsMenu now that data is on screen.
		invalidateOptionsMenu();
		
		try
		{
			if (progressDialog != null && progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
		}
		catch(Exception ex)
		{
			finish();
			startActivity(getIntent());
		}
	}
	
	//Empty List
	public void quitListView()
	{
		// Shows the map row plus a single no-data row, with a null entry at both positions so
		// arryBasicAttraction stays aligned with the rows.
		ArrayList<Item> itemBasic = new ArrayList<Item>();
		arryBasicAttraction.clear();
		itemBasic.add(new Item_Map_Blank());
		arryBasicAttraction.add(null);
		
		itemBasic.add(new Item_No_Data(getResources().getString(R.string.text_parkingnodata)));
		arryBasicAttraction.add(null);
		
		// The views are looked up here as well, because this can run before populateListView ever
		// has, and the show, hide and recenter handlers use these fields.
		lvParking = (ListView) findViewById(R.id.parking_lv_data);
		btnShowList = (ImageButton) findViewById(R.id.parking_btn_showlist);
		btnCurrent = (ImageButton) findViewById(R.id.parking_btn_recenter);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, itemBasic);
		
		lvParking.setAdapter(adapter);
		lvParking.setOnItemClickListener(this);
		
		String gpsLat = MainFunctions.getPref("latitude", getApplicationContext());
		String gpsLon = MainFunctions.getPref("longitude", getApplicationContext());
		
		Double ctrlat = Double.parseDouble(gpsLat);
		Double ctrlng = Double.parseDouble(gpsLon);
		
		// Uses the mapFrag set by getDataFeed. Clearing it means no parking markers from an
		// earlier load remain after an empty or failed load.
		googleMap = mapFrag.getMap();
		googleMap.clear();
		
		LatLng latLngYAH = new LatLng(ctrlat, ctrlng);
        
        if(ctrlat != 0 && ctrlng != 0)
        {
            googleMap.addMarker(
            		new MarkerOptions()
            		.position(latLngYAH)
            		.title("You are here")
            		.icon(BitmapDescriptorFactory.fromResource(R.drawable.star)));
        }
       
        String indLat = MainFunctions.getPref("indlat", getApplicationContext());
		String indLon = MainFunctions.getPref("indlon", getApplicationContext());
		Double ctrindlat = Double.parseDouble(indLat);
		Double ctrindlng = Double.parseDouble(indLon);
		
		String dmaLat = MainFunctions.getPref("dmalat", getApplicationContext());
		String dmaLon = MainFunctions.getPref("dmalon", getApplicationContext());
		Double ctrdmalat = Double.parseDouble(dmaLat);
		Double ctrdmalng = Double.parseDouble(dmaLon);
		
		String gpsstatus = MainFunctions.getPref("gpsstatus", getApplicationContext());
        
		// The target is the device position or the DMA/IND point, without populateListView's zero
		// fallbacks. Here the camera moves on every call, whatever the value of center.
		LatLng latLng = new LatLng(ctrlat, ctrlng);
        
        if(gpsstatus.equalsIgnoreCase("DMA")) 
		{
        	latLng = new LatLng(ctrdmalat, ctrdmalng);
		}
        else if(gpsstatus.equalsIgnoreCase("IND"))
        {
        	latLng = new LatLng(ctrindlat, ctrindlng);
        }
			
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				latLng, // the location where to move the camera to
				14.0f); // zoom level between 1 (the farthest zoom-out level) and 21 (the closest zoom-in level)
		mapFrag.getMap().animateCamera(cameraUpdate);
		
		invalidateOptionsMenu();
		
		try
		{
			if (progressDialog != null && progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
		}
		catch(Exception ex)
		{
			finish();
			startActivity(getIntent());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		
		// Row 0 slides the list away to reveal the map and brings back the show-list and recenter
		// buttons. Any other row opens the web detail screen for
		// arryBasicAttraction.get(position), so row 1 opens the first attraction.
		if(position == 0) //Map
		{
			Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
			lvParking.startAnimation(bottomDown);
			lvParking.setVisibility(View.GONE);
			
			btnShowList.setVisibility(View.VISIBLE);
			btnCurrent.setVisibility(View.VISIBLE);
		}
		else //items
		{
			Attraction attractionOne = arryBasicAttraction.get(position);
			Intent i = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
			i.putExtra("data", attractionOne);
			i.putExtra("type", "Parking");
			view.getContext().startActivity(i);
		}
	}
	
	//onclick
	public void onClickShowList(View v)
	{
		// The reverse of tapping row 0: slides the list up and hides the two map buttons. It uses
		// lvParking and the buttons, which populateListView or quitListView assign.
		Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		lvParking.startAnimation(bottomUp);
		lvParking.setVisibility(View.VISIBLE);
		
		btnShowList.setVisibility(View.GONE);
		btnCurrent.setVisibility(View.GONE);
	}
	
	//onclick
	public void onClickHideList(View v)
	{
		// Does the same as tapping the map row in onItemClick.
		Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		lvParking.startAnimation(bottomDown);
		lvParking.setVisibility(View.GONE);
		
		btnShowList.setVisibility(View.VISIBLE);
		btnCurrent.setVisibility(View.VISIBLE);
	}
	
	public void onClickReCenter(View v)
	{
		// Switches back to device-position mode and makes the next populateListView move the
		// camera, then reloads. getDataFeed then copies the device position into indlat/indlon
		// unless it is 0,0.
		MainFunctions.putPref("gpsstatus", "GPS", getApplicationContext());
		center = "True";
		getDataFeed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try
		{
			// Removing the one shared listener stops updates from both providers.
			lm.removeUpdates(locationListener);
			// Stop the analytics tracking
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
		finally
		{
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try
		{
			// Updates stop while the screen is in the background and are registered again by
			// getCurrentLocation in the next onResume.
			lm.removeUpdates(locationListener);
		}
		finally
		{
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			lm.removeUpdates(locationListener);
			attractions = null;
			MainFunctions.trimCache(this);
		}
		finally
		{
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first means the menu holds only the inflated refresh item plus Filter and City
		// Guide, however often invalidateOptionsMenu rebuilds it. The two added items use
		// R.integer values as ids, which onOptionsItemSelected matches.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		menu.add(0,R.integer.menu_filter, 0,R.string.menu_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(0,R.integer.menu_guide, 1,R.string.menu_guide).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerListener.syncState();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up should open or close the drawer. ActionBarDrawerToggle will take care of this.
			
		//handle presses on the action bar items
		 if (mDrawerListener.onOptionsItemSelected(item)) {
	            return true;
	     }
        // Filter and City Guide only start their screens. Refresh stores the map's current camera
        // center as the individual point with status IND and reloads, so the search follows where
        // the user panned; a camera at 40.75,-73.99 stores "40.75" and "-73.99". Each case then
        // falls through to the superclass.
        switch (item.getItemId()) {
            case R.integer.menu_filter:
            	Intent iFilter = new Intent(this, FilterActivity.class);
                startActivity(iFilter);
                break;
            case R.integer.menu_guide:
            	Intent iCityGuide = new Intent(this, CityGuideActivity.class);
            	iCityGuide.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iCityGuide);
                break;
            case R.id.action_refresh:
            	MainFunctions.putPref("gpsstatus", "IND", getApplicationContext());
            	
            	Double maplat = 0d;
            	Double maplon = 0d;
            	// Reads the camera target at the moment of the tap; mapFrag is set by getDataFeed.
            	maplat = mapFrag.getMap().getCameraPosition().target.latitude;
            	maplon = mapFrag.getMap().getCameraPosition().target.longitude;
            	
            	
            	MainFunctions.putPref("indlat", String.valueOf(maplat), getApplicationContext());
            	MainFunctions.putPref("indlon", String.valueOf(maplon), getApplicationContext());
            	
            	getDataFeed();
                break;
        }

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerListener.onConfigurationChanged(newConfig); // Pass any configuration change to the drawer toggles
	}
	
	/**
	 * Writes each fix as strings into the shared preferences, as getCurrentLocation does.
	 */
	private class MyLocationListener implements LocationListener 
	{
		@Override
		public void onLocationChanged(Location loc) 
    	{
			// A null location is ignored, and the stored values stay as they were.
			if(loc != null)
			{
    			// Each putPref commits synchronously, so one fix means four separate disk writes.
    			MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), getApplicationContext());
    			MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), getApplicationContext());
    			MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), getApplicationContext());	
			}
    	}

	    /**
	     * Provider changes are ignored here; availability is checked again only in the next
	     * onResume.
	     */
	    public void onProviderDisabled(String provider) 
	    {	    	
        }

	    public void onProviderEnabled(String provider) 
	    {	    	
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    }
	}
	
	public void onClickMember(View v)
	{
		// Opens the sign-in screen without clearing the back stack, so Back returns here.
		Intent iSignIn = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(iSignIn);
	}
}
