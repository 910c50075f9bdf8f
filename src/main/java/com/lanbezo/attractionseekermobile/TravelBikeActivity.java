/*
 * Shows bike locations as map markers above a slide-up list, with a navigation drawer that opens
 * the app's other screens. Each resume stores the device location in shared preferences and checks
 * Google Play services. getDataFeed then fetches and parses an XML feed on a worker thread and
 * posts the result through the static handler to populateListView, or to quitListView when nothing
 * usable arrives. The preferences hold the shared state: latitude/longitude hold the device fix,
 * indlat/indlon and dmalat/dmalon hold alternative centers, and gpsstatus chooses which pair the
 * camera uses. The center flag lets populateListView move the camera on the first load and after
 * onClickReCenter, while quitListView always moves it.
 */
package com.lanbezo.attractionseekermobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.lanbezo.attractionseekermobile.Adapter.Item_Bike;
import com.lanbezo.attractionseekermobile.Adapter.Item_Map_Blank;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_No_Data;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

@SuppressLint("NewApi")
public class TravelBikeActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Assigned on getDataFeed's worker thread before any result is posted, and again in
	 * populateListView; quitListView and the refresh action read it without a lookup of their own.
	 */
	private MapFragment mapFrag;
	private ListView lvLocation;
	private ImageButton btnShowList;
	private ImageButton btnCurrent;
	/**
	 * Fetched again from mapFrag on each rebuild and cleared before new markers are added.
	 */
	GoogleMap googleMap;
	private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerListener;
    // Empty until the first load; null only after onDestroy.
    private ArrayList<Attraction> attractions = new ArrayList<Attraction>();
    /**
     * One tag per drawer row, added in step with the adapter items in onCreate so a clicked
     * position indexes its tag; rows tagged Header match no branch, so clicking them only closes
     * the drawer.
     */
    private ArrayList<String> itemLeft;
    private ListView leftListView;
	private ImageButton ButtonMenu;
	/**
	 * Raw body of the latest feed response, written on the worker thread.
	 */
	private String datafeedXML;
	/**
	 * Reassigned in each onCreate; built without a Looper argument on the main thread, so
	 * runnables posted from the worker run on the UI thread where views can be changed.
	 */
	private static Handler handler;
	private ProgressDialog progressDialog;
	private LocationManager lm;
	// One listener instance, so that removeUpdates unregisters the one that was registered
	private final MyLocationListener locationListener = new MyLocationListener();
	/**
	 * Row-aligned with the bike list adapter: index 0 is null for the blank map row, so list
	 * position p corresponds to element p.
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	/**
	 * String flag holding True or False; populateListView animates the camera only while it is
	 * True and then sets it to False, and onClickReCenter sets it back to True.
	 */
	private String center="True";
	private RelativeLayout rl_LeftList;
	/**
	 * Position of the first marker placed, used by populateListView when a stored device
	 * coordinate is zero; it keeps its earlier value when the first attraction is a Suggestion,
	 * because the marker loop breaks before storing it.
	 */
	private Double firstLat=0.0;
	private Double firstLon=0.0;	
    private Tracker mTracker;
    /**
     * Set to False when getDataFeed takes the DMA branch.
     */
    private String firstDMA="True";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the handler for every thread in the process that has no handler of its own,
		// including the feed worker thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_travelbike);

		// Get tracker.
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);
		
		rl_LeftList = (RelativeLayout) findViewById(R.id.rl_left_list);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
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
        getSupportActionBar().setTitle("Bikes");
        
        // An empty member ID or 0 means not signed in; the same test decides whether the Favorites
        // row is added and which drawer header frame is shown.
        String memberID = MainFunctions.getPref("MemberID", getApplicationContext());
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
        // Item and tag are added together, so list positions and itemLeft indexes stay aligned
        // whether or not this row is present.
        if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0"))
        {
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
        if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0"))
        {
        	frameSignIn.setVisibility(View.INVISIBLE);
        	frameMember.setVisibility(View.VISIBLE);
            
        	String memberName = MainFunctions.getPref("member-name", getApplicationContext());
        	String memberGender = MainFunctions.getPref("member-gender", getApplicationContext());
        	String memberPhoto = MainFunctions.getPref("member-photo", getApplicationContext());
        	ImageView imgProfile = (ImageView) findViewById(R.id.frame_drawer_left_member_profile_img);
        	// Three cases: a null photo triggers checkMemberID, a non-empty photo is loaded into
        	// the view, and an empty one falls back to a drawable chosen by gender.
        	if (memberPhoto == null) {
        		MainFunctions.checkMemberID(getApplicationContext());
        	}
        	else if (!memberPhoto.equalsIgnoreCase(""))
        	{
				ImageLoaderSquare loadSquare = new ImageLoaderSquare(getApplicationContext());
				loadSquare.DisplayImage(memberPhoto, imgProfile);
        	}
        	else
        	{
	           	// Any gender value other than female gets the male drawable.
	           	if (memberGender.equalsIgnoreCase("female"))
	            {
	           		imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.female));
	            }
	            else
	            {
	            	imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.male));
	            }
        	}
            TextView txtName = (TextView) findViewById(R.id.frame_drawer_left_member_profile_name);
            txtName.setText(memberName);
        }
        else
        {
        	frameSignIn.setVisibility(View.VISIBLE);
        	frameMember.setVisibility(View.INVISIBLE);
        }
	        
        LayoutInflater inflater = LayoutInflater.from(this);
        ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);		
		leftListView = (ListView) findViewById(R.id.drawer_left_list);
		leftListView.setAdapter(adapter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The drawer closes before navigating. Each intent uses CLEAR_TOP, so if the
            	// target screen already exists in the task, the activities above it are closed
            	// instead of another copy being added.
            	mDrawerLayout.closeDrawer(rl_LeftList);
            	if (itemLeft.get(position).equalsIgnoreCase("Search"))
            	{
            		Intent iSearch = new Intent(getApplicationContext(), SearchActivity.class);
            		iSearch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(iSearch);
            	}
        		else if (itemLeft.get(position).equalsIgnoreCase("Discover"))
            	{
            		Intent iDiscover = new Intent(getApplicationContext(), DiscoverActivity.class);
            		iDiscover.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(iDiscover);
            	}
        		else if (itemLeft.get(position).equalsIgnoreCase("Events"))
            	{
            		Intent iEvents = new Intent(getApplicationContext(), EventListActivity.class);
            		iEvents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(iEvents);
            	}
        		else if (itemLeft.get(position).equalsIgnoreCase("Map"))
            	{
        			Intent iMap = new Intent(getApplicationContext(), LocationActivity.class);
            		iMap.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(iMap);
            	}
        		else if (itemLeft.get(position).equalsIgnoreCase("Favorites"))
            	{
        			Intent iFavorites = new Intent(getApplicationContext(), FavoriteActivity.class);
            		iFavorites.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(iFavorites);
            	}            	
        		else if (itemLeft.get(position).equalsIgnoreCase("Wish List"))
            	{
        			Intent iWishList = new Intent(getApplicationContext(), WishListActivity.class);
            		iWishList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(iWishList);
            	}
        		else if (itemLeft.get(position).equalsIgnoreCase("Transit"))
            	{
            		Intent iTransit = new Intent(getApplicationContext(), TravelActivity.class);
            		iTransit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(iTransit);
            	}
        		else if (itemLeft.get(position).equalsIgnoreCase("Bikes"))
            	{
            		Intent iBikes = new Intent(getApplicationContext(), TravelBikeActivity.class);
            		iBikes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(iBikes);
            	}
        		else if (itemLeft.get(position).equalsIgnoreCase("Parking"))
            	{
            		Intent iParking = new Intent(getApplicationContext(), ParkingActivity.class);
            		iParking.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(iParking);
            	}
            	else if (itemLeft.get(position).equalsIgnoreCase("Alerts"))
            	{
            		Intent iMessages = new Intent(getApplicationContext(), MessagesActivity.class);
            		iMessages.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(iMessages);
            	}
            }
		});
		
		
        //MOBILE AD
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// getDataFeed posts every result through this handler and first runs from onResume, which
		// comes after onCreate, so the handler is always set by then.
		handler = new Handler();
		
		//init progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		// Indeterminate spinner; getDataFeed shows it, and populateListView, quitListView or a
		// Play services failure dismisses it.
		progressDialog.setIndeterminate(true);
	}	
	
	protected boolean isRouteDisplayed() {
	  return false;
	}
 	
    @Override
    protected void onResume() {
 
        super.onResume();
 
        // Runs on every resume, so returning to this screen refreshes the location and reloads the
        // feed.
        getCurrentLocation();
 
    }
       
 
    protected void getCurrentLocation() {
        try {
 
        	// Kept in a field so onPause, onStop and onDestroy can unregister the listener.
        	lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        	boolean isGPSEnabled=false;
        	boolean isNetworkEnabled=false;
        	  // On Amazon devices the provider flags come from the declared hardware features, not
        	  // from whether each provider is switched on in settings.
        	  if(Build.MANUFACTURER.equalsIgnoreCase("Amazon")){

        		  //Kindle Fire
        		  isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        		  isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        	  }
        	  else{
        	   //Other Android
        	   isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        	       isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        	  }
            
            
            // With neither provider, no updates are requested and all four location prefs are set
            // to the resource defaults.
            if (!isGPSEnabled && !isNetworkEnabled) {
            	MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
             	MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
            	MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
            	MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
            } else {
 
                // Network is handled before GPS, so when both have a last known fix, the GPS
                // values written afterwards win.
                if (isNetworkEnabled) {
                    
                	// Registers the single shared listener, which keeps rewriting the same four
                	// prefs until onPause removes it.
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
            e.printStackTrace();
        }        

        // Reached even when the location lookup above throws, since that catch only prints the
        // trace. Without Play services the feed is never requested; an error dialog and a toast
        // with the status code are shown instead.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS){
            int requestCode = 1122;
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            errorDialog.show();
            Toast.makeText(getApplicationContext(), "err" + status, Toast.LENGTH_SHORT).show();
            
			try
			{
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}	
			} catch (Exception e) {
				// If dismissing the dialog throws, the screen is restarted by finishing and
				// relaunching its own intent.
				finish();
				startActivity(getIntent());
			}         
        }
        else {
        	getDataFeed();
        }
    }    
    
    
	/**
	 * Shows the dialog, then runs the preference updates, HTTP request and parsing on a new
	 * thread; every outcome is posted back through handler, so only UI-thread code touches views.
	 * Each call starts its own thread, so overlapping calls can each post a result.
	 */
	public void getDataFeed(){
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		Thread thread = new Thread(new Runnable(){
		    @Override
		    public void run() {
				try {

					//Variable
					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					String gpsStatus = MainFunctions.getPref("gpsstatus", getApplicationContext());
					mapFrag = ((MapFragment) getFragmentManager().findFragmentById(R.id.travelbike_mv_map));
					Double gpslat = Double.valueOf(MainFunctions.getPref("latitude", getApplicationContext())).doubleValue();
					Double gpslon = Double.valueOf(MainFunctions.getPref("longitude", getApplicationContext())).doubleValue();
					Double dmalat = Double.valueOf(MainFunctions.getPref("dmalat", getApplicationContext())).doubleValue();
					Double dmalon = Double.valueOf(MainFunctions.getPref("dmalon", getApplicationContext())).doubleValue();
					// gpsstatus decides what goes into indlat/indlon. DMA copies the dma pair, IND
					// keeps whatever the refresh action stored, and other statuses use the device
					// fix. Example: status GPS with 0.0, 0.0 stores the defaults, while 41.5,
					// -81.7 is copied unchanged.
					if (gpsStatus.equalsIgnoreCase("DMA"))
					{
						MainFunctions.putPref("indlat", String.valueOf(dmalat), getApplicationContext());
						MainFunctions.putPref("indlon", String.valueOf(dmalon), getApplicationContext());
						firstDMA="False";
					}
					else if (gpsStatus.equalsIgnoreCase("IND"))
					{
						//Do nothing with IND Checkbox
					}
					else
					{
						// Both coordinates must equal zero for the defaults to be used; a fix with
						// only one zero coordinate is still treated as valid.
						if (gpslat == 0.00 && gpslon == 0.00)
						{
							MainFunctions.putPref("indlat", getResources().getString(R.string.latitude_default), getApplicationContext());
			             	MainFunctions.putPref("indlon", getResources().getString(R.string.longitude_default), getApplicationContext());
						}
						else
						{
							if (gpsStatus.equalsIgnoreCase("GPS"))
							{
								MainFunctions.putPref("indlat", String.valueOf(gpslat), getApplicationContext());
								MainFunctions.putPref("indlon", String.valueOf(gpslon), getApplicationContext());
							}
							else
							{
								// A status other than DMA, IND or GPS, with a nonzero fix, resets
								// the device pair to the defaults and leaves indlat/indlon
								// unchanged.
								MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
								MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
							}
						}
					}
	
					String base = MainFunctions.updateQueryString(getApplicationContext());	
			    	// Query parameters from updateQueryString are appended to the stored dataurl
			    	// plus the travelbike path.
			    	String datafeedURL = dataurl + "/mobile/v3/travelbike.aspx?" + base;
			    	DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					// Connect and socket read timeouts are both 20000 ms; either one expiring
					// raises an IOException, which is handled below.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);	// Timeout Limit
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);
					HttpPost httpPost = new HttpPost(datafeedURL);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					datafeedXML = EntityUtils.toString(httpEntity);
	
					XMLParser parser = new XMLParser();
					final ArrayList<Attraction> parsed = parser.parseAttractionResponse(datafeedXML);	
					// A null result and an empty list both end in quitListView, which shows the
					// no-data row.
					if (parsed != null) {
						if(parsed.size() > 0) {
							/*
							 * Prepare listview
							 */
							handler.post(new Runnable(){
								public void run(){
									// Left null once the screen is destroyed, so populateListView then returns at once.
									if (attractions != null) { attractions = parsed; }
									populateListView();
								}
							});
						}
						else {
							handler.post(new Runnable(){
								public void run(){
									quitListView();
								}
							});
						}
					}
					else {
						handler.post(new Runnable(){
							public void run(){
								quitListView();
							}
						});
					}
				}
				catch(IOException e){

					// Network or read failures post a long toast and then the no-data list, both
					// on the UI thread.
					handler.post(new Runnable(){
						public void run(){

							Toast toastError = Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG);
							toastError.show();
							quitListView();
						}
					});
				}
		    }
		});
		thread.start();  		

	}

	/**
	 * Rebuilds the list and map from attractions on the UI thread: a blank map row, one bike row
	 * per attraction, markers, the You are here star and possibly a camera move. The dialog is
	 * dismissed at the end in every case.
	 */
	public void populateListView(){
		if (attractions == null) { return; }
		//LIST OF ARRAY
		//RELATED TO LISTVIEW
		ArrayList<Item> items = new ArrayList<Item>();
		arryBasicAttraction.clear();

		//ITEM #0
    	items.add(new Item_Map_Blank());
    	arryBasicAttraction.add(null);

		// An empty attractions list skips all list and map work, leaving the previous views as
		// they were; only the menu refresh and dialog dismissal still run.
		if (attractions.size() > 0) {
			for(int x=0; x<attractions.size(); x++) {
	
				Attraction thisAttraction = attractions.get(0+x);
				
				items.add(new Item_Bike(thisAttraction));
				arryBasicAttraction.add(thisAttraction);
			}
	
			/*
			 * Prepare listview
			 */
			lvLocation = (ListView) findViewById(R.id.travelbike_lv_data);
			btnShowList = (ImageButton) findViewById(R.id.travelbike_btn_showlist);
			btnCurrent = (ImageButton) findViewById(R.id.travelbike_btn_recenter);
			LayoutInflater inflater = LayoutInflater.from(this);
			ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);		
			lvLocation.setAdapter(adapter);
			lvLocation.setOnItemClickListener(this);
			//hide divider
			lvLocation.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray_border)));
			// A divider height of 0 hides the divider whatever its colour.
			lvLocation.setDividerHeight(0);
	
			mapFrag = ((MapFragment) getFragmentManager().findFragmentById(R.id.travelbike_mv_map));
			googleMap = mapFrag.getMap();
			// Removes the previous load's markers, including the star, before the new set is
			// added.
			googleMap.clear();
			
			Attraction attractionOne;
			for(int x=0; x<attractions.size(); x++) {
	    		attractionOne = attractions.get(0+x);
	    		// Markers stop at the first suggestion entry
	    		if (attractionOne.systemCategory.equalsIgnoreCase("Suggestion"))
	    		{
	    			break;
	    		}
	    		//Tell some information to google mapview
				//and its marker
				MarkerOptions marker = new MarkerOptions();
	    		// Coordinates are parsed from the attraction's strings, and bindImage's int result
	    		// is used as the drawable resource for the icon.
	    		Double lat = Double.valueOf(attractionOne.aLatitude);
	    		Double lng = Double.valueOf(attractionOne.aLongitude);
	    		int RID=attractionOne.bindImage(getApplicationContext());
	        	googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
	        			.title(attractionOne.title)
	        			.icon(BitmapDescriptorFactory.fromResource(RID))
	        			.snippet(attractionOne.subtitle)); 
	        	// The click listener and the info-window adapter are set on the map, not on the
	        	// marker, so each pass replaces the previous one and all markers share the last
	        	// instance.
	        	googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
					}
				});
				// x is 0 only for the first attraction, so firstLat/firstLon hold the first
				// marker's position.
				if (x==0)
					{
						firstLat=lat;
						firstLon=lng;
					}
				googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			            // Use default InfoWindow frame
						@Override
			            public View getInfoWindow(Marker arg0) {
			            	return null;
			            }

			            // Defines the contents of the InfoWindow
						@Override
			            public View getInfoContents(Marker arg0) {

			                // Getting view from the layout file googlemap_popup_bikes
			                View v = getLayoutInflater().inflate(R.layout.googlemap_popup_bikes, null);

			                // Getting reference to the TextView to set the title
			                TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

			                // Setting the title
			                tvTitle.setText(arg0.getTitle());

			                // Getting reference to the TextView to set the subtitle
			                TextView tvSubTitle = (TextView) v.findViewById(R.id.tv_subtitle);

			                // Setting the subtitle
							tvSubTitle.setText(arg0.getSnippet());

			                // Returning the view containing InfoWindow contents
			                return v;

			            }

					});
			}
			
			String gpsLat = MainFunctions.getPref("latitude", getApplicationContext());
			String gpsLon = MainFunctions.getPref("longitude", getApplicationContext());		
			Double ctrlat = Double.parseDouble(gpsLat);
			Double ctrlng = Double.parseDouble(gpsLon);
			
		
			LatLng latLngYAH = new LatLng(ctrlat, ctrlng);
			// The star is drawn only if both device coordinates are nonzero.
			if ((ctrlat.doubleValue() != 0.00) && (ctrlng.doubleValue() != 0.00))
			{
				googleMap.addMarker(new MarkerOptions().position(latLngYAH)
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
			// Zero device coordinates are replaced one at a time, first by the first marker and
			// then by the resource default. Example: a 0.0, 0.0 fix with the first marker at 41.5,
			// -81.7 centers on 41.5, -81.7; if firstLat is still 0.0, the default latitude is used
			// instead.
			if (ctrlat.doubleValue()==0)
				ctrlat=firstLat;
			if (ctrlng.doubleValue()==0)
				ctrlng=firstLon;
			if (ctrlat.doubleValue()==0)
				ctrlat= Double.parseDouble(getResources().getString(R.string.latitude_default));
			if (ctrlng.doubleValue()==0)
				ctrlng= Double.parseDouble(getResources().getString(R.string.longitude_default));
			LatLng latLng = new LatLng(ctrlat, ctrlng);
			// DMA or IND status replaces the result with the stored dma or ind pair; the zero
			// checks above apply only to the device pair.
			if (gpsstatus.equalsIgnoreCase("DMA"))
				latLng = new LatLng(ctrdmalat, ctrdmalng);
			else if (gpsstatus.equalsIgnoreCase("IND"))
				latLng = new LatLng(ctrindlat, ctrindlng);
			
			// The camera moves only while center is True; setting it to False keeps later reloads,
			// such as the refresh action, from moving the map away from where it was left.
			if (center.equalsIgnoreCase("True"))
			{
				if (gpsstatus.equalsIgnoreCase("DMA"))
					latLng = new LatLng(ctrdmalat, ctrdmalng);
				else if (gpsstatus.equalsIgnoreCase("IND"))
					latLng = new LatLng(ctrindlat, ctrindlng);
		        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 14);
		        mapFrag.getMap().animateCamera(cameraUpdate);
		        center="False";
			}
				
		}
		
		
        // Makes the options menu rebuild through onCreateOptionsMenu.
        invalidateOptionsMenu();
		try
		{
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
	 * Shows the map row and a single no-data row, redraws the star and always animates the camera.
	 * Both arryBasicAttraction entries are null because neither row has an attraction. Zero device
	 * coordinates are not replaced here, so status GPS with a 0.0, 0.0 fix centers the camera on
	 * 0.0, 0.0.
	 */
	public void quitListView(){
		//LIST OF ARRAY
		//RELATED TO LISTVIEW
		ArrayList<Item> items = new ArrayList<Item>();
		arryBasicAttraction.clear();

		//ITEM #0
    	items.add(new Item_Map_Blank());
    	arryBasicAttraction.add(null);

		items.add(new Item_No_Data(getResources().getString(R.string.text_travelbikenodata)));
		arryBasicAttraction.add(null);

		/*
		 * Prepare listview
		 */
		lvLocation = (ListView) findViewById(R.id.travelbike_lv_data);
		btnShowList = (ImageButton) findViewById(R.id.travelbike_btn_showlist);
		btnCurrent = (ImageButton) findViewById(R.id.travelbike_btn_recenter);
		LayoutInflater inflater = LayoutInflater.from(this);
		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);		
		lvLocation.setAdapter(adapter);
		lvLocation.setOnItemClickListener(this);

		String gpsLat = MainFunctions.getPref("latitude", getApplicationContext());
		String gpsLon = MainFunctions.getPref("longitude", getApplicationContext());		
		Double ctrlat = Double.parseDouble(gpsLat);
		Double ctrlng = Double.parseDouble(gpsLon);
		
		// mapFrag was set by getDataFeed's worker before it posted to this method.
		googleMap = mapFrag.getMap();
		googleMap.clear();
		
		LatLng latLngYAH = new LatLng(ctrlat, ctrlng);
		if ((ctrlat.doubleValue() != 0.00) && (ctrlng.doubleValue() != 0.00))
		{
			googleMap.addMarker(new MarkerOptions().position(latLngYAH)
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
		LatLng latLng = new LatLng(ctrlat, ctrlng);
		if (gpsstatus.equalsIgnoreCase("DMA"))
			latLng = new LatLng(ctrdmalat, ctrdmalng);
		else if (gpsstatus.equalsIgnoreCase("IND"))
			latLng = new LatLng(ctrindlat, ctrindlng);
		
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 14);
        mapFrag.getMap().animateCamera(cameraUpdate);
		
        invalidateOptionsMenu();
		try
		{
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
	 * Only the map row at position 0 reacts: it slides the list down out of view and shows the
	 * show-list and recenter buttons; bike rows do nothing when clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    if (position == 0)
	  		{
	    		
			    Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
			  	lvLocation.startAnimation(bottomDown);
    			lvLocation.setVisibility(View.GONE);
    			
    			btnShowList.setVisibility(View.VISIBLE);
    			btnCurrent.setVisibility(View.VISIBLE);
	  		} 
	}    
	
	/**
	 * Reverse of onClickHideList: slides the list up and hides both map buttons.
	 */
	public void onClickShowList(View v)
	{
		Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
	  	lvLocation.startAnimation(bottomUp);
	  	lvLocation.setVisibility(View.VISIBLE);
	  	
	  	btnShowList.setVisibility(View.GONE);
	  	btnCurrent.setVisibility(View.GONE);		
	}

	public void onClickHideList(View v)
	{
		Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
	  	lvLocation.startAnimation(bottomDown);
	  	lvLocation.setVisibility(View.GONE);
	  	
	  	btnShowList.setVisibility(View.VISIBLE);
	  	btnCurrent.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Switching to GPS makes getDataFeed copy the device fix into indlat/indlon, and setting
	 * center to True lets populateListView move the camera there.
	 */
	public void onClickReCenter(View v)
	{
		MainFunctions.putPref("gpsstatus", "GPS", getApplicationContext());
  		this.center="True";
		getDataFeed();
	}

    @Override
    protected void onStart() {
        super.onStart();
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // lm is set in getCurrentLocation from onResume, which always comes before pause or
            // stop; removing this one listener instance ends its updates from both providers.
            lm.removeUpdates(locationListener);
        } finally {
        }
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Matches the requests made in onResume, so location updates run only while the screen
            // is in the foreground.
            lm.removeUpdates(locationListener);
        } finally {
        }
    }
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            lm.removeUpdates(locationListener);
            attractions = null;
            MainFunctions.trimCache(this);
        } finally {
        }
    }	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated invalidateOptionsMenu calls from adding the guide item
        // again; its ID is R.integer.menu_guide, which onOptionsItemSelected matches.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        menu.add(0, R.integer.menu_guide, 0, R.string.menu_guide).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }
	
    /**
     * On selecting action bar icons
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The drawer toggle handles the home button before any other item.
    	if (mDrawerListener.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle item selection
        switch (item.getItemId()) {
            case R.integer.menu_guide:
            	Intent iCityGuide = new Intent(this, CityGuideActivity.class);
            	iCityGuide.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(iCityGuide);
                return super.onOptionsItemSelected(item);
            // Stores the current camera target as the IND center, then reloads, so the next
            // request is made after indlat/indlon hold the map position. The case falls through to
            // default and returns the superclass result.
            case R.id.action_refresh:
        		MainFunctions.putPref("gpsstatus", "IND", getApplicationContext());
        		Double maplat = mapFrag.getMap().getCameraPosition().target.latitude;
        		Double maplon = mapFrag.getMap().getCameraPosition().target.longitude;
        		MainFunctions.putPref("indlat", String.valueOf(maplat), getApplicationContext());
				MainFunctions.putPref("indlon", String.valueOf(maplon), getApplicationContext());
        		getDataFeed();
            default:
                return super.onOptionsItemSelected(item);
        }
    }    

    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerListener.syncState();
    }
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the configuration change to the drawer toggle so its indicator stays in sync.
        mDrawerListener.onConfigurationChanged(newConfig);
    }

	/*
	 * Determine Current Location by using MyLocationListener class
	 */
	private class MyLocationListener implements LocationListener {
		/**
		 * Each non-null fix overwrites both the working pair and the device pair, so the next
		 * getDataFeed or rebuild reads the newest position; the provider callbacks below are
		 * empty.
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
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}  
	
	public void onClickMember(View v){
		// Opens sign-in without CLEAR_TOP, unlike the drawer entries.
		Intent iSignIn = new Intent(getApplicationContext(),LoginActivity.class);
		startActivity(iSignIn);	
	}	    	    
}
