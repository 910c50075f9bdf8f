/*
 * Shows the signed-in member's saved list of places fetched from a server, inside a screen with a
 * navigation drawer, an ad banner and a search menu. onCreate builds the drawer rows and the
 * profile header from stored preferences. Each onResume calls getCurrentLocation, which stores a
 * device position in preferences and then calls getDataFeed. getDataFeed downloads and parses XML
 * on a background thread and posts either populateListView or quitListView back to the UI thread
 * through the shared static handler. Location updates registered on resume are removed in onPause,
 * onStop and onDestroy through the single locationListener instance.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class WishListActivity extends  ActionBarActivity implements ListView.OnItemClickListener {
	
	private ListView lv_full;
	/**
	 * List view for the loaded entries; it gets a fresh adapter on each successful load and is
	 * hidden by quitListView.
	 */
	private ListView lvWishList;
	/**
	 * Created in onCreate, shown by getDataFeed and dismissed by whichever of populateListView or
	 * quitListView runs at the end of a load.
	 */
	private ProgressDialog progressDialog;
    /**
     * Raw response body of the most recent request, kept until the next load overwrites it.
     */
    private String datafeedXML;
    /**
     * Attraction passed by the launching intent under the "data" key; null when the caller
     * supplies none.
     */
    private Attraction attraction;
    /**
     * Static, so one Handler is shared by every instance of this activity; each onCreate replaces
     * it with one bound to the main thread, where the posted runnables run.
     */
    private static Handler handler;
    /**
     * Result of the most recent non-empty load; set only on the UI thread and set to null in
     * onDestroy.
     */
    private ArrayList<Attraction> attractions;
	/**
	 * Holds the same entries as the list rows, in adapter order, so onItemClick can use the row
	 * position directly as an index.
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	
	private ActionBarDrawerToggle mDrawerListener;
	private DrawerLayout mDrawerLayout;
	private ListView leftListView;
	/**
	 * Parallel to the drawer items list built in onCreate: entry i is the key for drawer row i, so
	 * both lists must always be appended together.
	 */
	private ArrayList<String> itemLeft; 
	private RelativeLayout rl_LeftList;
    private Tracker mTracker;
    
    /**
     * Assigned in getCurrentLocation and used afterwards to remove updates.
     */
    private LocationManager lm;
    // Single listener instance so that it can be unregistered again
    private final MyLocationListener locationListener = new MyLocationListener();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Installs a default handler for uncaught exceptions on every thread of the process,
        // replacing any handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        
        setContentView(R.layout.activity_wishlist);  
        
        // Track App
        MyAcehopper application = (MyAcehopper) getApplication();
        application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);   
        
        MainFunctions.resetFilter(this.getApplicationContext());
        
        // Navigation drawer
        rl_LeftList = (RelativeLayout)findViewById(R.id.rl_left_list);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Each open or close of the drawer invalidates the options menu so it is rebuilt, and
        // syncState refreshes the toggle's indicator in the action bar.
        mDrawerListener = new ActionBarDrawerToggle(this,mDrawerLayout,R.string.leftNavOpen,R.string.leftNavClose){
			public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                syncState();
            }
			
			public void onDrawerClosed(View drawerView){
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                syncState();
            }
			
		};
		
		mDrawerLayout.setDrawerListener(mDrawerListener);                
        getSupportActionBar().setHomeButtonEnabled(true);
        // Taps on the home icon reach onOptionsItemSelected as android.R.id.home, which finishes
        // the activity; the toggle itself is not consulted there.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
        getSupportActionBar().setTitle("Wish List");
        
        // A member ID that is empty or "0" counts as signed out, both for the Favorites row below
        // and for the profile header.
        String memberID = MainFunctions.getPref("MemberID", this.getApplicationContext());
                
        // Build navigation items
        ArrayList<Item> items = new ArrayList<Item>();
        // Row positions include headers. Signed out: Header 0, Search 1, Discover 2, Events 3, Map
        // 4, Alerts 5. Signed in, Favorites takes 5 and Alerts moves to 6.
        itemLeft = new ArrayList<String>();
        items.add(new Item_Nav_Header("Places",R.drawable.placesgray));  // Header 1
        itemLeft.add("Header");                    
        items.add(new Item_Nav_Button("Search"));  // Nav #1
        itemLeft.add("Search");        
        items.add(new Item_Nav_Button("Discover"));  // Nav #2
        itemLeft.add("Discover");
        items.add(new Item_Nav_Button("Events"));  // Nav #3
        itemLeft.add("Events");    
        items.add(new Item_Nav_Button("Map"));  // Nav #4
        itemLeft.add("Map");                
        if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
	        items.add(new Item_Nav_Button("Favorites"));  // Nav #5
	        itemLeft.add("Favorites");                      
        }
        // The message row is keyed "Alerts" so the click listener opens MessagesActivity for it.
        items.add(new Item_Nav_Message());  // Nav #6
        itemLeft.add("Alerts");
        
        // Rows keyed "Header" match no branch in the click listener, so tapping a header only
        // closes the drawer.
        items.add(new Item_Nav_Header("Getting There",R.drawable.exploregray));  // Header 2                
		itemLeft.add("Header");                    
        items.add(new Item_Nav_Button("Transit"));  // Nav #1
        itemLeft.add("Transit");
        items.add(new Item_Nav_Button("Bikes"));  // Nav #2
        itemLeft.add("Bikes");
        items.add(new Item_Nav_Button("Parking"));  // Nav #3
        itemLeft.add("Parking");
        
        // Show Profile
        FrameLayout frameMember = (FrameLayout)findViewById(R.id.frame_drawer_left_member);
        FrameLayout frameSignIn = (FrameLayout)findViewById(R.id.frame_drawer_left_sign_in);
        // Only one of the two profile panels is visible: the member panel when signed in, the
        // sign-in panel otherwise.
        if (!memberID.equalsIgnoreCase("") && !memberID.equalsIgnoreCase("0")) {
	        frameSignIn.setVisibility(View.INVISIBLE);
	        frameMember.setVisibility(View.VISIBLE);	        

	        String memberName = MainFunctions.getPref("member-name", this.getApplicationContext());
	        String memberGender = MainFunctions.getPref("member-gender", this.getApplicationContext());
	        String memberPhoto = MainFunctions.getPref("member-photo", this.getApplicationContext());
	        
	        ImageView imgProfile = (ImageView)findViewById(R.id.frame_drawer_left_member_profile_img);
	        // A null photo preference calls checkMemberID, and the profile image keeps its layout
	        // default for this creation of the screen.
	        if (memberPhoto==null) {
	        	// Check Again
				MainFunctions.checkMemberID(this.getApplicationContext());
	        } else {
		        // An empty photo string falls back to a gender image; any stored gender other than
		        // "female", compared ignoring case, gets the male drawable.
		        if(!memberPhoto.equalsIgnoreCase("")) {
		        	// Use Image	        	
		        	ImageLoaderSquare loadSquare = new ImageLoaderSquare(this.getApplicationContext());
		        	loadSquare.DisplayImage(memberPhoto, imgProfile);
		      	} else {
		      		// Check Gender
		      		if (memberGender.equalsIgnoreCase("female")) {
		      			imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.female));	      			
		      		} else {
		      			imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.male));
		      		}
		      	}
	        }
	      
	        // Name
	        TextView txtName = (TextView)findViewById(R.id.frame_drawer_left_member_profile_name);
	        txtName.setText(memberName);		 	           
        } else {
            frameSignIn.setVisibility(View.VISIBLE);
            frameMember.setVisibility(View.INVISIBLE);
        }        
        
        LayoutInflater inflater = LayoutInflater.from(this);
        ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this,inflater,items);        
        leftListView = (ListView)findViewById(R.id.drawer_left_list);             
        
        leftListView.setAdapter(adapter);
        // Dispatch uses the key string at the tapped position rather than the position number, so
        // rows such as Favorites can appear or vanish without renumbering the branches.
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent,View view,int position,long id){                
                // The drawer closes before the key is tested, so every tap closes it, including
                // taps on header rows.
                mDrawerLayout.closeDrawer(rl_LeftList);
                if (itemLeft.get(position).equalsIgnoreCase("Search")) {
                	Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                	// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target in the
                	// task and finishes any activities above it.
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
                } else  if (itemLeft.get(position).equalsIgnoreCase("Wish List")) {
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
                }  else if (itemLeft.get(position).equalsIgnoreCase("Parking")) {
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
        
        
        lv_full = (ListView)findViewById(R.id.wishlist_lv_data);
        
        // getParcelableExtra returns null when the intent carries no "data" extra.
        attraction = (Attraction)getIntent().getParcelableExtra("data");		
        
        // Load AD
        // ---------------------------------------------------------------------
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // A banner ad is requested once for each creation of the activity.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // ---------------------------------------------------------------------
        
		// Initialize Global Handler
        handler = new Handler();
		
		// Initialize Progress Dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        // Indeterminate, so the dialog shows a spinner with no progress numbers.
        progressDialog.setIndeterminate(true);	
    }
	
	/**
	 * Registering, opening and unregistering in one sequence shows the context menu on a single
	 * tap without leaving the view registered, so a later long press on it opens nothing.
	 */
	public void onButtonClickStar(View sender) {
    	registerForContextMenu(sender);
    	openContextMenu(sender);
    	unregisterForContextMenu(sender);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	menu.setHeaderIcon(R.drawable.icon2);
    	menu.setHeaderTitle("User Menu");
    	
    	// One item with group 0, item id 0 and order 0 under the header built above.
    	menu.add(0, 0, 0, "Make A Suggestion").setIcon(R.drawable.makesuggestion); 
    }
		
	@Override
	protected void onResume() { 		
		super.onResume(); 
		
		// Runs on every return to the foreground, for example coming back from DetailActivity, so
		// both the stored position and the list are refreshed each time.
		getCurrentLocation();
	}
	
	/**
	 * Registers the listener with every enabled provider, stores the newest known fix, or the
	 * default position from resources when no provider is enabled, and then always starts the list
	 * load.
	 */
	protected void getCurrentLocation() {
		try {		            
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            
            // Get Status              
            boolean isGPSEnabled=false;
            boolean isNetworkEnabled=false; 
            // For the one manufacturer named in this test, the check is only whether the hardware
            // feature exists, not whether the user has the provider switched on.
            if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
            	isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
            	isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
            } else {
            	isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);            	
            }
	        
	        // If enabled
	        if (isGPSEnabled || isNetworkEnabled) {		        			            
		        // Use Network
		        if (isNetworkEnabled) {		            
		            // Minimum time and distance come from integer resources; the same listener
		            // instance is registered for both providers so one removeUpdates call stops
		            // both.
		            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);            
		            if (lm!=null) {
		              Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		              if (loc!=null) {
		            	  // The plain and "Device" keys get the same coordinates, all stored as
		            	  // strings from Double.toString.
		            	  MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), this.getApplicationContext());
		            	  MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), this.getApplicationContext());
		            	  MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), this.getApplicationContext());
		            	  MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), this.getApplicationContext());  
		              }
		            }
		        }
		        
		        // Using GPS         
		        if (isGPSEnabled) {          
		            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
		            if (lm!=null) {
		                Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		                if (loc!=null) {
		                    MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), this.getApplicationContext());
		                    MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), this.getApplicationContext());                   
		                    MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), this.getApplicationContext());
		                    MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), this.getApplicationContext());
		                }
		            }
		        }            	        		
	        } else {
	        	// No location provider - use the default position
                MainFunctions.putPref("latitude", this.getResources().getString(R.string.latitude_default), this.getApplicationContext());
                MainFunctions.putPref("longitude", this.getResources().getString(R.string.longitude_default), this.getApplicationContext());
            	MainFunctions.putPref("latitudeDevice", this.getResources().getString(R.string.latitude_default), this.getApplicationContext());
            	MainFunctions.putPref("longitudeDevice", this.getResources().getString(R.string.longitude_default), this.getApplicationContext());
	        }
	        
        } catch(Exception ex) {
		    ex.printStackTrace();
		}
		
		// Load the wish list
		getDataFeed();
	}
	
	public void getDataFeed(){
        // The dialog is shown only if not already showing, so overlapping calls from onResume and
        // the refresh button share one dialog.
        if (progressDialog!=null && !progressDialog.isShowing()) progressDialog.show();
    	
        // Each call starts a new thread with no cancellation, so overlapping loads each post their
        // own result and the last one to post decides what is shown.
        new Thread(new Runnable() {
            public void run() {
                try {
                	String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
                	// The "gpsstatus" preference is written before updateQueryString builds the
                	// query string.
                	MainFunctions.putPref("gpsstatus", "GPS", getApplicationContext());
                	String base = MainFunctions.updateQueryString(getApplicationContext());
                	String datafeedURL = dataurl + "/mobile/v3/memberlist.aspx?"    
                                            + base
                                            + "&type=bucket";

                	DefaultHttpClient client = new DefaultHttpClient();
            	    HttpParams httpParameters = new BasicHttpParams();
            	    // 20000 ms for connecting and for each socket read; a timeout surfaces as an
            	    // IOException and reaches the catch below.
            	    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            	    HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            	    client.setParams(httpParameters);

            	    // The request is a POST with no body; every parameter travels in the query
            	    // string built above.
            	    HttpPost httppost = new HttpPost(datafeedURL);
            	    HttpResponse response = client.execute(httppost);

            	    HttpEntity entity = response.getEntity();
                    // datafeedXML is assigned on the worker thread; attractions is assigned on the
                    // UI thread inside the runnable posted below, so a later load cannot replace it
                    // while populateListView reads it.
                    datafeedXML = EntityUtils.toString(entity);               	    

                    // Parse XML response
                    XMLParser xmlParser = new XMLParser();
                    final ArrayList<Attraction> parsed = xmlParser.parseAttractionResponse(datafeedXML); 
                    
                    // A null result and an empty list both end in the empty-state view; only a
                    // non-empty list replaces attractions.
                    if (parsed!=null) {
                        if (parsed.size() > 0) {
                        	handler.post(new Runnable() {
                				public void run() {	                		
	                				attractions = parsed;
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
                	// Connection failures and timeouts show a toast on the UI thread and then the
                	// empty-state view, which also dismisses the dialog.
                	handler.post(new Runnable() {
	            		public void run() {	    
	            			Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
	            			quitListView();
	                	}
            		});
                }
            }
        }).start();		
	}
	
	/**
	 * Maps each loaded entry to a row type by its systemCategory, rebuilds the adapter and keeps
	 * arryBasicAttraction in step with the rows.
	 */
	public void populateListView() {			
        // Guards against being called before any load or after onDestroy has cleared the list.
        if (attractions == null) { return; }
        ArrayList<Item> items = new ArrayList<Item>();
        // Cleared before refilling so indexes match the new rows and not those of a previous load.
        arryBasicAttraction.clear();
        
		if (attractions.size() > 0) {
	        for (int x = 0; x<attractions.size(); x++) {
	        	Attraction thisAttraction = attractions.get(x);
	        	
	        	// Category names are compared ignoring case; any unrecognised category is shown as
	        	// an attraction row, and Suggestion rows are built without the boolean flag.
	        	if (thisAttraction.systemCategory.equalsIgnoreCase("Attraction")) {
	        		items.add(new Item_Attraction(thisAttraction,false));
	        	} else if (thisAttraction.systemCategory.equalsIgnoreCase("Event")) {
	        		items.add(new Item_Event(thisAttraction,false));
	        	} else if (thisAttraction.systemCategory.equalsIgnoreCase("POI")) {
	        		items.add(new Item_POI(thisAttraction,false));
	        	} else if (thisAttraction.systemCategory.equalsIgnoreCase("Suggestion")) {
	        		items.add(new Item_Suggest(thisAttraction));
	        	} else {
	        		items.add(new Item_Attraction(thisAttraction,false));
	        	}
	        	
	        	// Appended in the same order as the rows, so row position x maps to
	        	// arryBasicAttraction.get(x).
	        	arryBasicAttraction.add(thisAttraction);	        	
	        } 
			
			// A new adapter replaces any previous rows completely, and the list is made visible
			// again after a prior quitListView hid it.
			lvWishList = (ListView)findViewById(R.id.wishlist_lv_data);
			lvWishList.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(this);
	 		ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this,inflater,items);
	 		
	 		lvWishList.setAdapter(adapter);
	 		lvWishList.setOnItemClickListener(this);
	 		// The divider color is set but its height is 0, so no divider line is drawn between
	 		// rows.
	 		lvWishList.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray)));
	 		lvWishList.setDividerHeight(0);   
	 		
	 		TextView tvdata = (TextView)findViewById(R.id.wishlist_tv_nodata);	        
	        // Entries always exist inside this block, so this hides the empty-state text a
	        // previous quitListView may have shown.
	        if (attractions.size()==0) {
	        	tvdata.setVisibility(View.VISIBLE);	        	
	        } else {
	        	tvdata.setVisibility(View.GONE);
	        }	
		}
		
		// Causes the options menu to be rebuilt through onCreateOptionsMenu.
		invalidateOptionsMenu();		
		
        // Check if still in progress
        try {
	        // If dismissing throws, the activity finishes and restarts itself with the intent it
	        // was launched with.
	        if (progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception ex) {
        	finish();
			startActivity(getIntent());
        }
	}
	
	/**
	 * Shows the empty-state text instead of the list, with a sign-in prompt or an explore prompt
	 * depending on the stored member ID.
	 */
	public void quitListView() {					
		TextView tvdata = (TextView)findViewById(R.id.wishlist_tv_nodata);	        
        tvdata.setVisibility(View.VISIBLE);	
        lvWishList = (ListView)findViewById(R.id.wishlist_lv_data);
        lvWishList.setVisibility(View.GONE);
        
        // Verify Account
        String MemberID = MainFunctions.getPref("MemberID", this.getApplicationContext());
        // A null, empty or "0" member ID all count as signed out and get the sign-in prompt; any
        // other value gets the explore prompt with leading blank lines.
        if (MemberID==null) {
        	tvdata.setText("Log in to Acehopper \n\nStart saving your wish list.");
        } else {  
        	if (MemberID.equalsIgnoreCase("") || MemberID.equalsIgnoreCase("0")) {
        		tvdata.setText("Log in to Acehopper \n\nStart saving your wish list.");
        	} else {    
        		tvdata.setText("\n\n\n\nGo Explore and add to your wish list!");
        	}
        }
        
        invalidateOptionsMenu();
		
        // Check if still in progress
        try {
	        if (progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception ex) {
        	finish();
			startActivity(getIntent());
        }
	}
	
	// Handler for list view
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {					
		// Relies on arryBasicAttraction matching the adapter rows one to one, as populateListView
		// builds them.
		Attraction attractionOne = arryBasicAttraction.get(position);		
	    Intent i = new Intent(getApplicationContext(), DetailActivity.class);                
	    i.putExtra("data", attractionOne);                
	    // The detail screen receives the chosen Attraction as a parcelable under the same "data"
	    // key this activity reads in onCreate.
	    view.getContext().startActivity(i);
	}
	
	public void onClickRefresh(View v) {		
		// Reloads the list without re-reading the location first.
		getDataFeed();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Activity start and stop are reported in pairs through onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
        	// Removal repeats in onPause and onDestroy and onResume registers again; the empty
        	// finally catches nothing, so an exception here still propagates.
        	lm.removeUpdates(locationListener);
        	GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } finally {
        	
        }
    }
    
    @Override
	protected void onPause() { 		
		super.onPause();
		try {
			lm.removeUpdates(locationListener);
		} finally {
			
		}
	}
    
    @Override
    protected void onDestroy() { 	
    	super.onDestroy();  
    	try {
    		lm.removeUpdates(locationListener);
    		// Drops the loaded list and asks MainFunctions to trim the cache for this context.
    		this.attractions = null;
    		MainFunctions.trimCache(this);
    	} finally {
    		
    	}
    }	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {        
        // Cleared before inflating so each rebuild after invalidateOptionsMenu starts from an
        // empty menu instead of adding the search item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {        
    	switch(menuItem.getItemId()) {
    		// After starting SearchActivity the switch breaks and the result comes from the
    		// superclass call below.
    		case R.id.action_search:
    			Intent intent = new Intent(this, SearchActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent); 
    			break;
    	
	        case android.R.id.home:
	            // Home closes this screen and returns true so no further handling happens.
	            finish();
	            return true;    		
    	}
    	
        return super.onOptionsItemSelected(menuItem);
    } 
    
    /**
     * Writes every new fix to preferences only; the displayed list changes only on the next
     * getDataFeed.
     */
    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
        	if (location!=null) {
	            // These values are written as strings through MainFunctions.putPref, as
	            // getCurrentLocation does. Each line commits its own edit, so this is four
	            // synchronous writes.
	            MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
	            MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
	            MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
	            MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());                
            }                  
        }

        /**
         * Provider state changes are ignored here; enabled providers are checked again only on the
         * next onResume.
         */
        public void onProviderDisabled(String provider) {}

        public void onProviderEnabled(String provider) {}

        public void onStatusChanged(String provider, int status, Bundle extras) {}

    }
}
