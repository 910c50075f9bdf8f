/*
 * Shows a list of transit entries downloaded from a server, alongside a left navigation drawer
 * that links to the app's other screens. onCreate builds the drawer, the banner ad, the
 * main-thread Handler and the progress dialog. Each onResume runs getCurrentLocation, which saves
 * the device position to preferences, registers two location listeners and then calls getDataFeed.
 * getDataFeed fetches and parses XML on a worker thread and posts either populateListView or
 * quitListView back to the UI thread. populateListView keeps arryBasicAttraction in row order, so
 * onItemClick can map a tapped position back to its Attraction and choose a screen from its
 * travelType or systemCategory.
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
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_Travel;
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
 * Taps on the result list come to this class's onItemClick; the drawer list uses its own anonymous
 * listener instead.
 */
public class TravelActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	
	private Tracker mTracker;
	/**
	 * Runs parallel to the drawer's item list: entry n is the key for drawer row n, and "Header"
	 * placeholders keep the positions aligned.
	 */
	private ArrayList<String> itemLeft;
	
	//Travel
	private ArrayList<Attraction> attractions;
	/**
	 * Holds the attractions in the order of the rows shown, so index n is the Attraction behind
	 * list row n; populateListView refills it on every refresh.
	 */
	private ArrayList<Attraction> arryBasicAttraction=new ArrayList<Attraction>();
	private ListView lvTravel;
	private ListView lv_full;
	/**
	 * Raw response body of the latest fetch; it is written on the worker thread.
	 */
	private String datafeedXML;
	/**
	 * Static and created in onCreate on the main thread, so runnables posted to it from the fetch
	 * thread run on the UI thread; each new activity instance replaces it.
	 */
	private static Handler handler; 
	/**
	 * Set in getCurrentLocation; onPause, onStop and onDestroy call removeUpdates on it.
	 */
	private LocationManager lm;
	// Kept so the same listeners can be unregistered later
	private final MyLocationListener networkListener = new MyLocationListener();
	private final MyLocationListener gpsListener = new MyLocationListener();
	
	//Left Navigation Drawer
	private DrawerLayout mDrawerLayout;
	private ListView leftListView;
	private RelativeLayout rl_LeftList;
	private ActionBarDrawerToggle mDrawerListener;
	
	/**
	 * getDataFeed shows this dialog at the start of each fetch, and populateListView or
	 * quitListView dismisses it.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Becomes the handler for any thread in the process that has none of its own, including
		// the fetch thread started in getDataFeed.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(TravelActivity.this));
		
		setContentView(R.layout.activity_travel);
		
		// Obtain the shared Tracker instance.
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);
		
		rl_LeftList=(RelativeLayout)findViewById(R.id.rl_left_list);
		//Left Nav
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		// On open and on close, invalidateOptionsMenu rebuilds the action bar menu and syncState
		// redraws the toggle's indicator to match the drawer.
		mDrawerListener = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.leftNavOpen, R.string.leftNavClose) {
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
				syncState();
			}
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView); 
				invalidateOptionsMenu();
				syncState();
			}
		};
		
		mDrawerLayout.setDrawerListener(mDrawerListener);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The home button acts as the drawer toggle; its taps reach onOptionsItemSelected, which
		// hands them to mDrawerListener first.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Transit");
		
		// An empty string or "0" counts as signed out, both here and for the sign-in/member frames
		// below.
		String memberID=MainFunctions.getPref("MemberID", this.getApplicationContext());
		
		// Every items.add is paired with an itemLeft.add, so the two lists stay the same length;
		// for example, Alerts is at index 6 when signed in and at index 5 when signed out, because
		// Favorites comes before it.
		ArrayList<Item> items = new ArrayList<Item>();
		itemLeft=new ArrayList<String>();
		items.add(new Item_Nav_Header("Places",R.drawable.placesgray));
        itemLeft.add("Header");
        items.add(new Item_Nav_Button("Search"));
        itemLeft.add("Search");
        items.add(new Item_Nav_Button("Discover"));
        itemLeft.add("Discover");
        items.add(new Item_Nav_Button("Events"));
        itemLeft.add("Events");
        items.add(new Item_Nav_Button("Map"));
        itemLeft.add("Map");
        // Only a signed-in member gets the Favorites row.
        if (memberID.equalsIgnoreCase("") || memberID.equalsIgnoreCase("0")){
        	//nothing
        } else{
        	items.add(new Item_Nav_Button("Favorites"));
        	itemLeft.add("Favorites");
        }
        items.add(new Item_Nav_Message());
        itemLeft.add("Alerts");
        items.add(new Item_Nav_Header("Getting There",R.drawable.exploregray));
        itemLeft.add("Header");
        items.add(new Item_Nav_Button("Transit"));
        itemLeft.add("Transit");
        items.add(new Item_Nav_Button("Bikes"));
        itemLeft.add("Bikes");
        items.add(new Item_Nav_Button("Parking"));
        itemLeft.add("Parking");
        
		FrameLayout frameMember=(FrameLayout)findViewById(R.id.frame_drawer_left_member);
		FrameLayout frameSignIn=(FrameLayout)findViewById(R.id.frame_drawer_left_sign_in);
        // Exactly one of the two frames is visible; INVISIBLE keeps the hidden frame's layout
        // space.
        if (memberID.equalsIgnoreCase("") || memberID.equalsIgnoreCase("0")){
        	frameSignIn.setVisibility(View.VISIBLE);
    		frameMember.setVisibility(View.INVISIBLE);
        }else{
        	frameSignIn.setVisibility(View.INVISIBLE);
    		frameMember.setVisibility(View.VISIBLE);
    		
    		String memberName=MainFunctions.getPref("member-name", getApplicationContext());
    		String memberGender=MainFunctions.getPref("member-gender", getApplicationContext());
    		String memberPhoto=MainFunctions.getPref("member-photo", getApplicationContext());
    		
    		ImageView imgProfile=(ImageView)findViewById(R.id.frame_drawer_left_member_profile_img);
    		// When the photo preference is null, MainFunctions.checkMemberID is called and the
    		// profile image is left as it is. An empty photo falls back to a drawable chosen by
    		// gender: "female" in any letter case gives the female image, and every other value
    		// gives the male image.
    		if (memberPhoto==null){
    			MainFunctions.checkMemberID(this.getApplicationContext());
    		} else{
    			if (!memberPhoto.equalsIgnoreCase("")){
    				ImageLoaderSquare loadSquare=new ImageLoaderSquare(this.getApplicationContext());
    				loadSquare.DisplayImage(memberPhoto, imgProfile);
    			}else{
    				if (memberGender.equalsIgnoreCase("female")){
    					imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.female));
    				} else{
    					imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.male));
    				}
    			}
    		}
    		// The name is set in every signed-in branch, whatever happened with the photo.
    		TextView txtName=(TextView)findViewById(R.id.frame_drawer_left_member_profile_name);
    		txtName.setText(memberName);
        }
        
        LayoutInflater inflater = LayoutInflater.from(this);
        ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
        
		leftListView=(ListView)findViewById(R.id.drawer_left_list);
        leftListView.setAdapter(adapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The drawer closes before any navigation, so a tap on a "Header" row, which
				// matches no branch, only closes it.
				mDrawerLayout.closeDrawer(rl_LeftList);
				
				// Keys are compared case-insensitively against itemLeft.get(position), so this
				// relies on itemLeft staying aligned with the adapter's rows.
				if(itemLeft.get(position).equalsIgnoreCase("Search")){
					Intent iSearch = new Intent(getApplicationContext(),SearchActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task,
					// the activities above it are finished instead of a second copy being stacked.
					iSearch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iSearch);
				}else if(itemLeft.get(position).equalsIgnoreCase("Discover")){
					Intent iDiscover = new Intent(getApplicationContext(),DiscoverActivity.class);
					iDiscover.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iDiscover);
				}else if(itemLeft.get(position).equalsIgnoreCase("Events")){
					Intent iEvent = new Intent(getApplicationContext(),EventListActivity.class);
					iEvent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iEvent);
				}else if(itemLeft.get(position).equalsIgnoreCase("Map")){
					Intent iLocation = new Intent(getApplicationContext(),LocationActivity.class);
					iLocation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iLocation);
				}else if(itemLeft.get(position).equalsIgnoreCase("Favorites")){
					Intent iFavorites = new Intent(getApplicationContext(),FavoriteActivity.class);
					iFavorites.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iFavorites);
				}else if(itemLeft.get(position).equalsIgnoreCase("Wish List")){
					Intent iWishList = new Intent(getApplicationContext(),WishListActivity.class);
					iWishList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iWishList);
				}else if(itemLeft.get(position).equalsIgnoreCase("Transit")){
					// Transit opens this same activity class, so choosing it while here clears the
					// stack back to the existing instance.
					Intent iTransit = new Intent(getApplicationContext(),TravelActivity.class);
					iTransit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iTransit);
				}else if(itemLeft.get(position).equalsIgnoreCase("Bikes")){
					Intent iBikes = new Intent(getApplicationContext(),TravelBikeActivity.class);
					iBikes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iBikes);
				}else if(itemLeft.get(position).equalsIgnoreCase("Parking")){
					Intent iParking = new Intent(getApplicationContext(),ParkingActivity.class);
					iParking.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iParking);
				}else if(itemLeft.get(position).equalsIgnoreCase("Alerts")){
					Intent iAlerts = new Intent(getApplicationContext(),MessagesActivity.class);
					iAlerts.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iAlerts);
				}
			}
        });
		//End Left Nav		
        lv_full = (ListView)findViewById(R.id.travel_lv_data);
        
        // Requests a banner ad with a default AdRequest; no targeting is set.
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        handler = new Handler();	  
        // Created here but only shown by getDataFeed, which runs after onResume.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setIndeterminate(true);
    }
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Every resume refreshes the location and, through getCurrentLocation, fetches the feed
		// again, so coming back to the screen reloads the list.
		getCurrentLocation();
	}
	
	protected void getCurrentLocation() {
		try{
			lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			
			//on Amazon devices check the hardware features, otherwise the provider state
			boolean isGPSEnabled;
			boolean isNetworkEnabled;
			// On Amazon devices the flags come from hardware features, so true means the hardware
			// exists, not that the provider is switched on.
			if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")){
				isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
				isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
			} else {
				isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
			
			// With neither source available, the default coordinates from string resources go into
			// all four preference keys.
			if (!isGPSEnabled && !isNetworkEnabled) {
				MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
				MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
				MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
			}else{
				// Network is handled before GPS, so if both have a cached fix the GPS values
				// overwrite the network ones; for example, a network fix of 10.0 followed by a GPS
				// fix of 10.5 leaves "latitude" at "10.5".
				if (isNetworkEnabled) {
					// Minimum time and distance come from integer resources; the listener is a
					// field so that the same instance can be passed to removeUpdates later.
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), networkListener);
					if (lm != null) {
						// getLastKnownLocation returns null when the provider has no cached fix,
						// and in that case the preferences keep their earlier values.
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
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), gpsListener);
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
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The feed is requested whatever the location step managed to do, after any preferences
		// above have been written.
		getDataFeed();	
	}
	
	
	public void getDataFeed() {
		
		// The dialog is shown only if it isn't already showing, so quick repeated resumes don't
		// stack calls to show.
		if (progressDialog != null && !progressDialog.isShowing()) {
		    progressDialog.show();
		}
		// The network request runs off the main thread; every result, including failure, goes back
		// through handler.post.
		Thread t = new Thread(new Runnable() {
		  public void run() {
			  try {
				String datafeedURL="";
				 String dataurl=MainFunctions.getPref("dataurl", getApplicationContext());
				 
				 String base=MainFunctions.updateQueryString(getApplicationContext());
					// The URL is the "dataurl" preference, then a fixed path, then the query
					// string built by MainFunctions.updateQueryString.
					datafeedURL=dataurl+"/mobile/v3/travel.aspx?"+base;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect timeout and the socket read timeout are 20000 ms; going past
				// either throws an IOException subtype, which is handled below.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				httpClient.setParams(httpParameters);
				
				// Sent as POST with every parameter in the URL and no request body.
				HttpPost httpPost = new HttpPost(datafeedURL);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				datafeedXML = EntityUtils.toString(httpEntity);
				
				XMLParser parser = new XMLParser();
				// Declared final so that the posted runnables can capture it.
				final ArrayList<Attraction> parsed = parser.parseAttractionResponse(datafeedXML);
				
				// A null result and an empty list both lead to quitListView; only a non-empty list
				// is assigned to attractions.
				if (parsed!=null){
					if (parsed.size()>0){
						handler.post(new Runnable() {
				              public void run() {
				            	  // The assignment happens on the UI thread, the same thread where
				            	  // populateListView and onItemClick read the list.
				            	  attractions = parsed;
				            	  populateListView();
				              }
				        });
					}else{
						handler.post(new Runnable() {
				              public void run() {
				            	  quitListView();
				              }
				        });
					}
				}else{
					handler.post(new Runnable() {
			              public void run() {
			            	  quitListView();
			              }
			        });
				}
			  } catch (IOException e) {
				  
					// An IOException, which includes the timeouts, shows a long toast and then the
					// empty state.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...",Toast.LENGTH_LONG).show();
							quitListView();
						}
					});
			  }
		    
		  }
		});
		
		t.start();
		 
	}
	
    /**
     * Builds one Item_Travel row per attraction and attaches a fresh adapter; afterwards it
     * rebuilds the menu and dismisses the progress dialog.
     */
    public void populateListView() {
    	if (attractions == null) { return; }
    	ArrayList<Item> items = new ArrayList<Item>();
    	
    	// Clearing first stops repeated refreshes from appending to the old list, which would
    	// break the match between position and index.
    	arryBasicAttraction.clear();
		if (attractions.size()>0){
			if (attractions.size()>0){
	    		for (int x = 0; x < attractions.size(); x++) { 
	        		Attraction thisAttraction = attractions.get(x);
	        		
	        		// Passes false for entries whose systemCategory is "Suggestion" and true for
	        		// all others.
	        		if (thisAttraction.systemCategory.equalsIgnoreCase("Suggestion")){
	        			items.add(new Item_Travel(thisAttraction,false));
	        		} else{
	        			items.add(new Item_Travel(thisAttraction,true));
	        		}
	        		// Added in the same loop and order as items, so arryBasicAttraction.get(n) is
	        		// the entry behind row n.
	        		arryBasicAttraction.add(thisAttraction);
	    		}
	    	}
	    	
			lvTravel= (ListView)findViewById(R.id.travel_lv_data);
			// Makes the list visible again, since an earlier quitListView may have hidden it.
			lvTravel.setVisibility(View.VISIBLE);
			
			LayoutInflater inflater = LayoutInflater.from(this);
            ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);							           		
	    	lvTravel.setAdapter(adapter);
	    	lvTravel.setOnItemClickListener(this);
	    	// Use a ColorDrawable to define the divider color
    		lvTravel.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray)));
    		// Set the height
    		lvTravel.setDividerHeight(0);
    		
    		TextView tvdata = (TextView)findViewById(R.id.travel_tv_nodata);
    		if (attractions.size()==0){
    			tvdata.setVisibility(View.VISIBLE);
    		}else{
    			tvdata.setVisibility(View.GONE);
    		}
		}
		
		// Rebuilds the options menu through onCreateOptionsMenu.
		invalidateOptionsMenu();
		
		// If dismissing the dialog throws, the activity finishes and restarts itself with its own
		// intent.
		try{
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}catch(Exception ex){
			TravelActivity.this.finish();
			TravelActivity.this.startActivity(TravelActivity.this.getIntent());
		}
   }
    
   /**
    * Shows the no-data text, hides the list and dismisses the dialog; attractions and
    * arryBasicAttraction keep whatever they held before.
    */
   public void quitListView() {
   	TextView tvdata = (TextView)findViewById(R.id.travel_tv_nodata);
	tvdata.setVisibility(View.VISIBLE);
    
	lvTravel= (ListView)findViewById(R.id.travel_lv_data);
	lvTravel.setVisibility(View.GONE);
    
   	invalidateOptionsMenu();
   	
   	try{
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
   	}catch(Exception ex){
   		TravelActivity.this.finish();
		TravelActivity.this.startActivity(TravelActivity.this.getIntent());
   	}
   }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes arryBasicAttraction, which populateListView fills in row order.
		Attraction attractionOne=arryBasicAttraction.get(position);
		
		// Checks run in order: travelType Page, Hotel, Flight or Car first, then systemCategory
		// "Suggestion", then travelType Transit. So a Suggestion whose travelType is "Car" opens
		// as Car, and an entry that matches nothing does nothing.
		if (attractionOne.travelType.equalsIgnoreCase("Page")){
			Intent i = new Intent(getApplicationContext(),GeneralWebsiteActivity.class);
			// putExtra accepts the Attraction object only through its Parcelable or Serializable
			// overloads.
			i.putExtra("data",attractionOne);
			// Page uses the "TravelPage" type; Hotel, Flight and Car all pass "Travel".
			i.putExtra("type","TravelPage");
			view.getContext().startActivity(i);
		}else if (attractionOne.travelType.equalsIgnoreCase("Hotel")){
			Intent iTravelHotel = new Intent(getApplicationContext(),GeneralWebsiteActivity.class);
			iTravelHotel.putExtra("data",attractionOne);
			iTravelHotel.putExtra("type","Travel");
			view.getContext().startActivity(iTravelHotel);
		}else if (attractionOne.travelType.equalsIgnoreCase("Flight")){
			Intent iTravelFlight = new Intent(getApplicationContext(),GeneralWebsiteActivity.class);
			iTravelFlight.putExtra("data",attractionOne);
			iTravelFlight.putExtra("type","Travel");
			view.getContext().startActivity(iTravelFlight);
		}else if (attractionOne.travelType.equalsIgnoreCase("Car")){
			Intent iTravelCar = new Intent(getApplicationContext(),GeneralWebsiteActivity.class);
			iTravelCar.putExtra("data",attractionOne);
			iTravelCar.putExtra("type","Travel");
			view.getContext().startActivity(iTravelCar);
		}else if (attractionOne.systemCategory.equalsIgnoreCase("Suggestion")){
			Intent iSuggest = new Intent(getApplicationContext(),GeneralWebsiteActivity.class);
			// A suggestion sends only the type extra, without the attraction.
			iSuggest.putExtra("type","SuggestTransit");
			view.getContext().startActivity(iSuggest);
		}else if (attractionOne.travelType.equalsIgnoreCase("Transit")){
			// Transit entries open TravelRouteActivity with the attraction and no type extra.
			Intent iTravelRoute = new Intent(getApplicationContext(),TravelRouteActivity.class);
			iTravelRoute.putExtra("data",attractionOne);
			
			view.getContext().startActivity(iTravelRoute);
		}
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // Pairs with reportActivityStop in onStop, so analytics sees when the activity becomes
	  // visible and when it stops.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
	  super.onStop();
	  try{
	  	  // Removes both listeners; onPause and onDestroy do the same.
	  	  lm.removeUpdates(networkListener);
	  	  lm.removeUpdates(gpsListener);
	      GoogleAnalytics.getInstance(this).reportActivityStop(this);
	  } catch (Throwable e) {
		  throw e;
	  }
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Location updates stop while the screen is not in the foreground; onResume registers
			// them again through getCurrentLocation.
			lm.removeUpdates(networkListener);
			lm.removeUpdates(gpsListener);
		} catch (Throwable e) {
			  throw e;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			lm.removeUpdates(networkListener);
			lm.removeUpdates(gpsListener);
			// Drops the reference to the parsed list and then calls MainFunctions.trimCache.
			attractions=null;
			
			MainFunctions.trimCache(this);
		} catch (Throwable e) {
			  throw e;
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops repeated invalidateOptionsMenu calls from adding the guide item
        // more than once.
        menu.clear();
    	getMenuInflater().inflate(R.menu.menu_blank, menu);
    	
    	
    	// The resource value R.integer.menu_guide serves as the item id, and onOptionsItemSelected
    	// matches against it.
    	menu.add(0, R.integer.menu_guide,0, R.string.menu_guide).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
 
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	 super.onPostCreate(savedInstanceState);
	 // Called after state restore so the toggle icon matches whether the drawer is open.
	 mDrawerListener.syncState();
	}
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item)  
    {
		// The toggle gets first chance and returns true for the home button, which opens or closes
		// the drawer.
		if(mDrawerListener.onOptionsItemSelected(item))
	        return true;
		
        switch (item.getItemId()) 
        {
			// After starting CityGuideActivity, control breaks out of the switch and still returns
			// the superclass result.
			case R.integer.menu_guide:
				Intent iCityGuide = new Intent(this,CityGuideActivity.class);
				iCityGuide.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iCityGuide);
				break;

						
			}  
        return super.onOptionsItemSelected(item);  
    }
	
	@Override  
    public void onConfigurationChanged(Configuration newConfig)  
    {  
        super.onConfigurationChanged(newConfig);  
        // Forwarded so the toggle can update after a configuration change.
        mDrawerListener.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Opens LoginActivity; it has the public (View) signature that an android:onClick attribute
	 * requires.
	 */
	public void onClickMember(View v){
		Intent iSignIn = new Intent(getApplicationContext(),LoginActivity.class);
		startActivity(iSignIn);
	}
	
	/**
	 * Saves each fix as strings through MainFunctions.putPref, as getCurrentLocation does.
	 */
	private class MyLocationListener implements LocationListener {
		/**
		 * Writes the same four keys as getCurrentLocation, so a later fix overwrites the stored
		 * one; a null location is ignored.
		 */
		public void onLocationChanged(Location location) {
			   if (location != null) {
				   // Each key is committed separately.
				   MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
				   MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
				   
				   MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
				   MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
			   }
		  }
		  /**
		   * Status and provider-state callbacks are left empty, so enabling or disabling a
		   * provider changes nothing until the next onResume.
		   */
		  public void onStatusChanged(String s, int i, Bundle b) {}
		  public void onProviderDisabled(String s) {}
		  public void onProviderEnabled(String s) {}
  }
}
