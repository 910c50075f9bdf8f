/*
 * Shows the stops of one travel route, fetched from a server, for the Attraction passed in the
 * launching Intent under "data". Each onResume runs getCurrentLocation, which stores the device
 * coordinates (or defaults from resources) as preferences and registers MyLocationListener, then
 * calls getDataFeed. getDataFeed downloads and parses XML on a background thread and posts
 * populateListView or quitListView to the main-thread handler. arryBasicAttraction keeps the list
 * rows' order, so onItemClick can map a row back to its Attraction and open TravelStopsActivity.
 * Location updates are removed in onPause, onStop and onDestroy, and the refresh menu item reruns
 * getDataFeed.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Suggest;
import com.lanbezo.attractionseekermobile.Adapter.Item_Travel_Route;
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

public class TravelRouteActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    // Member Variables
    private String datafeedXML;
    /**
     * Assigned only on the main thread by the runnable that getDataFeed posts. It stays null until
     * the first non-empty parse and is nulled again in onDestroy, and populateListView returns
     * early while it is null.
     */
    private ArrayList<Attraction> attractions;
    private ListView lvTravelRoute;
    /**
     * Rebuilt by populateListView in the same order as the adapter items, so a list position is
     * also an index into this list; onItemClick relies on that.
     */
    private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
    private ListView lv_full;
    /**
     * Set on every getCurrentLocation call, which onResume makes before onPause, onStop or
     * onDestroy can call removeUpdates on it.
     */
    private LocationManager lm;
    private Tracker mTracker;
    /**
     * Created in onCreate on the main thread, so runnables posted from the feed thread run on the
     * UI thread. Because it is static, each new instance of this activity replaces it.
     */
    private static Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Read from the Intent extra "data". It supplies the action bar title and travelTravelID for
     * the feed URL, and onCreate dereferences it without a null check.
     */
    private Attraction attraction;
    // Single listener instance so that the registered updates can be removed again
    private final MyLocationListener locationListener = new MyLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is process-wide, so it also receives uncaught exceptions from the
        // background feed thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_travelroute);

        // Get tracker.
        ((MyAcehopper) getApplication()).getTracker(MyAcehopper.TrackerName.APP_TRACKER);

        // pull data
        Intent i = getIntent();
        attraction=(Attraction)i.getParcelableExtra("data");

        // set title
        getSupportActionBar().setTitle(attraction.travelLabel);

        // Display the home menu
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // create handler
        handler = new Handler();

        // create progress dialog
        progressDialog = new ProgressDialog(this);
        // The dialog is only configured here. getDataFeed shows it, and populateListView or
        // quitListView dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.setIndeterminate(true);
    }

    @Override
    protected void onResume() {
        // Location lookup and feed download run on every resume, so returning from
        // TravelStopsActivity reloads the list.
        super.onResume();

        // Get location
        getCurrentLocation();
    }

    /**
     * Works out which providers are usable, writes the same coordinates under both
     * "latitude"/"longitude" and the "Device" keys, and registers the shared listener for each
     * usable provider. It always ends by calling getDataFeed, even after an exception.
     */
    protected void getCurrentLocation() {
        try {
            boolean is_gps_enabled=false; // flag for gps status
            boolean is_network_enabled=false; // flag for network status

            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // get location feature support
            if(Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
                is_gps_enabled=getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                is_network_enabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
            } else {
                // get gps status
                is_gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // get network provider status
                is_network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            // if no provider is enabled then use the default location
            if(!is_gps_enabled && !is_network_enabled) {
                // With no provider, the default coordinates from string resources are stored and
                // no listener is registered.
                MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitude",getResources().getString(R.string.longitude_default), getApplicationContext());
                MainFunctions.putPref("latitudeDevice",getResources().getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitudeDevice",getResources().getString(R.string.longitude_default), getApplicationContext());
            } else {
                // First get location from Network Provider
                if(is_network_enabled) {
                    // Minimum time and distance come from integer resources. Both providers
                    // register the same listener instance, so one removeUpdates call unregisters
                    // both.
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
                    // get the last known network location
                    if(lm != null) {
                        Location loc_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if(loc_network != null){
                            MainFunctions.putPref("latitude",Double.toString(loc_network.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitude",Double.toString(loc_network.getLongitude()), getApplicationContext());
                            MainFunctions.putPref("latitudeDevice",Double.toString(loc_network.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitudeDevice",Double.toString(loc_network.getLongitude()), getApplicationContext());
                        }
                    }
                }

                // The GPS block runs after the network block, so when both have a last known fix,
                // the GPS coordinates overwrite the network ones.
                if(is_gps_enabled) {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
                    if(lm != null) {
                        Location loc_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if(loc_gps != null) {
                            MainFunctions.putPref("latitude",Double.toString(loc_gps.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitude",Double.toString(loc_gps.getLongitude()), getApplicationContext());
                            MainFunctions.putPref("latitudeDevice",Double.toString(loc_gps.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitudeDevice",Double.toString(loc_gps.getLongitude()), getApplicationContext());
                        }
                    }
                }
            }
        }catch (Exception ex) {
            // Any failure here, such as a SecurityException from the location calls, is only
            // printed, and the feed is still fetched below.
            ex.printStackTrace();
        }

        // Runs whatever the outcome of the location lookup above.
        getDataFeed();
    }

    /**
     * Each non-null fix overwrites the same four preference keys. The provider status callbacks do
     * nothing, and a new fix does not trigger a new feed download.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            if(loc != null) {
                // Updates are written as strings through MainFunctions.putPref, as
                // getCurrentLocation does.
                MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), getApplicationContext());
                MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), getApplicationContext());
            }
        }
        @Override
        public void onProviderDisabled(String provider) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    }

    public void getDataFeed() {
        // Showing only when not already showing keeps a single dialog across repeated refreshes.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The HTTP stuff must be done on a background thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The URL combines the "dataurl" preference, the query string from
                    // MainFunctions.updateQueryString and the route's travelTravelID.
                    String dataurl=MainFunctions.getPref("dataurl",getApplicationContext());
                    String base = MainFunctions.updateQueryString(getApplicationContext());
                    // With travelTravelID 42 the URL ends in "/mobile/v3/travelroute.aspx?" +
                    // base + "&travelid=42".
                    String datafeedURL = dataurl + "/mobile/v3/travelroute.aspx" + "?" + base + "&" + "travelid" + "=" + attraction.travelTravelID;

                    // Create http params and default http client.
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParameters = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is established.
                    int timeoutConnection = 20000;
                    // Both limits are 20 000 ms. A connect or read timeout surfaces as an
                    // IOException and is handled in the catch below.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 20000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    // Set http client properties.
                    httpClient.setParams(httpParameters);

                    // Get the response in string.
                    HttpPost httpPost = new HttpPost(datafeedURL);
                    // The parameters travel in the URL query string; the POST is sent without a
                    // body.
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // datafeedXML is written on the background thread; attractions is set on the
                    // main thread by the posted runnable, right before populateListView reads it.
                    datafeedXML= EntityUtils.toString(httpEntity);

                    // Create a XMLParser object
                    XMLParser oXMLParser = new XMLParser();
                    final ArrayList<Attraction> parsed = oXMLParser.parseAttractionResponse(datafeedXML);

                    // Populate list view
                    if(parsed != null) {
                        if(parsed.size() > 0) {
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
                    // Only IOException is caught here. Any other exception thrown in this run
                    // reaches the default handler installed in onCreate, and the dialog stays up.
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
     * Builds one row per attraction, choosing the row type by systemCategory. For example,
     * categories "Stop", "suggestion", "Stop" give a route row, a suggest row (the match ignores
     * case) and a route row, and arryBasicAttraction gets the same three attractions in the same
     * order.
     */
    public void populateListView() {
        if (attractions == null) { return; }
        Attraction thisAttraction;
        ArrayList<Item> items = new ArrayList<Item>();
        // Cleared before refilling so that a refresh does not append duplicates and positions stay
        // aligned with the new adapter.
        arryBasicAttraction.clear();

        if (attractions.size() > 0) {
            for (int x = 0; x < attractions.size(); x++) {
                thisAttraction = attractions.get(x);
                if (thisAttraction.systemCategory.equalsIgnoreCase("Suggestion")) {
                    items.add(new Item_Suggest(thisAttraction));
                }
                else {
                    items.add(new Item_Travel_Route(thisAttraction));
                }
                arryBasicAttraction.add(thisAttraction);
            }
            lvTravelRoute = (ListView) findViewById(R.id.travelroute_lv_data);
            lvTravelRoute.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(this);

            // The new listArrayAdapter
            ListViewMULTIAdapter listArrayAdapter = new ListViewMULTIAdapter(this, inflater, items);
            lvTravelRoute.setAdapter(listArrayAdapter);
            lvTravelRoute.setOnItemClickListener(this);

            // Divider
            lvTravelRoute.setDivider(new ColorDrawable(this.getResources().getColor(R.color.ah_gray)));
            // With a height of 0, the gray divider drawable takes no space between rows.
            lvTravelRoute.setDividerHeight(0);

            //no data
            TextView tvdata = (TextView) this.findViewById(R.id.travelroute_tv_nodata);
            if (attractions.size() == 0) {
                tvdata.setVisibility(TextView.VISIBLE);
            } else {
                tvdata.setVisibility(TextView.GONE);
            }
        }

        // Makes the menu be rebuilt through onCreateOptionsMenu, which clears the menu before
        // inflating it so items are not duplicated.
        invalidateOptionsMenu();
        try
        {
            // If dismissing throws, the activity is finished and relaunched with its original
            // Intent, and that reloads the feed through onResume.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch(Exception ex)
        {
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Used for an empty result, a null result and a connection failure. It shows the no-data text
     * and hides the list. arryBasicAttraction keeps its previous rows, but the hidden list takes
     * no clicks.
     */
    public void quitListView() {
        // no data
        TextView tvdata =(TextView) this.findViewById(R.id.travelroute_tv_nodata);
        tvdata.setVisibility(TextView.VISIBLE);

        // kill listview
        lvTravelRoute = (ListView) findViewById(R.id.travelroute_lv_data);
        lvTravelRoute.setVisibility(View.GONE);

        invalidateOptionsMenu();


        try
        {
            if(progressDialog != null && progressDialog.isShowing()) {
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long data) {
        // The clicked position indexes arryBasicAttraction, which matches the adapter order. The
        // Attraction is passed on under the same "data" key that this activity reads.
        Attraction attractionOne = arryBasicAttraction.get(i);
        Intent iTravelStops=new Intent(getApplicationContext(),TravelStopsActivity.class);
        iTravelStops.putExtra("data", attractionOne);
        view.getContext().startActivity(iTravelStops);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Track Activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Rethrowing leaves any exception unchanged. removeUpdates with the shared listener stops
        // both network and GPS updates.
        try
        {
            lm.removeUpdates(locationListener);
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
        catch(Throwable e)
        {
            throw e;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try
        {
            lm.removeUpdates(locationListener);
        }
        catch(Throwable e)
        {
            throw e;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try
        {
            lm.removeUpdates(locationListener);
            // Delete Cache
            attractions = null;
            MainFunctions.trimCache(this);
        }
        catch(Throwable e)
        {
            throw e;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means that each invalidateOptionsMenu call rebuilds the menu instead of
        // adding to it.
        menu.clear();

        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home_refresh, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            // With FLAG_ACTIVITY_CLEAR_TOP, if a DiscoverActivity is already in the task, the
            // activities above it, including this one, are finished.
            case R.id.action_home: {
                Intent intent = new Intent(this, DiscoverActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            // Refresh downloads the feed again without a new location lookup.
            case R.id.action_refresh:
                getDataFeed();
                break;
            default:
                break;
        }
        // Up navigation returns true above. The home, refresh and unknown items end up here and
        // pass the item to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
