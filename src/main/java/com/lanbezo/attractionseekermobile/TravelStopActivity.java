/*
 * Shows the travel stop entries for one attraction. onCreate reads the Attraction passed in the
 * launching intent and sets up two direction buttons. onResume stores the device's coordinates in
 * preferences and then calls getDataFeed. getDataFeed builds a query URL from the attraction's
 * travel and route IDs plus the stpID/direction pair, posts it on a background thread and parses
 * the XML reply. It then posts back to the main thread, which either fills the ListView through
 * populateListView or shows the no-data text through quitListView. Location updates are registered
 * on each resume and removed in onPause, onStop and onDestroy.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Travel_Stop;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TravelStopActivity extends ActionBarActivity  implements AdapterView.OnItemClickListener {
	
	private ProgressDialog progressDialog;
	/**
	 * Parsed rows from the latest successful fetch; assigned only inside a Runnable posted to
	 * handler, so it is written on the main thread, and cleared in onDestroy.
	 */
	private ArrayList<Attraction> attractions;
    private Attraction attraction;
	/**
	 * Raw response body of the latest request, written by the background fetch thread before
	 * parsing.
	 */
	private String datafeedXML;
	private LocationManager lm;
    /**
     * Stop ID and URL-encoded direction for the next request; the worker thread reads both when it
     * builds the URL, so a button press changes what the next fetch asks for.
     */
    private String stpID;
    private String direction;
	private ListView lvTravelStop; //ListView
	/**
	 * Created in onCreate on the main thread, so Runnables posted to it from the fetch thread run
	 * on the UI thread, where views may be touched.
	 */
	private static Handler handler; //Handler
	private Tracker mTracker;
    // Same listener instance is registered and removed so updates actually stop
    private final MyLocationListener locationListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Becomes the default for threads with no handler of their own, which includes each fetch
        // thread started by getDataFeed.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_travelstop);
        MyAcehopper application = (MyAcehopper) getApplication();
        application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

	    // The "data" extra is required: the title, buttons and every request read fields of this
	    // object.
	    attraction = getIntent().getParcelableExtra("data");
        this.getSupportActionBar().setTitle(attraction.travelLabel);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        stpID = attraction.travelStopID;
        try {
            // Encodes the direction for use as a query value, e.g. "North Bound" becomes
            // "North+Bound"; UTF-8 is always supported in Java, so the catch is not expected to
            // run.
            direction = URLEncoder.encode(attraction.travelDirection, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Button btnDirection1 = (Button) findViewById(R.id.btnDirection1);
        btnDirection1.setText(attraction.travelDirectionText);
        btnDirection1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the first stop/direction pair, in case the second button switched away
                // from it, then fetches again.
                stpID = attraction.travelStopID;
                try {
                    direction = URLEncoder.encode(attraction.travelDirection, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                getDataFeed();
            }
        });

        Button btnDirection2 = (Button) findViewById(R.id.btnDirection2);
        btnDirection2.setText(attraction.travelDirectionText2);
        btnDirection2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the second stop/direction pair so the next request asks for the
                // opposite direction.
                stpID = attraction.travelStopID2;
                try {
                    direction = URLEncoder.encode(attraction.travelDirection2, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                getDataFeed();
            }
        });

        LinearLayout layoutDirection = (LinearLayout) findViewById(R.id.layoutDirection);

        // An empty second direction label means the stop has only one direction, so the whole
        // button row is hidden.
        if(attraction.travelDirectionText2.equals("")) {
            layoutDirection.setVisibility(View.GONE);
        }

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest request= new AdRequest.Builder().build();
        adView.loadAd(request);

        // Must exist before the first getDataFeed call; onResume always runs after onCreate, so
        // that order holds.
        handler = new Handler();
        // Shown by getDataFeed and dismissed by populateListView or quitListView once the result
        // is posted back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setIndeterminate(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refreshes the stored location and then refetches the list, so returning to
        // this screen reloads the data.
        getCurrentLocation();
    }

    //detect last known location or set to default
    protected void getCurrentLocation() {
        try {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            boolean networkEnabled = false;
            // On Amazon devices, availability is taken from declared hardware features rather than
            // from the provider's enabled state.
            if(Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
                gpsEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                networkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
            } else {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            // With neither provider available, all four coordinate preferences are reset to the
            // resource defaults rather than keeping values from an earlier fix.
            if (!gpsEnabled && !networkEnabled) {
                //Reset preference data to defaults
                MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
                MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());
            } else {
                // The network provider is handled first and GPS second, so when both have a last
                // known fix the GPS coordinates are written last and remain in the preferences.
                if (networkEnabled == true) {
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
                    if (lm != null) {
                        Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (loc != null) {
                            //Set preference data
                            MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), getApplicationContext());
                            MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), getApplicationContext());
                        }
                    }
                }
                if (gpsEnabled == true) {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
                    if (lm != null) {
                        Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (loc != null) {
                            //Set preference data
                            MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), getApplicationContext());
                            MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), getApplicationContext());
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Runs in every case, including after the catch above.
        getDataFeed();
    }

    //Pull data from web
    public void getDataFeed() {
        // Shows the dialog only if it is not already up, so repeated refreshes don't stack
        // dialogs.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Network I/O runs off the main thread, which Android refuses for network calls; each call
        // starts a new, independent thread.
        Thread grabData = new Thread(new Runnable() {
            public void run() {
                try {
                    String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
                    String query = MainFunctions.updateQueryString(getApplicationContext());
                    // Parameters go in the query string, e.g. a path ending
                    // "...&routeid=7&stopid=12&dir=North+Bound"; stpID and direction hold their
                    // values at the moment this line runs.
                    String datafeedURL = dataurl + "/mobile/v3/travelstop.aspx?" + query + "&travelid=" + attraction.travelTravelID + "&routeid=" + attraction.travelRouteID + "&stopid=" + stpID + "&dir=" + direction;
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParameters = new BasicHttpParams();
                    // 20 000 ms limits for both connecting and waiting on the socket; exceeding
                    // either throws an IOException subclass, which takes the toast path below.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                    httpClient.setParams(httpParameters);
                    HttpPost httpPost = new HttpPost(datafeedURL);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();

                    datafeedXML = EntityUtils.toString(httpEntity);
                    XMLParser parser = new XMLParser();
                    // Both a null result and an empty list lead to quitListView; only a non-empty
                    // list replaces attractions.
                    final ArrayList<Attraction> parsed = parser.parseAttractionResponse(datafeedXML);

                    if (parsed != null) {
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
                    // The toast and the no-data view are posted separately to the same handler, so
                    // they run in this order on the main thread.
                    handler.post(new Runnable() {
                        public void run() {
                            Toast t = Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG);
                            t.show();
                        }
                    });
                    handler.post(new Runnable() {
                        public void run() {
                            quitListView();
                        }
                    });
                }
            }
        });
        grabData.start();
    }

    //Use adapter to complete listview
    public void populateListView() {
        // Returns without touching the views or the dialog when there is no list.
        if (attractions == null) { return; }
        ArrayList<Item> items = new ArrayList<Item>();

        if(attractions.size() > 0) {
            Attraction thisAttraction;

            for(int x=0; x < attractions.size(); x++) {
                thisAttraction = attractions.get(x);
                // One row per parsed entry, in the order the parser returned them.
                items.add(new Item_Travel_Stop(thisAttraction));
            }

            //Get the LV control
            lvTravelStop = (ListView) findViewById(R.id.travelstop_lv_data);
            lvTravelStop.setVisibility(View.VISIBLE);

            //Set its adapter
            LayoutInflater inflater = LayoutInflater.from(this);
            ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
            lvTravelStop.setAdapter(adapter);

            // Set divider color
            lvTravelStop.setDivider(new ColorDrawable(this.getResources().getColor(R.color.ah_gray)));
            // A height of 0 leaves no gap between rows, so the divider colour set above is not
            // visible.
            lvTravelStop.setDividerHeight(0);

            TextView tvdata = (TextView) findViewById(R.id.travelstop_tv_nodata);
            if(attractions.size() == 0) {
                tvdata.setVisibility(View.VISIBLE);
            } else {
                tvdata.setVisibility(View.GONE);
            }
        }

        // Makes the framework rebuild the menu through onCreateOptionsMenu.
        this.invalidateOptionsMenu();

        try {
            // If dismissal throws, the catch finishes this activity and restarts it with the same
            // intent, which reloads from onCreate.
            if (progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        }
        catch(Exception ex)
        {
            //Restart the activity if the dialog can't be dismissed
            finish();
            startActivity(getIntent());
        }
    }

    //Show no data message
    public void quitListView() {
        // Shows the no-data text and hides the list, but keeps the existing adapter on the
        // ListView.
        TextView tvdata = (TextView) findViewById(R.id.travelstop_tv_nodata);
        tvdata.setVisibility(View.VISIBLE);

        //Get the LV control
        lvTravelStop = (ListView) findViewById(R.id.travelstop_lv_data);
        lvTravelStop.setVisibility(View.GONE);

        // Like populateListView, rebuilds the menu and then dismisses the dialog, with the same
        // restart on failure.
        this.invalidateOptionsMenu();

        try {
            if (progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        }
        catch(Exception ex)
        {
            //Restart the activity if the dialog can't be dismissed
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
    }

    // GA after started
    @Override
    protected void onStart() {
        super.onStart();

        //Start tracking GA
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    // GA after stopped
    @Override
    protected void onStop() {
        super.onStop();

        try {

        } finally {
            //Stop Listening from GPS
            lm.removeUpdates(locationListener);

            //Stop tracking GA
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {

        } finally {
            //Stop Listening from GPS
            lm.removeUpdates(locationListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {

        } finally {
            //Stop Listening from GPS
            lm.removeUpdates(locationListener);

            // Drops the list reference so the parsed rows are not kept after the activity is
            // destroyed.
            attractions = null;

            MainFunctions.trimCache(this);
        }
    }

    //Load MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears first because invalidateOptionsMenu calls this again after each load, and
        // inflating into the existing menu would add the items twice.
        menu.clear();

        //Inflate page items
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.menu_home_refresh, menu);
        return true;
    }

    //Manage the MENU
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    //MENU Item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        switch(item.getItemId()) {
            // The action-bar up arrow closes this screen and returns to whatever launched it.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_home:
                intent = new Intent(this, DiscoverActivity.class);
                // If DiscoverActivity is already in the task, the activities above it, including
                // this one, are removed and it is brought to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.action_refresh:
                // Refetches with the current stop and direction, keeping whichever direction
                // button was last chosen.
                getDataFeed();
                break;
        }
        // The home and refresh cases break out of the switch and also return the superclass
        // result.
        return super.onOptionsItemSelected(item);
    }

    //Event Listener for GPS information
    private class MyLocationListener implements LocationListener {
        /**
         * Called on the main thread, because requestLocationUpdates was called there without a
         * Looper argument; a null location leaves the stored coordinates unchanged.
         */
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Writes strings through MainFunctions.putPref, as getCurrentLocation does. Each
                // commit is a separate synchronous write.
                MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());
                MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
            }
        }

        /**
         * Status and enable/disable changes are ignored; provider availability is checked again
         * only on the next onResume.
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }
    }
}
