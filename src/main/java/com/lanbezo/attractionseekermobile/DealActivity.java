/*
 * Shows a list of special-offer deals, either favorites or deals for one attraction, in an Android
 * screen. Each time the screen resumes, it saves the device location from the enabled providers
 * into preferences and registers location listeners. It then downloads an XML feed on a background
 * thread and parses it into Attraction objects. Results come back to the main thread through the
 * shared Handler, which either fills the list or shows the no-data text. Tapping a row opens a
 * details screen for that Attraction, and the location listeners are removed on pause, stop and
 * destroy.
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
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Deal;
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

public class DealActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	/**
	 * Created in onCreate on the main thread, so work posted from the feed thread runs on the UI
	 * thread; being static, each new instance replaces it.
	 */
	private static Handler handler;
	private Attraction attraction;	
	private String datafeedXML;
	/**
	 * Written by the feed thread in getDataFeed and read on the main thread in populateListView
	 * after the post.
	 */
	private ArrayList<Attraction> attractions;
	/**
	 * Kept in the same order as the adapter rows so onItemClick can index it by position; it is
	 * cleared and refilled on each populate.
	 */
	private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
	/**
	 * Taken from the "type" extra; "Favorite" (any case) selects the favorites feed, the member
	 * no-data text and the showButton extra.
	 */
	private String thisType;
	private ListView lvDeals;
	private ListView lv_full;
	private ProgressDialog progressDialog;
	private Tracker mTracker;
	private LocationManager lm;
	// listeners kept so the same instances can be unregistered later
	private final MyLocationListener networkListener = new MyLocationListener();
	private final MyLocationListener gpsListener = new MyLocationListener();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies to every thread, including the feed thread, whose non-IO exceptions are not
		// caught locally.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_deal);
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);
		Intent i = this.getIntent();	
		// May be null; getDataFeed then requests the unfiltered deals feed.
		attraction = i.getParcelableExtra("data");
		thisType = i.getStringExtra("type");
		
		//set title for action bar
		getSupportActionBar().setTitle("Special Offers");
		
		//show back button in actionbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//show ad banner
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);		
		handler = new Handler();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		// Indeterminate, since the feed size is unknown; populateListView or quitListView
		// dismisses it.
		progressDialog.setIndeterminate(true);
	}
	//#################################################################################################
	//Functions to run primary thread and create second thread
	@Override
	protected void onResume(){
		super.onResume();	
		// Runs on every resume, so the location is refreshed and the feed reloaded each time the
		// screen comes back; onPause removes the listeners registered here.
		getCurrentLocation();		
	}
	protected void getCurrentLocation() {
        try {
        	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        	boolean isGPSEnabled = false;
        	boolean isNetworkEnabled = false;
        	
        	//on Amazon devices check for the location hardware features instead of the provider state
        	if(Build.MANUFACTURER.equalsIgnoreCase("Amazon")){
        		isGPSEnabled = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        		isNetworkEnabled = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        	}
        	else {
	            isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);         
	            isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        	}
            
            
            // With no provider, all four location preferences are set to the default resource
            // values so they still hold coordinates.
            if (!isGPSEnabled && !isNetworkEnabled) {
                MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
                MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
            } 
            else {
                // The network provider is read before GPS, so when both have a last-known fix the
                // GPS values are written second and win.
                if (isNetworkEnabled) {                    
                	//include minimum time between updates and minimum distance change before update
                	lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), networkListener);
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
                    //include minimum time between updates and minimum distance change before update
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
        }
        catch(Exception ex){
        	// Any failure, such as a SecurityException from requesting updates without permission,
        	// is only printed; the preferences keep their earlier values.
        	ex.printStackTrace();
        }		
		
		// Outside the try, so the feed loads even when reading the location failed.
		getDataFeed();	
    }
	public void getDataFeed() {
		// Prevents a second show when the dialog is already visible from an earlier call.
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					String query =  MainFunctions.updateQueryString(getApplicationContext());
					String datafeedURL;
					// Example: with attractionID "42" the URL is dataurl +
					// "/mobile/v3/deals.aspx?" + query + "&attractionid=42"; an empty ID falls
					// through to the unfiltered deals URL.
					if(thisType.equalsIgnoreCase("Favorite")) 
						datafeedURL = dataurl + "/mobile/v3/dealfavorites.aspx?"+query;
					else if (attraction != null && !attraction.attractionID.equals("")){
						datafeedURL = dataurl + "/mobile/v3/deals.aspx?"+query+"&attractionid=" + attraction.attractionID;
					}
					else {
						datafeedURL = dataurl + "/mobile/v3/deals.aspx?"+query;
					}
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					// 30000 ms is used for both the connection and socket read timeouts; a timeout
					// raises an IOException, handled below.
					int to = 30000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, to);
					HttpConnectionParams.setSoTimeout(httpParameters, to);
					httpClient.setParams(httpParameters);
					// Sent as POST with no body; all parameters travel in the URL query string.
					HttpPost httpPost = new HttpPost(datafeedURL);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					datafeedXML = EntityUtils.toString(httpEntity);
					XMLParser parser = new XMLParser();
					attractions = parser.parseAttractionResponse(datafeedXML);
					
					// A null result and an empty list are handled the same way, by showing the
					// no-data state.
					if(attractions != null){
						if (attractions.size() > 0) {
							// Views may only be touched on the main thread, so the UI update is
							// posted to the Handler.
							handler.post(new Runnable() {
								public void run() {
									populateListView();
								}
							});
						} 
						else {
							handler.post(new Runnable() {
								public void run() {
									quitListView();
								}	
							});
						}
					}
					else{
						handler.post(new Runnable() {
							public void run() {
								quitListView();
							}	
						});					
						
					}				
				} 
				catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),"Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
							quitListView();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Builds one Item_Deal per Attraction, shows the list, and makes this activity the row click
	 * listener.
	 */
	public void populateListView() {
		if (attractions == null) {
			return;
		}
		ArrayList<Item> items = new ArrayList<Item>();
		// Cleared first so indexes stay aligned with the new adapter when the feed reloads on
		// resume.
		arryBasicAttraction.clear();
		if (attractions.size() > 0) { 
			for(int x=0;x<attractions.size();x++){
				Attraction thisAttraction = attractions.get(x);
				Item it;			
				it = new Item_Deal(thisAttraction);
				items.add(it);
				arryBasicAttraction.add(thisAttraction);	
			}			
			lvDeals = (ListView) this.findViewById(R.id.deal_lv_data);
			lvDeals.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(this);
			ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
			lvDeals.setAdapter(adapter);
			lvDeals.setOnItemClickListener(this);
			// With the divider height set to 0 below, the gray divider is not drawn.
			lvDeals.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray)));
			lvDeals.setDividerHeight(0);			
			
			TextView tvdata = (TextView) this.findViewById(R.id.deal_tv_nodata);	
			if(attractions.size()==0){
				tvdata.setVisibility(View.VISIBLE);
			}
			else{
				tvdata.setVisibility(View.GONE);
			}
		}
		// Asks the framework to rebuild the menu, which runs onCreateOptionsMenu again.
		invalidateOptionsMenu();
    	try{
		    if(progressDialog != null) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
		    }
    	}
    	catch(Exception ex){
    		// If dismissing the dialog throws, the activity is finished and started again with the
    		// same intent.
    		finish();
    		startActivity(getIntent());
    	}
	}
	/**
	 * Shows the no-data text and hides the list; favorites get their own message, otherwise the
	 * layout's text stays.
	 */
	public void quitListView() {
		TextView tvdata = (TextView) this.findViewById(R.id.deal_tv_nodata);
		tvdata.setVisibility(View.VISIBLE);
		if(thisType.equalsIgnoreCase("Favorite"))
			tvdata.setText(getResources().getString(R.string.text_deal_member_nodata));
		lvDeals = (ListView) this.findViewById(R.id.deal_lv_data);
		lvDeals.setVisibility(View.GONE);
		invalidateOptionsMenu();
		
    	try{
		    if(progressDialog != null) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
		    }
    	}
    	catch(Exception ex){
    		finish();
    		startActivity(getIntent());
    	}
		
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position matches the index because arryBasicAttraction was filled in the same order
		// as the adapter items.
		Attraction attractionOne = arryBasicAttraction.get(position);
		// Launch Attraction Detail View with basics
		Intent i = new Intent(this.getApplicationContext(), AlertDetailsActivity.class);
		i.putExtra("data", attractionOne);
		if(thisType.equalsIgnoreCase("Favorite"))
			i.putExtra("showButton", true);
		view.getContext().startActivity(i);
	}
	// #################################################################################################
    private class MyLocationListener implements LocationListener {
        /**
         * Each fix from either provider overwrites both the plain and the Device latitude and
         * longitude preferences.
         */
        public void onLocationChanged(Location location) {
            if (location != null) {
        		MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
        		MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
    			MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
    			MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());	
	        }
        }  
        public void onStatusChanged(String provider, int status, Bundle extras) {
	    }
        public void onProviderEnabled(String provider) {
        	
        }
        public void onProviderDisabled(String provider) {
        }
    }
	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		try{

			// lm was set in getCurrentLocation, which onResume runs before any stop.
			lm.removeUpdates(networkListener);
			lm.removeUpdates(gpsListener);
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
			
			// Stops location updates whenever the screen leaves the foreground; onResume registers
			// them again.
			lm.removeUpdates(networkListener);
			lm.removeUpdates(gpsListener);
		}
		finally{

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		try{
			
			lm.removeUpdates(networkListener);
			lm.removeUpdates(gpsListener);
			// Releases the parsed list along with the listeners before the cache is trimmed.
			attractions = null;
			
			MainFunctions.trimCache(this);
		}
		finally{
						
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps items from piling up when invalidateOptionsMenu rebuilds the menu.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		return true;
	}
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean blnResult = true;
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			// The up arrow enabled in onCreate finishes this screen, returning to the previous
    			// one.
    			finish();
    		break;
			default:
			blnResult = super.onOptionsItemSelected(item);
	    }
	    return blnResult;
    }
}
