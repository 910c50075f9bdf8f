/*
 * Shows a list of city entries fetched from a server after recording the device location in shared
 * preferences. onStart calls getCurrentLocation, which stores a last known fix, or resource
 * defaults when no provider is available, registers the listener and then calls getDataFeed.
 * getDataFeed downloads and parses XML on a background thread and posts back through the
 * main-thread handler. The handler then either fills the list with populateListView or clears it
 * with quitListView. The listener keeps the same four preference keys updated until onPause,
 * onStop or onDestroy unregisters it.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Discover_City;
import com.lanbezo.attractionseekermobile.Adapter.Item_Header_White;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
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

public class NeighborhoodsActivity extends ActionBarActivity {
	
	/**
	 * Assigned in getCurrentLocation and used by the lifecycle callbacks to unregister the
	 * listener.
	 */
	private LocationManager lm;
	private Tracker mTracker;
	
	// Single listener instance so that removeUpdates unregisters the one that was registered
	private final MyLocationListener locationListener = new MyLocationListener();
	
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the feed thread run
	 * on the UI thread where the list and dialog may be touched.
	 */
	private static Handler handler; 
	private ProgressDialog progressDialog;

	/**
	 * Raw response body of the last feed request, kept after parsing.
	 */
	private String datafeedXML;
	/**
	 * Written only inside a runnable posted to the handler, so it changes on the main thread;
	 * cleared in onDestroy.
	 */
	private ArrayList<Attraction> attractions;
	
	/**
	 * Gets one "City" entry per city row and nothing for header rows, so its indexes do not match
	 * list positions.
	 */
	private ArrayList<String>arryBasicName = new ArrayList<String>();
	/**
	 * Parallel to the adapter's items: null at each header position and the attraction at each
	 * city position, so a list position indexes straight into it.
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	
	private ListView lv_full;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed as the default for every thread, including the feed thread started in
        // getDataFeed.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_neighborhoods);
        
        MyAcehopper application = (MyAcehopper) getApplication();
        application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);
            
    	getSupportActionBar().setTitle("Neighborhoods");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        lv_full = (ListView)findViewById(R.id.neighborhoods_lv_full);    
        
        AdView adView = (AdView)findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
		// Handler() binds to the looper of the thread that creates it, which here is the main
		// thread.
		handler = new Handler();
		
		// A single dialog is reused; getDataFeed shows it and populateListView or quitListView
		// dismisses it.
		progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage("Loading");
	    progressDialog.setIndeterminate(true);
    }
    
    @Override
    protected void onStart() {
       
    	super.onStart();
        
        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        
        // Runs on every start, so coming back to the activity registers location updates again and
        // refetches the feed.
        getCurrentLocation();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void getCurrentLocation() {
    	
    	try{
        	//location
            lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            
            boolean isGPSEnabled;
            boolean isNetworkEnabled;
            
            // On these devices, availability is taken from the declared hardware features rather
            // than from whether the provider is switched on.
            if(Build.MANUFACTURER.equalsIgnoreCase("Amazon"))
            {
            	isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
            	isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
            } 
            else
            {
            	isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            	isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            
            // With neither source available, all four keys get the resource defaults so they never
            // keep a stale fix.
            if(!isGPSEnabled && !isNetworkEnabled){
            	MainFunctions.putPref("latitude", this.getResources().getString(R.string.latitude_default), this.getApplicationContext());
        		MainFunctions.putPref("longitude", this.getResources().getString(R.string.longitude_default), this.getApplicationContext());
            	MainFunctions.putPref("latitudeDevice", this.getResources().getString(R.string.latitude_default), this.getApplicationContext());
        		MainFunctions.putPref("longitudeDevice", this.getResources().getString(R.string.longitude_default), this.getApplicationContext());
            }
            
            // Network is handled before GPS, so when both have a last known fix the GPS
            // coordinates overwrite the network ones.
            if (isNetworkEnabled) {
        		// Minimum time and distance between updates come from integer resources; the
        		// shared listener instance is registered.
        		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
       			if (lm != null) {
       				Location L = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if(L != null){
                    	MainFunctions.putPref("latitude", Double.toString(L.getLatitude()), this.getApplicationContext());
                		MainFunctions.putPref("longitude", Double.toString(L.getLongitude()), this.getApplicationContext());
                    	MainFunctions.putPref("latitudeDevice", Double.toString(L.getLatitude()), this.getApplicationContext());
                		MainFunctions.putPref("longitudeDevice", Double.toString(L.getLongitude()), this.getApplicationContext());
                    }   
       			}
            }
                     
    		if (isGPSEnabled) {
        		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
        		if (lm != null) {
                    Location L = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if(L != null){
                    	MainFunctions.putPref("latitude", Double.toString(L.getLatitude()), this.getApplicationContext());
                		MainFunctions.putPref("longitude", Double.toString(L.getLongitude()), this.getApplicationContext());
                    	MainFunctions.putPref("latitudeDevice", Double.toString(L.getLatitude()), this.getApplicationContext());
                		MainFunctions.putPref("longitudeDevice", Double.toString(L.getLongitude()), this.getApplicationContext());
                    }
        		}
        	}
    	}
    	catch(Exception ex)
    	{
    		// Any failure here, such as a SecurityException from the location calls, is only
    		// printed; execution still reaches getDataFeed.
    		ex.printStackTrace();
    	}
    	
		// The feed is requested whether or not a location was obtained.
		getDataFeed();
    }
  
    public void getDataFeed()
    {
    	// Showing only when not already visible avoids a second show during repeated starts.
    	if(progressDialog!= null && !progressDialog.isShowing())
        	progressDialog.show();
    	
    	new Thread(new Runnable(){ 
    	    public void run(){ 
    		    try{
    		    	
    		    	String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
    		    	
    		    	// gpsstatus is set before the query string is built from preferences.
    		    	MainFunctions.putPref("gpsstatus", "GPS", getApplicationContext());
    		    	
					String base = MainFunctions.updateQueryString(getApplicationContext());
					
					// The service path is appended to the stored base URL, followed by the query
					// string built from preferences.
					String datafeedURL = dataurl + "/mobile/v3/cityguidelist.aspx?" + base;
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
    			    HttpParams httpParameters = new BasicHttpParams();
    			    // Set the timeout in milliseconds until a connection is established.
    			    int timeoutConnection = 20000;
    			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    			    // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
    			    int timeoutSocket = 20000;
    			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    			    
    			    httpClient.setParams(httpParameters);
    			    
    			    // Sent as a POST with every parameter in the URL and no request body.
    			    HttpPost httpPost = new HttpPost(datafeedURL);
    			    HttpResponse response = httpClient.execute(httpPost);
    			    HttpEntity entity = response.getEntity();
    			    
    			    datafeedXML = EntityUtils.toString(entity);
    			    XMLParser parser = new XMLParser();    
    			    final ArrayList<Attraction> parsed = parser.parseAttractionResponse(datafeedXML);
    			    
    			    // A non-empty list goes to populateListView; an empty or null result clears
    			    // the list through quitListView.
    			    if(parsed != null)
    			    {
    			    	if(parsed.size() > 0)
    			    	{
    				    	handler.post(new Runnable() {
        						@Override
        						public void run() {
        							// The parsed list is assigned here rather than on the worker
        							// thread so the field is only written on the main thread.
        							attractions = parsed;
        							populateListView();
        						}
        			        });  
    			    	}
    			    	else
    			    	{
    			    	
                            handler.post(new Runnable() {
    						@Override
    						public void run() {
    							quitListView();
    						}

    			        });
    			    	}
    			    }
    			    else
    			    {
    			    	
                        handler.post(new Runnable() {
						@Override
						public void run() {
							quitListView();
						}

			        });
    			    }   		        

    		    }
    		    catch(IOException e)
    		    {
        			// Connection and socket timeouts are IOExceptions, so a 20-second stall ends
        			// here with a toast and an emptied list.
        			handler.post(new Runnable() {
        				
        				@Override
        				public void run() {
        		            
        		            Toast.makeText(
        		            		getApplicationContext(),
        		            		"Can't connect to server or has timed out.  Verify connection and try again...",
        		            		Toast.LENGTH_LONG
        		            		).show(); 
        		            quitListView();
        				}
        	        });     		    	
    		    }
    		
    	        
    	    }
    	}).start(); 
    	
    }
    
    /**
     * Builds the adapter rows from attractions: header rows from headerText and city rows from
     * attractions whose category is City.
     */
    public void populateListView()
    {
    	if (attractions == null)
    		return;
    	
    	ArrayList<Item> items = new ArrayList<Item>();
    	
    	ListViewMULTIAdapter adapter;
    	LayoutInflater inflater;  
		String header = "";
    	
    	arryBasicName.clear();
    	arryBasicAttraction.clear();
    	
    	// With an empty list the current adapter is left in place and only the menu and dialog are
    	// updated.
    	if (attractions.size() > 0)
    	{
    		
    		for(int x =0; x < attractions.size(); x++)
    		{
    			Attraction thisAttraction = attractions.get(x);
    			
    			String tempHeader = thisAttraction.headerText;
    			// A header row is added only when the text is non-empty and differs, ignoring
    			// case, from the last header added. For example, "North", "north", "", "South"
    			// gives two header rows.
    			if(!tempHeader.isEmpty() && (!tempHeader.equalsIgnoreCase(header)))
    			{
    				items.add(new Item_Header_White(tempHeader));
    				arryBasicAttraction.add(null);
    				header =tempHeader;
    			}
    			
    			// Attractions of any other category add no row, so a header can appear with no
    			// city row under it.
    			if(thisAttraction.systemCategory.equalsIgnoreCase("City"))
    			{
    				items.add(new Item_Discover_City(thisAttraction));
    				arryBasicName.add("City");
    				arryBasicAttraction.add(thisAttraction);
    			} 			
    		}
    		
    	    inflater = LayoutInflater.from(this);
    	    adapter = new ListViewMULTIAdapter(this, inflater, items);
    	    lv_full.setAdapter(adapter);
	    	// Doubling the platform scroll friction makes flings stop sooner.
	    	lv_full.setFriction(ViewConfiguration.getScrollFriction() * 2);
    	}

	    // Makes the framework call onCreateOptionsMenu again.
	    invalidateOptionsMenu();
	    
	    try {
		    if (progressDialog!= null && progressDialog.isShowing())
		    	progressDialog.dismiss();
		}
		catch (Exception e) {
			// If dismissing fails, the activity is finished and relaunched with the same intent.
			this.finish();
			startActivity(this.getIntent());
		}
    }
     
    /**
     * Replaces whatever the list showed with an empty adapter and closes the loading dialog.
     */
    public void quitListView()
    {  	
    	ArrayList<Item> items = new ArrayList<Item>();
    	ListViewMULTIAdapter adapter;
    	LayoutInflater inflater;
    	
	    inflater = LayoutInflater.from(this);
	    adapter = new ListViewMULTIAdapter(this, inflater, items);
	    
	    lv_full.setAdapter(adapter);
	    
	    invalidateOptionsMenu();
	    
	    try {
		    if (progressDialog!= null && progressDialog.isShowing())
		    	progressDialog.dismiss();
	    }
	    catch(Exception e){
	    	this.finish();
	    	startActivity(this.getIntent());
	    }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        try{
        	// The same listener instance registered in getCurrentLocation is removed; the empty
        	// finally does nothing.
        	lm.removeUpdates(locationListener); 
        	// Stop the analytics tracking
        	GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
        finally{
        	
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        try{
        	// Updates are registered again only from onStart, so after a pause without a stop the
        	// listener stays unregistered.
        	lm.removeUpdates(locationListener);   
        }
        finally{

        }
    }
    
    @Override 
    protected void onDestroy()
    {
           super.onDestroy(); 
           
           try{
        	   lm.removeUpdates(locationListener); 
        	   
        	   // Drops the parsed list before the cache is trimmed.
        	   attractions=null;
   			
        	   MainFunctions.trimCache(this);
           }
           finally{

           }
    }
    
     
    /**
     * Registered for both providers, so fixes from either provider arrive here.
     */
    private class MyLocationListener implements LocationListener {
    	@Override
        public void onLocationChanged(Location location) {
        	
    		// Stored as strings in the shared prefs with MainFunctions.putPref, as
    		// getCurrentLocation does.
    		if (location != null) {
    			
    			// Each fix writes the same coordinates to both the plain and the Device key pairs.
    			MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
    			MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
    			MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
    			MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
    		}
    		
        }
		/**
		 * Provider state changes are ignored; availability is checked only in getCurrentLocation.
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
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // The menu is cleared before inflating so repeated calls from invalidateOptionsMenu do not
        // stack items.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
    
        	case R.id.action_refresh:
        		// Only shows a toast and defers to the superclass; no new feed request is made
        		// here.
        		Toast.makeText(this, "Refresh selected", Toast.LENGTH_SHORT).show();
        		return super.onOptionsItemSelected(item);
        	
        	case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                return true;
        	
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
}
