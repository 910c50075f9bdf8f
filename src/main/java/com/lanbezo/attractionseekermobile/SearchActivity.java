/*
 * A search screen that records the device location, lists a contest entry and saved recent
 * searches, and runs text searches against a remote XML feed. onResume calls getCurrentLocation,
 * which stores a location fix in preferences and then calls getSearchContest. The search button
 * calls getDataFeed, which fetches matching results and shows them as typed rows. Both fetches run
 * on worker threads and post their UI work through the static handler created in onCreate, so
 * onCreate must run before any fetch starts. The flag useSearchResults tells onItemClick which of
 * two position-aligned lists describes the rows now shown.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Attraction;
import com.lanbezo.attractionseekermobile.Adapter.Item_City;
import com.lanbezo.attractionseekermobile.Adapter.Item_Event;
import com.lanbezo.attractionseekermobile.Adapter.Item_Header_Gray;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_POI;
import com.lanbezo.attractionseekermobile.Adapter.Item_Search_Contest;
import com.lanbezo.attractionseekermobile.Adapter.Item_Search_Recent;
import com.lanbezo.attractionseekermobile.Adapter.Item_Suggest;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Implements OnItemClickListener for the result list lvSearch; the drawer list gets its own
 * anonymous listener in onCreate.
 */
public class SearchActivity extends ActionBarActivity implements OnItemClickListener {
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerListener;
	private RelativeLayout rl_LeftList;
	
	private ListView leftListView;
	/**
	 * Parallel to the drawer adapter's items, one key per row, so the drawer click handler can map
	 * a position to a screen; header rows get "Header" so later positions stay aligned.
	 */
	private ArrayList<String> itemLeft; 
	
	/**
	 * Set to true by the search button so populateListView saves the query to history, and set to
	 * false when a recent search is re-run so it is not saved again.
	 */
	private Boolean addToSearchResults = false; 

	/**
	 * attractions holds the latest text-search results; searchContest holds the parsed contest
	 * feed, of which populateSearchContest shows only element 0.
	 */
	private ArrayList<Attraction> attractions, searchContest;
	/**
	 * Created in onCreate on the main thread, so posted runnables run on the UI thread; because it
	 * is static, each new instance's onCreate replaces it.
	 */
	private static Handler handler;
	private ProgressDialog progressDialog; 
	private ListView lvSearch;
	/**
	 * Raw response body of the most recent fetch, written from whichever worker thread finished
	 * last.
	 */
	private String datafeedXML;
	/**
	 * True while the list shows contest and recent-search rows (set in getSearchContest) and false
	 * once a text search starts (set in getDataFeed); onItemClick reads arryBasicName only while
	 * it is true.
	 */
	private Boolean useSearchResults = true; 
	/**
	 * Index-aligned with the rows of lvSearch: holds the Attraction behind each result row and
	 * null for contest, header and recent-search rows.
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	/**
	 * Index-aligned with the contest list rows: "Photo" for the contest row, "Header" for the gray
	 * header, otherwise the saved search term.
	 */
	private ArrayList<String> arryBasicName = new ArrayList<String>();
	/**
	 * Assigned in getCurrentLocation; onPause, onStop and onDestroy call removeUpdates on it.
	 */
	private LocationManager lm;
	// single listener instance so that removeUpdates can unregister it
	private final MyLocationListener locationListener = new MyLocationListener();
	private Tracker mTracker;

	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs ExceptionHandler as the default for every thread, which includes the fetch
		// threads started later.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));		
		setContentView(R.layout.activity_search);
		
		// Google Analytics
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);
		
		// Each creation resets the filter prefs and sets gpsstatus back to "GPS", undoing the
		// "DMA" value that a tap on a City row stores.
		MainFunctions.resetFilter(getApplicationContext());
		MainFunctions.putPref("gpsstatus", "GPS", getApplicationContext());

		rl_LeftList = (RelativeLayout) findViewById(R.id.rl_left_list);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListener = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.leftNavOpen, R.string.leftNavClose) {

        	/** Called when a drawer has settled in a completely open state */
        	@Override
        	public void onDrawerOpened(View drawerView) {
        		super.onDrawerOpened(drawerView);

        		// Hides the soft keyboard, which the search field may have opened, so it does not
        		// sit over the open drawer.
        		InputMethodManager inputManager = (InputMethodManager) SearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
    			inputManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
    			
        		// Makes the framework call onCreateOptionsMenu again so the menu is rebuilt for
        		// the new drawer state.
        		invalidateOptionsMenu(); 
        		syncState();  
        	}

        	/** Called when a drawer has settled in a completely closed state */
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
		getSupportActionBar().setTitle("Search"); 
        
        // An empty or "0" member ID counts as signed out; it controls both the Favorites row and
        // which profile frame shows.
        String memberID = MainFunctions.getPref("MemberID", getApplicationContext());

        //ITEM LIST FOR LIST
         ArrayList<Item> items = new ArrayList<Item>(); 
         itemLeft = new ArrayList<String>(); 
         items.add(new Item_Nav_Header("Places", R.drawable.placesgray)); 
         itemLeft.add("Header");
         items.add(new Item_Nav_Button("Search")); itemLeft.add("Search");
         items.add(new Item_Nav_Button("Discover")); itemLeft.add("Discover"); 
         items.add(new Item_Nav_Button("Events")); itemLeft.add("Events"); 
         items.add(new Item_Nav_Button("Map")); itemLeft.add("Map"); 
         // Adds to items and itemLeft in the same branch so they stay the same length. Signed in,
         // the rows are Header 0 through Map 4, Favorites 5, Alerts 6; signed out, Alerts moves to
         // 5.
         if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
        	 items.add(new Item_Nav_Button("Favorites")); itemLeft.add("Favorites"); 
         }
         items.add(new Item_Nav_Message()); itemLeft.add("Alerts"); 
         items.add(new Item_Nav_Header("Getting There", R.drawable.exploregray)); itemLeft.add("Header");
         items.add(new Item_Nav_Button("Transit")); itemLeft.add("Transit"); 
         items.add(new Item_Nav_Button("Bikes")); itemLeft.add("Bikes");
         items.add(new Item_Nav_Button("Parking")); itemLeft.add("Parking"); 
         
         FrameLayout frameMember = (FrameLayout) findViewById(R.id.frame_drawer_left_member);
    	 FrameLayout frameSignIn = (FrameLayout) findViewById(R.id.frame_drawer_left_sign_in);

         //fill data
    	 if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
    		 frameSignIn.setVisibility(View.INVISIBLE); frameMember.setVisibility(View.VISIBLE); 
    		 
    		 //fill in member data
    		 String memberName = MainFunctions.getPref("member-name", getApplicationContext());
			 String memberGender = MainFunctions.getPref("member-gender", getApplicationContext()); 
			 String memberPhoto = MainFunctions.getPref("member-photo", getApplicationContext());
			 ImageView imgProfile = (ImageView) findViewById(R.id.frame_drawer_left_member_profile_img);
    	    
			 // Three cases for the photo pref: null triggers checkMemberID, a non-empty value is
			 // loaded as a URL into the profile image, and an empty string falls back to a
			 // drawable chosen by gender.
			 if (memberPhoto == null) {
				MainFunctions.checkMemberID(getApplicationContext());
			 }
			 else if (!memberPhoto.equalsIgnoreCase("")) {
				ImageLoaderSquare loadSquare = new ImageLoaderSquare(getApplicationContext());
				loadSquare.DisplayImage(memberPhoto, imgProfile);
			 } else {
				 // Any gender value other than "female", compared case-insensitively, gets the
				 // male drawable.
				 if (memberGender.equalsIgnoreCase("female")) { imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.female));
			 	 } else { imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.male)); }
			 }
			 
			 //set text
			 TextView txtName = (TextView) findViewById(R.id.frame_drawer_left_member_profile_name);
			 txtName.setText(memberName); 
    	 }
    	 else {
    		 frameSignIn.setVisibility(View.VISIBLE); frameMember.setVisibility(View.INVISIBLE); 
    		 
    	 }
    	 
    	 LayoutInflater inflater = LayoutInflater.from(this);  
         ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);  
         leftListView = (ListView) findViewById(R.id.drawer_left_list); 
         leftListView.setAdapter(adapter);  
         
         leftListView.setOnItemClickListener(new OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	 // Closes the drawer before starting the chosen screen.
            	 mDrawerLayout.closeDrawer(rl_LeftList); 
            	 
            	 // Compares the key stored at the tapped position; "Header" keys match no branch,
            	 // so tapping a header only closes the drawer.
            	 if (itemLeft.get(position).equalsIgnoreCase("Search")) {
            		 Intent iSearch = new Intent(getApplicationContext(), SearchActivity.class); 
            		 // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the
            		 // task, the activities above it are removed instead of another copy being
            		 // stacked.
            		 iSearch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iSearch);
            	 } else if (itemLeft.get(position).equalsIgnoreCase("Discover")) {
            		 Intent iDiscover = new Intent(getApplicationContext(), DiscoverActivity.class); 
            		 iDiscover.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iDiscover);
            	 } else if (itemLeft.get(position).equalsIgnoreCase("Events")) {
            		 Intent iEvents = new Intent(getApplicationContext(), EventListActivity.class);
            		 iEvents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iEvents);
            	 } else if (itemLeft.get(position).equalsIgnoreCase("Map")) {
            		 Intent iMap = new Intent(getApplicationContext(), LocationActivity.class); 
            		 iMap.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iMap);
            	 } else if (itemLeft.get(position).equalsIgnoreCase("Favorites")) {
            		 Intent iFavs = new Intent(getApplicationContext(), FavoriteActivity.class); 
            		 iFavs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iFavs);
            	 } else if (itemLeft.get(position).equalsIgnoreCase("Wish List")) {
            		 Intent iFavs = new Intent(getApplicationContext(), WishListActivity.class); 
            		 iFavs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iFavs);
            	 } else if (itemLeft.get(position).equalsIgnoreCase("Transit")) {
            		 Intent iTravel = new Intent(getApplicationContext(), TravelActivity.class); 
            		 iTravel.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iTravel);
            	 } else if (itemLeft.get(position).equalsIgnoreCase("Bikes")) {
            		 Intent iBike = new Intent(getApplicationContext(), TravelBikeActivity.class);
            		 iBike.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iBike);
            	 } else if (itemLeft.get(position).equalsIgnoreCase("Parking")) {
            		 Intent iPark = new Intent(getApplicationContext(), ParkingActivity.class);
            		 iPark.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iPark);
            	 } else if (itemLeft.get(position).equalsIgnoreCase("Alerts")) {
            		 Intent iAlerts = new Intent(getApplicationContext(), MessagesActivity.class);
            		 iAlerts.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		 startActivity(iAlerts);
            	 }
             }
         });
         
         // Must run on the main thread before any fetch, because workers post UI updates here; a
         // Handler made with no arguments binds to the current thread's looper.
         handler = new Handler();
		 // Shown by getDataFeed and dismissed by populateListView or quitListView;
		 // getSearchContest does not show it.
		 progressDialog = new ProgressDialog(this);
		 progressDialog.setMessage("Loading");
		 progressDialog.setIndeterminate(true);	
		 
		 ImageButton btn = (ImageButton) findViewById(R.id.search_btn_search);
		 btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks this as a fresh query so a successful result is added to the saved
				// history.
				addToSearchResults = true; getDataFeed();
			}
		 });
	}
	
	protected void onResume() {
		super.onResume();
		// Runs every time the screen returns to the front, so the location fix and the contest
		// list are refreshed after each return.
		getCurrentLocation(); 
	}

	/**
	 * Finds which providers are on, registers locationListener for each, and stores the last known
	 * fix; if neither provider is on, it stores default coordinates from resources.
	 * getSearchContest is called after the try block, so it runs even when a location call throws.
	 */
	protected void getCurrentLocation() {
		
		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			boolean isGPSEnabled = false, isNetworkEnabled = false; 
			
			// On devices whose manufacturer is reported as Amazon, the check uses whether the
			// hardware feature exists rather than whether the provider is currently enabled.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) { 
				isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS); 
				isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK); 
			}
			else {
				isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
			
			// With both providers off, the default latitude and longitude from string resources
			// fill both the plain and the "Device" keys.
			if (!isGPSEnabled && !isNetworkEnabled){
				//if no GPS and no data connection, use the default location
				MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext()); 
				MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext()); 
				MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
			}
			else{
				Location locationNetwork = null;
				Location locationGPS = null;
				
				// Network is handled before GPS, so when both have a last known fix the GPS values
				// are written second and remain. For example, a network fix at 40.1 and a GPS fix
				// at 40.2 leave "latitude" as "40.2".
				if (isNetworkEnabled) {
					// Minimum time and distance come from integer resources; the same listener
					// instance is registered for both providers so a single removeUpdates call
					// stops both.
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
					if (lm != null) {
						// getLastKnownLocation can return null when the provider has no cached
						// fix; then the prefs keep their previous values until the listener fires.
						locationNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (locationNetwork != null) {
							MainFunctions.putPref("latitude", Double.toString(locationNetwork.getLatitude()), getApplicationContext()); 
							MainFunctions.putPref("longitude", Double.toString(locationNetwork.getLongitude()), getApplicationContext()); 
							MainFunctions.putPref("latitudeDevice", Double.toString(locationNetwork.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(locationNetwork.getLongitude()), getApplicationContext());
						}
					}
				}
				if (isGPSEnabled) {
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
					if (lm != null) {
						locationGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (locationGPS != null) {
							MainFunctions.putPref("latitude", Double.toString(locationGPS.getLatitude()), getApplicationContext()); 
							MainFunctions.putPref("longitude", Double.toString(locationGPS.getLongitude()), getApplicationContext()); 
							MainFunctions.putPref("latitudeDevice", Double.toString(locationGPS.getLatitude()), getApplicationContext());
							MainFunctions.putPref("longitudeDevice", Double.toString(locationGPS.getLongitude()), getApplicationContext());
						}
					}
				}
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
		
		getSearchContest(); 
	}
	
/**
 * Fixes delivered here are stored as strings through MainFunctions.putPref, as getCurrentLocation
 * does.
 */
private class MyLocationListener implements LocationListener
{
    /**
     * Each non-null fix overwrites both the plain and the "Device" key pairs, so the newest fix
     * from either provider wins.
     */
    @Override
    public void onLocationChanged(Location loc) {
    	if (loc != null) {
			MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), getApplicationContext());
			MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), getApplicationContext());
			MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), getApplicationContext());
			MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), getApplicationContext());
    	}
    }

    /**
     * Provider on/off changes are ignored here; a provider that is switched on is only picked up
     * when onResume calls getCurrentLocation again.
     */
    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
    
}	
	
	
	/**
	 * Sets useSearchResults on the calling thread before the worker starts, then fetches the
	 * contest feed and posts either populateSearchContest (non-empty result) or quitListView
	 * (empty result or IOException).
	 */
	public void getSearchContest() {

		useSearchResults = true; 
		Thread thread = new Thread(new Runnable(){ 
    		public void run() { 
		   	      try {   			    			  

			    	  //URL 
			    	  String dataurl = MainFunctions.getPref("dataurl", getApplicationContext()); 
			  	      // The shared query-string parameters from MainFunctions follow the "?", and
			  	      // nothing else is appended for this endpoint.
			  	      String base = MainFunctions.updateQueryString(getApplicationContext());  
			  		  String datafeedURL =  dataurl + "/mobile/v3/searchcontest.aspx?" + base + "";
			  		  
			  		  // create HTTP object
			  		  DefaultHttpClient httpClient = new DefaultHttpClient();
			  		  HttpParams httpParameters = new BasicHttpParams();
			  		  // Connect and read timeouts of 20000 ms each; when either expires,
			  		  // HttpClient throws an IOException subclass, which ends in the toast and
			  		  // quitListView branch.
			  		  HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			  		  HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			  		  httpClient.setParams(httpParameters);
			  		  // A POST whose parameters are all in the URL; no request body is set.
			  		  HttpPost httpPost = new HttpPost(datafeedURL);
			  		  
			  		  // make POST request 
			  		  HttpResponse httpResponse = httpClient.execute(httpPost);
			  		  HttpEntity httpEntity = httpResponse.getEntity();
			  		  datafeedXML = EntityUtils.toString(httpEntity);
			  		  
			  		  //parse returned xml
			  		  XMLParser parser = new XMLParser();
				  	  // Written on the worker thread and read by populateSearchContest on the main
				  	  // thread through the handler post.
				  	  searchContest = parser.parseAttractionResponse(datafeedXML);
				  	  
				  	  if (searchContest.size()>0) {
				  		  handler.post(new Runnable(){ 
					   			  public void run() { 
					   				populateSearchContest(); 
					   		}}); 
	   				  }
	   				  else {
	   					  handler.post(new Runnable(){ 
				   			  public void run() { 
				   				quitListView(); 
				   		}}); 
	   				  } 
	         	    } catch (IOException ex) { 
	        	    	 // Only IOException is caught here; the toast and quitListView run on the
	        	    	 // UI thread through the handler.
	        	    	 handler.post(new Runnable(){ 
					   			  public void run() { 
					   				  Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show(); 
					   				  quitListView(); 
					   		}}); 
			  		  } 
	         }
		});
		thread.start();
	}
	
	/**
	 * Builds the row list from scratch and refills both parallel lists. With saved terms
	 * ["zoo","park"] and counts ["12","-"], the rows are contest, header, "zoo / 12 results",
	 * "park / - results", and arryBasicName becomes [Photo, Header, zoo, park], so tapping
	 * position 2 re-runs "zoo".
	 */
	public void populateSearchContest() {
		ArrayList<Item> items = new ArrayList<Item>(); 
		
		arryBasicAttraction.clear();
		arryBasicName.clear(); 
		
		// Only the first parsed contest entry is displayed; the list is non-empty because
		// getSearchContest posts this method only when its size is above zero.
		Attraction thisSearchContest = searchContest.get(0);
    	items.add(new Item_Search_Contest(thisSearchContest));
    	arryBasicAttraction.add(null); 
    	arryBasicName.add("Photo");
    	
		// Both histories are read from preferences under fixed keys and are expected to share an
		// index: term x goes with result count x.
		List<String> arraySearchTerm = MainFunctions.getArray("SearchTerm", this);
		List<String> arraySearchResults = MainFunctions.getArray("SearchResults", this);

		
		try {
			if (arraySearchTerm != null && arraySearchTerm.size() > 0) {
				items.add(new Item_Header_Gray("RECENT SEARCHES")); 
				arryBasicAttraction.add(null); 
				arryBasicName.add("Header");
				
				for (int x = 0; x < arraySearchTerm.size(); x++) { 
					String thisTerm = arraySearchTerm.get(x);
		    		// The count is read before any add, so if the results list is null or shorter
		    		// and get throws, the Throwable catch ends the loop with items and both
		    		// parallel lists still the same length.
		    		String thisResults = arraySearchResults.get(x) + " results"; 
		    		items.add(new Item_Search_Recent(thisTerm, thisResults));
					arryBasicAttraction.add(null);
					arryBasicName.add(thisTerm); 
		    	}
			}
		} catch (Throwable ex) {	}
    	
    	LayoutInflater inflater = LayoutInflater.from(this);
        ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);  
        lvSearch = (ListView) findViewById(R.id.search_lv_data);
        lvSearch.setVisibility(View.VISIBLE);
        lvSearch.setAdapter(adapter);
        lvSearch.setOnItemClickListener(this);
        lvSearch.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray_border)));
        lvSearch.setDividerHeight(0);
        
        TextView tvData = (TextView) findViewById(R.id.search_tv_data); 
        // The empty-data text shows only when no history array is returned; an empty non-null
        // history hides it even though only the contest row is listed.
        if (arraySearchTerm == null) { tvData.setVisibility(View.VISIBLE); }
        else tvData.setVisibility(View.GONE);
		
		//hide keyboard
		InputMethodManager inputManager = (InputMethodManager) SearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard using the list's window token.
		inputManager.hideSoftInputFromWindow(lvSearch.getWindowToken(), 0);
	}
	
	/**
	 * Shows the loading dialog, then switches useSearchResults to false before the worker starts.
	 * If the contest list is still on screen, taps during the load find null in
	 * arryBasicAttraction and do nothing.
	 */
	public void getDataFeed() {

		// loading pop
		if (progressDialog != null) {
			progressDialog.show();
		}
		 		
		useSearchResults = false; 
		Thread thread = new Thread(new Runnable(){ 
    		public void run() { 
		   	      try {   			    	

		   	    	  // The query text is read when the worker starts, not when the button is
		   	    	  // pressed.
		   	    	  EditText txtSearch = (EditText) SearchActivity.this.findViewById(R.id.search_txt_search);
		   	    	  
		   	    	  //encode the search text
		   	    	  String query = URLEncoder.encode(txtSearch.getText().toString(), "utf-8");

		   	    	//URL 
		   	    	String dataurl = MainFunctions.getPref("dataurl", getApplicationContext()); 
			  	      String base = MainFunctions.updateQueryString(getApplicationContext());  
			  		  // The search text goes in the q parameter after the shared parameters.
			  		  String datafeedURL =  dataurl + "/mobile/v3/search.aspx?" + base + "&q=" + query;
			  		  
			  		  // create HTTP object
			  		  DefaultHttpClient httpClient = new DefaultHttpClient();
			  		  HttpParams httpParameters = new BasicHttpParams();
			  		  HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			  		  HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			  		  httpClient.setParams(httpParameters);
			  		  HttpPost httpPost = new HttpPost(datafeedURL);
			  		  
			  		  // make POST request 
			  		  HttpResponse httpResponse = httpClient.execute(httpPost);
			  		  HttpEntity httpEntity = httpResponse.getEntity();
			  		  datafeedXML = EntityUtils.toString(httpEntity);
			  		  
			  		  //parse returned xml
			  		  XMLParser parser = new XMLParser();
				  	  // Kept in a final local so the posted runnable can capture it; the
				  	  // attractions field is assigned only inside that runnable, on the main
				  	  // thread.
				  	  final ArrayList<Attraction> parsed = parser.parseAttractionResponse(datafeedXML);
				  	  
				  	// A null parse result and an empty list both end in quitListView, which shows
				  	// the empty-data text.
				  	if (parsed != null) { 
				  	  if (parsed.size()>0) {
				  		  handler.post(new Runnable(){ 
					   			  public void run() { 
					   				attractions = parsed;
					   				populateListView(); 
					   		}}); 
	   				  }
	   				  else {
	   					  handler.post(new Runnable(){ 
				   			  public void run() { 
				   				quitListView(); 
				   		}}); 
	   				  }
				  	}
			  		else { 
			  			handler.post(new Runnable(){ 
   			  				public void run() { 
   			  					quitListView(); 
   			  		}});
			  		}
	         	    } catch (IOException ex) { 
	        	    	 handler.post(new Runnable(){ 
					   			  public void run() { 
					   				  Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show(); 
					   				  quitListView(); 
					   		}}); 
			  		  } 
	         }
		});
		thread.start();
	}
	
	/**
	 * Returns at once if there are no results, before touching history, the list or the dialog.
	 */
	public void populateListView() {
		if (attractions == null) { return; }

		// Copies the saved lists, puts the current text and result count at index 0, and saves
		// both. Saved ["zoo"]/["12"] followed by a search for "park" with 3 results gives
		// ["park","zoo"]/["3","12"]. Repeated terms are not merged.
		if (addToSearchResults == true) {
			ArrayList<String> arraySearchTerm = new ArrayList<String>(); 
			if (MainFunctions.getArray("SearchTerm", getApplicationContext()) != null) arraySearchTerm.addAll(MainFunctions.getArray("SearchTerm", getApplicationContext()));
			ArrayList<String> arraySearchResults = new ArrayList<String>(); 
			if (MainFunctions.getArray("SearchResults", getApplicationContext()) != null) arraySearchResults.addAll(MainFunctions.getArray("SearchResults", getApplicationContext()));
			
			EditText txtSearch = (EditText) findViewById(R.id.search_txt_search);
			// The term saved is whatever the field holds when results arrive.
			arraySearchTerm.add(0, txtSearch.getText().toString()); 
			if (attractions.size() > 0) arraySearchResults.add(0, Integer.toString(attractions.size()));
			else arraySearchResults.add(0, "-");
			
			MainFunctions.saveArray("SearchTerm", getApplicationContext(), arraySearchTerm); 
			MainFunctions.saveArray("SearchResults", getApplicationContext(), arraySearchResults);
		}
		
		ArrayList<Item> items = new ArrayList<Item>(); 
		
		// Only arryBasicAttraction is refilled; arryBasicName keeps the contest entries, which
		// onItemClick does not read while useSearchResults is false.
		arryBasicAttraction.clear();
		
		if (attractions.size() > 0) {
			for (int x = 0; x < attractions.size(); x++) {
				Attraction thisAttraction = attractions.get(x);
				
				// systemCategory, compared case-insensitively, picks the row type; categories not
				// listed here, such as "ScavengerHunt", are drawn as attraction rows.
				if (thisAttraction.systemCategory.equalsIgnoreCase("Attraction")) { items.add(new Item_Attraction(thisAttraction, false)); 
		    	} else if (thisAttraction.systemCategory.equalsIgnoreCase("Event")) { items.add(new Item_Event(thisAttraction, false)); 
		    	} else if (thisAttraction.systemCategory.equalsIgnoreCase("POI")) { items.add(new Item_POI(thisAttraction, false));
		    	} else if (thisAttraction.systemCategory.equalsIgnoreCase("City")) { items.add(new Item_City(thisAttraction));
		    	} else if (thisAttraction.systemCategory.equalsIgnoreCase("Suggestion")) { items.add(new Item_Suggest(thisAttraction)); 
				} else { items.add(new Item_Attraction(thisAttraction, false));  }
		    	
				// Added for every result whatever its row type, so index x in arryBasicAttraction
				// always matches row x.
				arryBasicAttraction.add(thisAttraction);
			}
	    	
	    	LayoutInflater inflater = LayoutInflater.from(this);
	        ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);  
	        lvSearch = (ListView) findViewById(R.id.search_lv_data);
	        lvSearch.setVisibility(View.VISIBLE);
	        lvSearch.setAdapter(adapter);
	        lvSearch.setOnItemClickListener(this);
	        lvSearch.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray_border)));
	        lvSearch.setDividerHeight(0);
	        
	        TextView tvdata = (TextView) findViewById(R.id.search_tv_data); 
	        if (attractions.size() == 0){ tvdata.setVisibility(View.VISIBLE); }
	        else tvdata.setVisibility(View.GONE);
		}
		
        invalidateOptionsMenu();
		
		//hide keyboard
		InputMethodManager inputManager = (InputMethodManager) SearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(lvSearch.getWindowToken(), 0);
		
		//quit progress dialog
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) { progressDialog.dismiss(); }
			}
		}
		catch (Exception ex) { finish(); startActivity(getIntent()); }
	}
	
	/**
	 * Shared end state for an empty result, a null parse result or a network failure: it shows the
	 * empty-data text, hides the list, rebuilds the menu and dismisses the dialog.
	 */
	public void quitListView() { 
		//members
        TextView tvData = (TextView) findViewById(R.id.search_tv_data); 
        
        //show the empty text
        tvData.setVisibility(View.VISIBLE);
        
        //quit list
        lvSearch = (ListView) findViewById(R.id.search_lv_data);
        lvSearch.setVisibility(View.GONE);
        
        //refresh menu
        invalidateOptionsMenu();
		
		//quit progress dialog
        try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) { progressDialog.dismiss(); }
			}
		}
		catch (Exception ex) { finish(); startActivity(getIntent()); }
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// In contest/history mode, a tap on a saved term puts it back into the search field and
		// re-runs it without saving it again. "Photo" and "Header" rows fall through to the lookup
		// below, where arryBasicAttraction holds null for them, so nothing happens.
		if (useSearchResults == true) {
			
			
			String recent = arryBasicName.get(position);
			if (recent.equalsIgnoreCase("Header") || recent.equalsIgnoreCase("Photo")) {
				
			} else {
				EditText txtSearch = (EditText) SearchActivity.this.findViewById(R.id.search_txt_search);
				txtSearch.setText(recent);
				addToSearchResults = false; 
				getDataFeed();
				return; 
			}
		}
		
		// In results mode the position indexes the result that built that row; null entries do
		// nothing.
		Attraction attractionOne = arryBasicAttraction.get(position);
		if (attractionOne != null) {
			
			// Attraction, Event, POI and unknown categories all open DetailActivity with the
			// Attraction as the "data" extra; ScavengerHunt opens AlertDetailsActivity with the
			// same extra.
			if (attractionOne.systemCategory.equalsIgnoreCase("Attraction")) { //launch detail
		    	Intent i = new Intent(getApplicationContext(), DetailActivity.class); 
		    	i.putExtra("data", attractionOne); 
		    	view.getContext().startActivity(i); 
		    } else if (attractionOne.systemCategory.equalsIgnoreCase("Event")) {
		    	Intent i = new Intent(getApplicationContext(), DetailActivity.class); 
		    	i.putExtra("data", attractionOne); 
		    	view.getContext().startActivity(i); 
		    } else if (attractionOne.systemCategory.equalsIgnoreCase("POI")) {
		    	Intent i = new Intent(getApplicationContext(), DetailActivity.class); 
		    	i.putExtra("data", attractionOne); 
		    	view.getContext().startActivity(i);
		    } else if (attractionOne.systemCategory.equalsIgnoreCase("ScavengerHunt")) {
		    	Intent i = new Intent(getApplicationContext(), AlertDetailsActivity.class); 
		    	i.putExtra("data", attractionOne); 
		    	view.getContext().startActivity(i);
		    } else if (attractionOne.systemCategory.equalsIgnoreCase("City")) { //launch city guide home
		    	
		    	// Sets gpsstatus to "DMA" and stores the city's coordinates and ID in preferences
		    	// before opening CityGuideActivity with CLEAR_TOP; the next onCreate of this
		    	// screen sets it back to "GPS".
		    	MainFunctions.putPref("gpsstatus", "DMA", getApplicationContext()); //set to show dmaid info
		    	MainFunctions.putPref("dmalat", attractionOne.aLatitude, getApplicationContext());
		    	MainFunctions.putPref("dmalon", attractionOne.aLongitude, getApplicationContext());
		    	MainFunctions.putPref("dmaid", attractionOne.dmaID, getApplicationContext());
		    	Intent iGuideHome = new Intent(SearchActivity.this, CityGuideActivity.class); 
		    	iGuideHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iGuideHome); 
		    	
		    } else if (attractionOne.systemCategory.equalsIgnoreCase("Suggestion")) { //open suggest form
		    	// Suggestion rows open the general web screen with type "Suggest" and no
		    	// Attraction extra.
		    	Intent iSuggest = new Intent(getApplicationContext(), GeneralWebsiteActivity.class); 
		    	iSuggest.putExtra("type", "Suggest"); 
		    	view.getContext().startActivity(iSuggest); 
		    } else { //launch detail
		    	Intent i = new Intent(getApplicationContext(), DetailActivity.class); 
		    	i.putExtra("data", attractionOne); 
		    	view.getContext().startActivity(i); 
		    }
		}
	}
	
	
	 @Override
	protected void onStart() {
		 super.onStart();
		 // Paired with reportActivityStop in onStop so analytics counts the screen as visible
		 // between the two calls.
		 GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	 @Override
	 protected void onStop() {
		 super.onStop();
		 try {
		 
		 // lm is assigned in getCurrentLocation, which onResume calls; removing updates here, in
		 // onPause and in onDestroy keeps location updates limited to when the screen is resumed.
		 lm.removeUpdates(locationListener);
		 GoogleAnalytics.getInstance(this).reportActivityStop(this);

		 } catch (Throwable ex) {
			 throw ex;
		 }
	 }

	 @Override
	 protected void onPause() {
		 super.onPause();
		 try {
		 
		 lm.removeUpdates(locationListener);
		 
		 } catch (Throwable ex) {
			 throw ex;
		 }
	 }
	 
	 @Override
	    protected void onDestroy() {	
		 super.onDestroy();
	    	
		 try {
			 
			lm.removeUpdates(locationListener);
			
			// Drops the reference to the last result list.
			attractions = null; 
	    	
	    	MainFunctions.trimCache(this);
	    	
		 } catch (Throwable ex) {
			 throw ex;
		 }
	    }
	
	
	//menu//////////
	 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clears and rebuilds the menu on every call, which invalidateOptionsMenu triggers; the
		// item IDs are integer resources matched in onOptionsItemSelected.
		menu.clear(); 

        // Inflate the menu...
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        menu.add(0, R.integer.menu_filter, 0, R.string.menu_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(0, R.integer.menu_clear_history, 1, R.string.menu_clear_history).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW); 
        
        return true;
    }
	 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { 
	    return super.onPrepareOptionsMenu(menu);
	}
	 
	 
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle indicator with the drawer state restored after creation.
		mDrawerListener.syncState();
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue;
		// The drawer toggle gets the first chance at the click, so the home button opens or closes
		// the drawer.
		if (mDrawerListener.onOptionsItemSelected(item)){
			// handle the drawer toggle clicking
			returnValue = true;
		}
		else
		{				
			// handle the rest of your menu items.
			switch(item.getItemId()) {

		    case R.integer.menu_filter:
		    	Intent iFilter = new Intent(this, FilterActivity.class); 
		    	startActivity(iFilter);
		    	break;
		    	
		    case R.integer.menu_clear_history: 
				// Clears both history keys, then restarts this screen so getSearchContest rebuilds
				// the list from the cleared preferences.
				MainFunctions.putPref("SearchTerm", null, getApplicationContext()); 
				MainFunctions.putPref("SearchResults", null, getApplicationContext());
		    	
		    	Intent iSearch = new Intent(this, SearchActivity.class); 
		    	iSearch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iSearch); 
		    	break;

		    }
			// Reached for every non-drawer item, including the two handled above; super's result
			// is returned.
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Forwards configuration changes so the drawer toggle can update its indicator.
		mDrawerListener.onConfigurationChanged(newConfig);  
	}
	
	//authentication////////////
		public void onClickMember(View v) { 
    		// Starts LoginActivity with no intent flags, so this screen stays underneath it in the
    		// back stack.
    		Intent iSignIn = new Intent(getApplicationContext(), LoginActivity.class); 
    		startActivity(iSignIn); 
    	}
		
		
	}
