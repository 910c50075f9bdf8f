/*
 * Shows a map screen with nearby places: a navigation drawer, a Google Map with markers and a list
 * that slides over the map. On every resume, getCurrentLocation stores the device's latest fix as
 * strings in shared preferences, checks Google Play Services and calls getDataFeed. getDataFeed
 * picks the search centre from the "gpsstatus" preference and posts to the location feed on a
 * worker thread. The parsed result goes back to the UI thread through the static handler, into
 * populateListView or, when empty or failed, quitListView. These methods share state only through
 * preferences and the attractions, arryBasicAttraction, mapFrag and center fields, so onCreate
 * must create handler and progressDialog before onResume triggers a load.
 */
package com.lanbezo.attractionseekermobile;

import android.annotation.SuppressLint;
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
import com.lanbezo.attractionseekermobile.Adapter.Item_Attraction;
import com.lanbezo.attractionseekermobile.Adapter.Item_Event;
import com.lanbezo.attractionseekermobile.Adapter.Item_Map_Blank;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_No_Data;
import com.lanbezo.attractionseekermobile.Adapter.Item_Suggest;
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
 * Activity whose own onItemClick handles taps on the result list (lvLocation); the drawer list
 * gets a separate anonymous listener in onCreate.
 */
@SuppressLint("NewApi")
public class LocationActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	//abstract Menu
	private ArrayList<String> itemLeft;

    //variable
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
    //control
	private ImageButton ButtonMenu;
    private ListView leftListView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerListener;
    /**
     * Drawer panel that closeDrawer is given whenever a drawer entry is tapped.
     */
    private RelativeLayout rl_LeftList;
	/**
	 * btnShowList, btnCurrent and lvLocation are looked up only in populateListView or
	 * quitListView, so they stay null until the first feed result has been shown.
	 */
	private ImageButton btnShowList;
	private ImageButton btnCurrent;
	private ListView lvLocation;
	//attraction 
	private ArrayList<Attraction> attractions;
	/**
	 * Raw response body of the latest feed request; it is written on the worker thread and only
	 * read there.
	 */
	private String datafeedXML;
   
	/**
	 * Static, but recreated in each onCreate on the main thread, so runnables posted from the feed
	 * thread run on the UI thread where views may be touched.
	 */
	private static Handler handler;
	/**
	 * Shared by getCurrentLocation, getDataFeed, populateListView and quitListView: one call shows
	 * it and the later step dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Assigned only in getCurrentLocation; onPause, onStop and onDestroy call removeUpdates on it.
	 */
	private LocationManager lm;
	// One listener, so that removeUpdates unregisters the instance requestLocationUpdates registered
	private final MyLocationListener locationListener = new MyLocationListener();

	
	//======== Map load ===========
	GoogleMap googleMap;
	/**
	 * String flag, not a boolean: the camera in populateListView animates only while it is "True",
	 * and then sets it to "False"; onClickReCenter sets it back to "True".
	 */
	private String center = "True";
	private String firstDMA = "True";
	/**
	 * Position of the first marker placed by populateListView; it is used as a fallback map centre
	 * when the device coordinates are zero.
	 */
	private Double firstLat = 0.0;
	private Double firstLon = 0.0;
	/**
	 * Set on the feed thread in getDataFeed and again in populateListView; quitListView and the
	 * refresh menu action rely on it already being assigned.
	 */
	private MapFragment mapFrag;
	//Analytic
	private Tracker mTracker;

	// super
	//onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the drawer, member header, ad and progress dialog; no feed is loaded here,
		// because that starts from onResume.
		super.onCreate(savedInstanceState);
		// The default handler is process-wide, so it also receives anything uncaught on the feed
		// worker thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				LocationActivity.this));

		setContentView(R.layout.activity_location);
		// Get tracker.
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		// Reset filter pref
		MainFunctions.resetFilter(getApplicationContext());

	    rl_LeftList = (RelativeLayout) findViewById(R.id.rl_left_list);
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

	   // The toggle's open and closed callbacks invalidate the options menu, so the action bar
	   // menu is rebuilt each time the drawer settles.
	   mDrawerListener = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.leftNavOpen, R.string.leftNavClose){
	        /** Called when a drawer has settled in a completely open state. */
	        public void onDrawerOpened(View drawerView) {
	            super.onDrawerOpened(drawerView);
	            invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
	            syncState();
	        }

	        /** Called when a drawer has settled in a completely closed state. */
	        public void onDrawerClosed(View view) {
	            super.onDrawerClosed(view);
	            invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
	            syncState();
	        }
	    };

	    // Set the drawer toggle as the DrawerListener
	    mDrawerLayout.setDrawerListener(mDrawerListener);

	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setTitle("Map");
	    // end Navigation draw menu 

	    String memberID  = MainFunctions.getPref("MemberID", getApplicationContext());
	    
	    //abstract listview
	    ArrayList<Item> items = new ArrayList<Item>();
	    // itemLeft is kept index-aligned with items: every entry added to the adapter list gets a
	    // matching key here, and the click handler reads itemLeft.get(position). Headers get the
	    // key "Header", which matches no branch, so tapping a header only closes the drawer.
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
 	    
        // Favorites appears only for a member ID that is neither empty nor "0". When it is absent,
        // every later row moves up by one, which is why dispatch compares keys instead of fixed
        // positions.
        if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
            items.add(new Item_Nav_Button("Favorites"));
     	    itemLeft.add("Favorites");
        }
	    
	    // The message row's key is "Alerts", which opens MessagesActivity.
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
  	  FrameLayout frameSign = (FrameLayout) findViewById(R.id.frame_drawer_left_sign_in);
  	  // Members see the profile frame and signed-out users see the sign-in frame; the same ID test
  	  // as the Favorites entry decides which.
  	  if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")){
  		  frameSign.setVisibility(View.INVISIBLE);
  		  frameMember.setVisibility(View.VISIBLE);
  		  
  		  String name = MainFunctions.getPref("member-name", getApplicationContext());  		  
  		  String gender = MainFunctions.getPref("member-gender", getApplicationContext());  		  
  		  String photo = MainFunctions.getPref("member-photo", getApplicationContext());
  		  
  		  ImageView image = (ImageView) findViewById(R.id.frame_drawer_left_member_profile_img);
  		  
  		  // Photo choice: a null preference triggers MainFunctions.checkMemberID and leaves the
  		  // image as it is; a non-empty value is loaded from that URL; an empty value falls back
  		  // to the female or male drawable based on the stored gender.
  		  if (photo == null){
  			MainFunctions.checkMemberID(getApplicationContext());
  		  }
  		  else if (!photo.equalsIgnoreCase("")){
  	          ImageLoaderSquare imgLoaderSquare = new ImageLoaderSquare(getApplicationContext());
  	          imgLoaderSquare.DisplayImage(photo, image);
  		  }
  		  else if (gender.equalsIgnoreCase("female")){
  			image.setImageDrawable(getResources().getDrawable(R.drawable.female));
  		  }
  		  else {
  			image.setImageDrawable(getResources().getDrawable(R.drawable.male));
  		  }
  		  TextView txtName = (TextView) findViewById(R.id.frame_drawer_left_member_profile_name);
  		  txtName.setText(name);
  		  
  		}
  		else{
  		  frameSign.setVisibility(View.VISIBLE);
  		  frameMember.setVisibility(View.INVISIBLE);

  		}
	    
	    LayoutInflater inflater = LayoutInflater.from(this);
	     ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
	     leftListView = (ListView) findViewById(R.id.drawer_left_list);
	     leftListView.setAdapter(adapter);
	     leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The drawer is closed first on every tap, including header taps that start
				// nothing.
				mDrawerLayout.closeDrawer(rl_LeftList);
				
	            if (itemLeft.get(position).equalsIgnoreCase("Search")){
					Intent i = new Intent(getApplicationContext(), SearchActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP: if the target activity is already in the task, the
					// activities above it are finished instead of a second copy being stacked.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
	            else if (itemLeft.get(position).equalsIgnoreCase("Discover")){
					Intent i = new Intent(getApplicationContext(), DiscoverActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
	            else if (itemLeft.get(position).equalsIgnoreCase("Events")){
					Intent i = new Intent(getApplicationContext(), EventListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
	            else if (itemLeft.get(position).equalsIgnoreCase("Map")){
					// The Map entry relaunches this same activity with CLEAR_TOP.
					Intent i = new Intent(getApplicationContext(), LocationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
	            else if (itemLeft.get(position).equalsIgnoreCase("Favorites")){
					Intent i = new Intent(getApplicationContext(), FavoriteActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
	            else if (itemLeft.get(position).equalsIgnoreCase("Wish List")){
					Intent i = new Intent(getApplicationContext(), WishListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
	            else if (itemLeft.get(position).equalsIgnoreCase("Transit")){
					Intent i = new Intent(getApplicationContext(), TravelActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
	            else if (itemLeft.get(position).equalsIgnoreCase("Bikes")){
					Intent i = new Intent(getApplicationContext(), TravelBikeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
	            else if (itemLeft.get(position).equalsIgnoreCase("Parking")){
					Intent i = new Intent(getApplicationContext(), ParkingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
	            else if (itemLeft.get(position).equalsIgnoreCase("Alerts")){
					Intent i = new Intent(getApplicationContext(), MessagesActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity( i );
	            }
			}
	     });
	    
	     // Look up the AdView as a resource and load a request.
		 AdView adView = (AdView) findViewById(R.id.adView);
		 AdRequest adRequest = new AdRequest.Builder().build();
		 // The banner ad loads a default request built with no targeting.
		 adView.loadAd(adRequest);
		//======ADs=========
		handler = new Handler();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		// Indeterminate spinner labelled "Loading"; it is shown by getDataFeed and dismissed by
		// whichever view method handles the result.
		progressDialog.setIndeterminate(true);
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Location and feed refresh on every resume, so returning from filter, detail or other
		// screens reloads the map.
		getCurrentLocation();
	}
	
    /**
     * Writes the best known fix into four preference keys, registers locationListener for live
     * updates, then loads the feed if Play Services is available. latitude and longitude are later
     * read as the search centre; latitudeDevice and longitudeDevice get the same values here.
     */
    protected void getCurrentLocation(){
    	try {
	    	lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);  
			boolean isGPSEnabled = false;
			boolean isNetworkEnabled = false;
			// For this one manufacturer string, the providers count as enabled whenever the
			// hardware feature exists, not according to the user's location settings.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")){
				isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
			}
			else {
				// getting GPS status
				isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
				// getting network status
				isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}

			// With no usable provider, all four keys are reset to the default coordinates from
			// resources, so the feed still has a centre.
			if (!isGPSEnabled && !isNetworkEnabled) {// no network provider is enabled
				MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
				
			} else {  
				// Load network
				if (isNetworkEnabled) {
					// Both providers register the same listener instance, with minimum time and
					// distance taken from integer resources.
					lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);  
					if (lm != null){  
						// The last known fix is stored right away, so the feed this call starts
						// does not wait for the first listener callback.
						Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);  
						if (loc != null){
							MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), getApplicationContext());
							MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), getApplicationContext());
						}
					}

				}  
				// Load gps 
				if (isGPSEnabled) {
					lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);  
					if (lm != null){  
						Location loc = 	lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (loc != null){
							MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), getApplicationContext());
							MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), getApplicationContext());
						}
					}
				}  
			}  

        } catch (Exception e) {  
            // Any exception, including SecurityException when location permission is missing, is
            // printed and execution continues to the Play Services check, so the feed still loads
            // with whatever coordinates are stored.
            e.printStackTrace();  
        }
        
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(LocationActivity.this);
        // On any code other than SUCCESS, an error dialog with request code 1122 is shown and no
        // feed is loaded.
        if (result != ConnectionResult.SUCCESS) {
            // Request code 1122 is passed to the error dialog and the numeric result is toasted;
            // the spinner is then dismissed.
            GooglePlayServicesUtil.getErrorDialog(result, LocationActivity.this, 1122).show();
        	Toast.makeText(getApplicationContext(), "err" +result, Toast.LENGTH_SHORT).show();
            
    		try{
    			if (progressDialog != null && progressDialog.isShowing()){
    				progressDialog.dismiss();
    			}        			
    		}
    		catch (Exception ex){
    			 // catch exception
    			finish();
				// finish followed by startActivity(getIntent()) relaunches this screen with its
				// original intent; this happens only if dismissing the dialog throws.
				startActivity(getIntent());
    		}
        }
        else {
			getDataFeed();
        }

    }
  //getData only
    public void getDataFeed() {
  		// The dialog is shown only if it is not already showing, so repeated refreshes do not
  		// stack spinners.
  		if (progressDialog != null && !progressDialog.isShowing()){
  			progressDialog.show();
  		}

      		// The HTTP request runs off the main thread, because Android rejects network calls on
      		// the UI thread; results return only through handler.post.
      		Thread thread = new Thread(new Runnable() {
      		@Override
      		public void run() {
      			try {
      				String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());  
                    String gpsstatus = MainFunctions.getPref("gpsstatus", getApplicationContext());
                    // Also assigns mapFrag, which quitListView later depends on, since only
                    // populateListView looks the fragment up again.
                    mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.location_mv_map);
                     
                    //Local Variables
                    //Get latitude
					Double gpslat =  Double.valueOf(MainFunctions.getPref("latitude", getApplicationContext()));
	              	//Get longitude
					Double gpslon =  Double.valueOf(MainFunctions.getPref("longitude", getApplicationContext()));
                    
					Double dmalat =  Double.valueOf(MainFunctions.getPref("dmalat", getApplicationContext()));
					Double dmalon =  Double.valueOf(MainFunctions.getPref("dmalon", getApplicationContext()));
					
					// Branch order matters: DMA and IND are tested before the zero check, so a
					// 0.0/0.0 device position only resets indlat/indlon to defaults for other
					// statuses. For example, status "GPS" with latitude "0.0" and longitude "0.0"
					// takes the defaults branch, not the GPS copy. An unknown status resets
					// latitude/longitude and leaves indlat/indlon untouched.
					if (gpsstatus.equalsIgnoreCase("DMA")){
						MainFunctions.putPref("indlat", String.valueOf(dmalat), getApplicationContext());
						MainFunctions.putPref("indlon", String.valueOf(dmalon), getApplicationContext());
						firstDMA = "False";
					}
					else if (gpsstatus.equalsIgnoreCase("IND")){
						// keep the stored individual position
					}
					else if (gpslat == 0.0 && gpslon == 0.0){
						MainFunctions.putPref("indlat", getResources().getString(R.string.latitude_default), getApplicationContext());
						MainFunctions.putPref("indlon", getResources().getString(R.string.longitude_default), getApplicationContext());
					}
					else if (gpsstatus.equalsIgnoreCase("GPS")){
						MainFunctions.putPref("indlat", String.valueOf(gpslat), getApplicationContext());
						MainFunctions.putPref("indlon", String.valueOf(gpslon), getApplicationContext());
					}
					else{
						MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
						MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
					}
					//List data feed
					String base = MainFunctions.updateQueryString(getApplicationContext());
				    // All request parameters travel in the query string built from preferences by
				    // MainFunctions.updateQueryString; the POST itself carries no body.
				    String datafeedURL = dataurl + "/mobile/v3/location.aspx?" + base;
				      	
				    DefaultHttpClient httpClient = new DefaultHttpClient();
				    HttpParams httpParameters = new BasicHttpParams();
  		   			 	
				    // Connection and socket-read timeouts are both 20 000 ms; exceeding either
				    // raises an IOException, which is handled by the catch below.
				    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				    HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				    httpClient.setParams(httpParameters);
					HttpPost httpPost= new HttpPost(datafeedURL);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					// The whole response body is read into a string before parsing.
					datafeedXML = EntityUtils.toString(httpEntity);
					
					XMLParser parser = new XMLParser();
					
					attractions = parser.parseAttractionResponse(datafeedXML);
  		   			 				    
					// A null parse result and an empty list both end in quitListView; only a
					// non-empty list reaches populateListView.
					if (attractions != null){
  		   			 	
  		    			if (attractions.size() > 0){
				  		        handler.post(new Runnable() {
				  		        	public void run() {
				                          populateListView();
				  		        		}
				        		}
					        );
  		    			}
  		    			else{	
			  		        handler.post(new Runnable() {
				  		        	public void run() {
				                          quitListView();
				  		        		}
				        		}
					        );
  		    			}

  		    			
  		    		} 				    
  		    		else{
  		    			handler.post(new Runnable() {      	
  		    				public void run() {
  		    					quitListView();
  		    				}
  		    			});     			
  		    		}

  		   			} catch (IOException e) {
  		    			// Network failures and timeouts show a long toast and then the no-data
  		    			// view, which also dismisses the spinner.
  		    			handler.post(new Runnable() {      	
  		    				public void run() {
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
     * Rebuilds the list rows and map markers from attractions, then centres the camera if center
     * is "True". attractions is cleared in onDestroy, so a result posted after destruction returns
     * at the guard.
     */
    public void populateListView () {
  		if (attractions == null) {
  			return;
  		}
  		ArrayList<Item> items = new ArrayList<Item>();
  		// Row 0 is a blank area over the map, so a null placeholder is added at index 0. This
  		// keeps arryBasicAttraction aligned with list positions: feed [A, B] gives rows [blank, A,
  		// B] and arryBasicAttraction [null, A, B].
  		arryBasicAttraction.clear();
  		
  		items.add(new Item_Map_Blank());
  		arryBasicAttraction.add(null);
  		
  		if (attractions.size() > 0){
  			for (int x = 0; x < attractions.size(); x++){
	  			Attraction thisAttraction = attractions.get(x);
	  			
	  			//populate list
	  			if (thisAttraction.systemCategory.equalsIgnoreCase("Attraction")){
	  				items.add(new Item_Attraction(thisAttraction,true));
	  			}
	  			else if (thisAttraction.systemCategory.equalsIgnoreCase("Event")){
	  				items.add(new Item_Event(thisAttraction,true));
	  			}
	  			else if (thisAttraction.systemCategory.equalsIgnoreCase("POI")){
	  				items.add(new Item_Attraction(thisAttraction,true));
	  			}
	  			else if (thisAttraction.systemCategory.equalsIgnoreCase("Suggestion")){
	  				items.add(new Item_Suggest(thisAttraction));
	  			}
	  			else{
	  				items.add(new Item_Attraction(thisAttraction,true));
	  			}
	  			arryBasicAttraction.add(thisAttraction);
  			}
	  		//load view
	  		lvLocation = (ListView) findViewById(R.id.location_lv_data);
	  		btnShowList = (ImageButton) findViewById(R.id.location_btn_showlist);
	  		btnCurrent = (ImageButton) findViewById(R.id.location_btn_recenter);
    	    LayoutInflater inflater = LayoutInflater.from(this);
  		     ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
  		     lvLocation.setAdapter(adapter);
  		     // Row taps go to this activity's onItemClick, which indexes arryBasicAttraction by
  		     // row position.
  		     lvLocation.setOnItemClickListener(this);
	  		
  		     lvLocation.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray_border)));
  		     // A divider height of 0 hides the divider drawable set on the line above.
  		     lvLocation.setDividerHeight(0);

			mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.location_mv_map);
  			googleMap = mapFrag.getMap();
			 
  			// Clearing removes the previous markers and "You are here" star before everything is
  			// re-added.
  			googleMap.clear();
  			
  			for (int x = 0; x < attractions.size(); x++){
  			
  				Attraction attractionOne = attractions.get(x);

  				// This is break, not continue: the first Suggestion stops marker creation, so only
  				// items before it get markers even if later items have coordinates.
  				if (attractionOne.systemCategory.equalsIgnoreCase("Suggestion")){
  					break;
  				}
  				
  				MarkerOptions markerOptions = new MarkerOptions();
  				
  				// Coordinates come as strings from the parsed feed; bindImage supplies the
  				// drawable resource ID used as the marker icon.
  				Double lat = Double.valueOf(attractionOne.aLatitude);
  				Double lng = Double.valueOf(attractionOne.aLongitude);
  	      		int RID = attractionOne.bindImage(getApplicationContext());
  	        	
  	      		// The snippet holds the loop index x, which the info-window click uses as an index
  	      		// into attractions (not arryBasicAttraction, which is offset by one).
  	      		googleMap.addMarker(new MarkerOptions()			// add attraction marker
  	      		.position(new LatLng(lat, lng)).title(attractionOne.title)
  	      		.icon(BitmapDescriptorFactory.fromResource(RID)).snippet(String.valueOf(x)));
  	      				
  	      		// Re-registered on every loop pass; each registration is identical, and the last
  	      		// one replaces the earlier ones.
  	      		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
  	      
  					@Override
  					public void onInfoWindowClick(Marker marker) {
  						
  						// The "You are here" star has no snippet, so tapping its info window opens
  						// nothing.
  						if ((marker.getSnippet() != null) && (arryBasicAttraction.size() > 0)){
  							Attraction attractionOne = attractions.get(Integer.parseInt(marker.getSnippet()));

  							Intent i = new Intent(getApplicationContext(), DetailActivity.class);
  							i.putExtra("data", attractionOne);
  							startActivity(i);
  						}
  						
  					}
  	      		});
  	      		// Remember the first marker position
  	      		if (x == 0){
  	      			firstLat = lat;
  	      			firstLon = lng;
  	      		}
	        	
  	      		// Returning null from getInfoWindow keeps the default window frame, and
  	      		// getInfoContents fills it with a title-only view; the snippet index is therefore
  	      		// never displayed.
  	      		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
  	      			  @Override 
  	      			  public View getInfoWindow(Marker marker) {
  	      			    return null; 
  	      			  }

  	      			  @Override 
  	      			  public View getInfoContents(Marker marker) {
  	      			    // Inflate the layout for the info window, title only
  	      			    View v = getLayoutInflater().inflate(R.layout.googlemap_popup, null);

  	      			    TextView tvTitle = ((TextView)v.findViewById(R.id.tv_title));
  	      			    tvTitle.setText(marker.getTitle());
  	      			    
  	      			    return v;
  	      			  }
  	      			});
  			}
			
	    	String gpsLat = MainFunctions.getPref("latitude", getApplicationContext());
	    	String gpsLon = MainFunctions.getPref("longitude", getApplicationContext()); 
	      	
	    	Double ctrlat = Double.parseDouble(gpsLat);
	    	Double ctrlng = Double.parseDouble(gpsLon);
	
        	LatLng latLngYAH = new LatLng(ctrlat, ctrlng);                          

        	// The star is placed only when both device coordinates are non-zero.
        	if (ctrlat != 0.0 && ctrlng != 0.0){
        		googleMap.addMarker(new MarkerOptions()			// add Yah Location Marker
        		.position(latLngYAH).title("You are here")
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

			    String gpsstatus =	MainFunctions.getPref("gpsstatus", getApplicationContext());

				
				// Fallback is applied separately per axis: device value, then the first marker,
				// then the resource default. For example, latitude 0.0, longitude -80.1 and a
				// first marker at (25.7, -80.2) centre on (25.7, -80.1).
				if (ctrlat == 0.0){
					ctrlat = firstLat;
				}

				if (ctrlng == 0.0){
					ctrlng = firstLon;
				}
				
				if (ctrlat == 0.0){
					ctrlat = Double.parseDouble(getResources().getString(R.string.latitude_default));
				}
				
				if (ctrlng == 0.0){
					ctrlng = Double.parseDouble(getResources().getString(R.string.longitude_default));
				}
	        	LatLng latLng = new LatLng(ctrlat, ctrlng);                          

	        	// DMA and IND statuses replace the computed centre with the stored DMA or
	        	// individual point.
	        	if (gpsstatus.equalsIgnoreCase("DMA")){
	        		latLng = new LatLng(ctrdmalat, ctrdmalng);                          
	        	}
	        	else if (gpsstatus.equalsIgnoreCase("IND")){
	        		latLng = new LatLng(ctrindlat, ctrindlng);                          
	        	}

    			// Zoom level 14; center then becomes "False", so later refreshes leave the user's
    			// camera in place until onClickReCenter sets it again.
    			if (center.equalsIgnoreCase("True")){
    				if (gpsstatus.equalsIgnoreCase("DMA")){
    					latLng = new LatLng(ctrdmalat, ctrdmalng);                          
    				}
    				else if (gpsstatus.equalsIgnoreCase("IND")){
    					latLng = new LatLng(ctrindlat, ctrindlng);                          
    				}
    				CameraUpdate cameraUpdate = CameraUpdateFactory
  						.newLatLngZoom(latLng, 14);          
    				mapFrag.getMap().animateCamera(cameraUpdate);
    				center = "False";
  				}
  		}
  		
  		// Rebuilds the action bar menu through onCreateOptionsMenu.
  		invalidateOptionsMenu();
		// If dismissing the spinner throws, the activity finishes and relaunches itself with its
		// own intent.
		try{
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}        			
		}
		catch (Exception ex){
			 // catch exception
			finish();
			startActivity(getIntent());
		}

		
  	}

  	// No data
  	public void quitListView(){
  		// Builds two rows, the blank map area and a no-data message, each with a null in
  		// arryBasicAttraction. Tapping the message row makes onItemClick read null, and the
  		// resulting exception is swallowed there, so nothing opens.
  		ArrayList<Item> items = new ArrayList<Item>();
  		arryBasicAttraction.clear();
  		
  		items.add(new Item_Map_Blank());
  		arryBasicAttraction.add(null);

  		items.add(new Item_No_Data(getResources().getString(R.string.text_locationnodata)));
  		arryBasicAttraction.add(null);
	  		
  		//load view
  		lvLocation = (ListView) findViewById(R.id.location_lv_data);
  		btnShowList = (ImageButton) findViewById(R.id.location_btn_showlist);
  		btnCurrent = (ImageButton) findViewById(R.id.location_btn_recenter);
	    LayoutInflater inflater = LayoutInflater.from(this);
	     ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
	     lvLocation.setAdapter(adapter);
	     lvLocation.setOnItemClickListener(this);
		
      	String gpsLat = MainFunctions.getPref("latitude", getApplicationContext());
      	String gpsLon = MainFunctions.getPref("longitude", getApplicationContext()); 
      	
      	Double ctrlat = Double.parseDouble(gpsLat);
      	Double ctrlng = Double.parseDouble(gpsLon);

		// Uses the mapFrag assigned by getDataFeed's worker thread; this method does not look the
		// fragment up itself.
		googleMap = mapFrag.getMap();
		googleMap.clear();
                              
      	// Same "You are here" rule as populateListView: the star appears only for non-zero
      	// coordinates.
      	LatLng latLngYAH = new LatLng(ctrlat, ctrlng);                          

      	if (ctrlat != 0.0 && ctrlng != 0.0){
      		googleMap.addMarker(new MarkerOptions()			// add Yah Location Marker
      		.position(latLngYAH).title("You are here")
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

		    String gpsstatus =	MainFunctions.getPref("gpsstatus", getApplicationContext());

	    	// Unlike populateListView, the camera always animates here, whatever center holds, and
	    	// there is no first-marker or default fallback: it uses the device point unless the
	    	// status is DMA or IND.
	    	LatLng latLng = new LatLng(ctrlat, ctrlng);                          

	    	if (gpsstatus.equalsIgnoreCase("DMA")){
	    		latLng = new LatLng(ctrdmalat, ctrdmalng);                          
	    	}
	    	else if (gpsstatus.equalsIgnoreCase("IND")){
	    		latLng = new LatLng(ctrindlat, ctrindlng);                          
	    	}
	    	CameraUpdate cameraUpdate = CameraUpdateFactory
						.newLatLngZoom(latLng, 14);          
	    	mapFrag.getMap().animateCamera(cameraUpdate);

      	//Button menu
	    invalidateOptionsMenu();
		try{
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}        			
		}
		catch (Exception ex){
			 // catch exception
			finish();
			startActivity(getIntent());
		}

	}

 	/** 
 	 * Function when click item
 	 * 
 	 */
    	//Item Click
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Position 0 is on top of the map, its a blank area for the map control
		if (position == 0){
			
			// Tapping the blank top row slides the list down out of view and shows the show-list
			// and recenter buttons.
			final Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
			lvLocation.startAnimation(bottomDown);
			lvLocation.setVisibility(View.GONE);
			btnShowList.setVisibility(View.VISIBLE);
			btnCurrent.setVisibility(View.VISIBLE);
		}
		else if (arryBasicAttraction.size() > 0){
			try{
	            // Position indexes arryBasicAttraction directly, which works because index 0 holds
	            // the placeholder for the blank map row.
	            Attraction attractionOne = arryBasicAttraction.get(position);
	            
	            // Attraction, Event, POI and unknown categories all open DetailActivity with the
	            // attraction as the "data" extra; ScavengerHunt opens AlertDetailsActivity
	            // instead.
	            if (attractionOne.systemCategory.equalsIgnoreCase("Attraction")){

        			Intent i = new Intent(getApplicationContext(), DetailActivity.class);
        			i.putExtra("data", attractionOne);
    				view.getContext().startActivity(i);
        		}
	            else if (attractionOne.systemCategory.equalsIgnoreCase("Event")){
	            	 
        			Intent i = new Intent(getApplicationContext(), DetailActivity.class);
        			i.putExtra("data", attractionOne);
    				view.getContext().startActivity(i);
        		}
	            else if (attractionOne.systemCategory.equalsIgnoreCase("POI")){
	            	
        			Intent i = new Intent(getApplicationContext(), DetailActivity.class);
        			i.putExtra("data", attractionOne);
    				view.getContext().startActivity(i);
        		}
                else if (attractionOne.systemCategory.equalsIgnoreCase("ScavengerHunt")){
 				
        			Intent i = new Intent(getApplicationContext(), AlertDetailsActivity.class);
        			i.putExtra("data", attractionOne);
    				view.getContext().startActivity(i);
                }
                else if (attractionOne.systemCategory.equalsIgnoreCase("Suggestion")){
        			// Suggestion rows open the web screen with type "Suggest" and pass no
        			// attraction.
        			Intent iSuggest = new Intent(getApplicationContext(), GeneralWebsiteActivity.class );
        			iSuggest.putExtra("type", "Suggest");
    				view.getContext().startActivity(iSuggest);	        		
                }				
	            else{
        			Intent i = new Intent(getApplicationContext(), DetailActivity.class);
        			i.putExtra("data", attractionOne);
    				view.getContext().startActivity(i);
                }
			}
			catch(Throwable e){
		
			}
		}
		

	}
    
    //Button 
    public void onClickShowList(View v){
		
		// Reverses the blank-row tap: the list slides up and both map buttons are hidden.
		final Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		lvLocation.startAnimation(bottomUp);
		lvLocation.setVisibility(View.VISIBLE);
		btnShowList.setVisibility(View.GONE);
		btnCurrent.setVisibility(View.GONE);

    }
    
    /**
     * Same steps as tapping row 0 in onItemClick.
     */
    public void onClickHideList(View v){
    	
    	//Animation bottom down
		final Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		lvLocation.startAnimation(bottomDown);
		lvLocation.setVisibility(View.GONE);
		btnShowList.setVisibility(View.VISIBLE);
		btnCurrent.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the centre back to the device fix and re-enables one camera move; getDataFeed then
     * copies latitude/longitude into indlat/indlon through its GPS branch.
     */
    public void onClickReCenter(View v){

		//======SET LOCATION ========
    	MainFunctions.putPref("gpsstatus", "GPS", getApplicationContext());
    	
    	center = "True";
    	
		//Reposition the current gps position
    	getDataFeed();

    }
    
  //============ Analytic
	@Override
	protected void onStart() {
		super.onStart();

		// Analytics start and stop are reported in onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Location updates are removed in onPause, onStop and onDestroy; onResume registers them
		// again through getCurrentLocation.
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
		// Nulling attractions makes any populateListView run that is still queued return at its
		// guard.
		attractions = null;
		MainFunctions.trimCache(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		     // The menu is cleared first so that rebuilding after invalidateOptionsMenu does not
		     // duplicate the added items.
		     menu.clear();
		     // Inflate the menu; this adds items to the action bar if it is present.
		     getMenuInflater().inflate(R.menu.menu_refresh, menu);
			// The item IDs are integer resource values, matched by the switch in
			// onOptionsItemSelected; the third argument sets the order 0, 1, 2.
			menu.add(0, R.integer.menu_filter, 0, R.string.menu_filter)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

			menu.add(0, R.integer.menu_guide, 1, R.string.menu_guide)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			menu.add(0, R.integer.menu_suggestion, 2, R.string.menu_suggestion)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		     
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
       // Pass the event to ActionBarDrawerToggle, if it returns
       // true, then it has handled the app icon touch event
       if (mDrawerListener.onOptionsItemSelected(item)) {
           return true;
       }
		// Handle item selection
		switch (item.getItemId()) {
			case R.integer.menu_filter:
			    Intent iFilter = new Intent(LocationActivity.this, FilterActivity.class);
				startActivity(iFilter);
				break;
			case R.integer.menu_guide:
				Intent iCityGuide = new Intent(LocationActivity.this, CityGuideActivity.class);
				iCityGuide.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iCityGuide);
				break;
				
			case R.integer.menu_suggestion:
				Intent iSuggest = new Intent(getApplicationContext(), GeneralWebsiteActivity.class );
				iSuggest.putExtra("type", "Suggest");
		        startActivity(iSuggest);
				break;
		    // Refresh makes the current camera target the individual search centre with status
		    // IND. getDataFeed then keeps indlat/indlon as they are, and the camera does not move
		    // unless center is still "True".
		    case R.id.action_refresh:

				MainFunctions.putPref("gpsstatus", "IND", getApplicationContext());
      		
				Double maplat = mapFrag.getMap().getCameraPosition().target.latitude;
				Double maplon = mapFrag.getMap().getCameraPosition().target.longitude;
	
				MainFunctions.putPref("indlat", String.valueOf(maplat), getApplicationContext());
				MainFunctions.putPref("indlon", String.valueOf(maplon), getApplicationContext());
				getDataFeed();
				
		        break;
		}
		// Handled cases break out of the switch and still return whatever the superclass returns.
		return super.onOptionsItemSelected(item);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       mDrawerListener.onConfigurationChanged(newConfig);
   } 	
   
   public void onClickMember(View v) {
   	  
       Intent iSignIn = new Intent(getApplicationContext(), LoginActivity.class );
       startActivity(iSignIn);
   } 
   /**
    * Only updates preferences; the map is not redrawn until the next getDataFeed reads these keys.
    */
   private class MyLocationListener implements LocationListener {  
    	
         @Override   
         //Update the location
         public void onLocationChanged(Location location) {  
        	 // Writes the new fix into the same four keys that getCurrentLocation fills.
        	 if (location != null) {  // update lat &long from device, save to local preference
				
        			// Fixes are stored as strings in the shared prefs, as getCurrentLocation does.
        			MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
        			MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
        			MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
        			MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
				
        	 }
         }  
         
         /**
          * Provider enable, disable and status changes are ignored.
          */
         @Override  
         public void onProviderDisabled(String provider) {  
         }  
         
         @Override  
         public void onProviderEnabled(String provider) {  
         }  
         
         @Override  
         public void onStatusChanged(String provider, int status, Bundle extras) {  
             
         }  
           
     };  	
     
}
