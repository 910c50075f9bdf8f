/*
 * Shows the stops of one travel route, passed in as a parcelable Attraction under the "data"
 * extra, as a list loaded from a web feed. onResume stores the device location in preferences,
 * registers a listener for updates, and then calls getDataFeed. getDataFeed's background thread
 * builds the request URL from stored preferences, posts it, parses the XML reply and hands the
 * result back through a main-thread Handler. populateListView or quitListView then fills or hides
 * the list and dismisses the progress dialog, and tapping a row opens TravelStopActivity for that
 * row. Location updates are removed in onPause, onStop and onDestroy.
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

/**
 * The activity is its own row-click listener; populateListView attaches it to the list.
 */
public class TravelStopsActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept parallel to the adapter's rows: index i holds the Attraction behind row i, which is how
     * onItemClick turns a position into data. It is cleared and refilled on each populate.
     */
    private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();

    /**
     * Static, so each onCreate replaces the handler for every instance. The feed thread posts all
     * view work through it.
     */
    private static Handler handler;
    /**
     * getDataFeed shows the dialog, and populateListView or quitListView dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Raw response body, written from the feed thread.
     */
    private String datafeedXML;
    private ListView lvTravelStops;
    private ListView lv_full;
    //location
    private LocationManager lm;
    //the same listener is registered and removed so updates really stop
    private final MyLocationListener locationListener = new MyLocationListener();
    //google analytics
    private Tracker mTracker;

    //data
    private Attraction attraction;
    /**
     * Set by the runnable the feed thread posts, right before populateListView reads it. It is
     * nulled in onDestroy.
     */
    private ArrayList<Attraction> attractions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide default handler. Exceptions left uncaught on any thread, including
        // the feed thread, reach it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_travelstops);

        //google analytics
        MyAcehopper application = (MyAcehopper) getApplication();
        application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

        //get the data
        attraction = (Attraction) getIntent().getParcelableExtra("data");

        // The activity needs the "data" extra. Without it, attraction is null and this line
        // throws.
        getSupportActionBar().setTitle(attraction.travelLabel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Built on the main thread with no Looper argument, so it is bound to the main looper and
        // runs posted work on the UI thread.
        handler = new Handler();

        //setup a progress dialog
        progressDialog = new ProgressDialog(TravelStopsActivity.this);
        progressDialog.setMessage("Loading");
        progressDialog.setIndeterminate(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so each return to the activity refreshes the location and fetches
        // the feed again.
        getCurrentLocation();
    }

    /**
     * Writes the same value to "latitude"/"longitude" and "latitudeDevice"/"longitudeDevice". Any
     * exception is printed and swallowed, so getDataFeed at the end still runs. Both providers
     * report to the single locationListener.
     */
    protected void getCurrentLocation(){
        try {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled;
            boolean isNetworkEnabled;

            //if this is a kindle, do it their way...
            if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
                isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
            }
            else{
                // getting GPS status
                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // getting network status
                isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            // With neither provider available, the four keys get the default strings from
            // resources instead of a fix.
            if (!isGPSEnabled && !isNetworkEnabled){
                MainFunctions.putPref("latitude",getResources().getString(R.string.latitude_default),getApplicationContext());
                MainFunctions.putPref("longitude",getResources().getString(R.string.longitude_default),getApplicationContext());
                MainFunctions.putPref("latitudeDevice",getResources().getString(R.string.latitude_default),getApplicationContext());
                MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default),getApplicationContext());
            }
            else{
                if (isNetworkEnabled) {
                    // The minimum time and distance between updates come from integer resources.
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
                    if (lm != null){
                        Location locNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (locNetwork != null){
                            MainFunctions.putPref("latitude",Double.toString(locNetwork.getLatitude()),getApplicationContext());
                            MainFunctions.putPref("longitude",Double.toString(locNetwork.getLongitude()),getApplicationContext());
                            MainFunctions.putPref("latitudeDevice",Double.toString(locNetwork.getLatitude()),getApplicationContext());
                            MainFunctions.putPref("longitudeDevice", Double.toString(locNetwork.getLongitude()),getApplicationContext());
                        }
                    }
                }
                // Checked after the network provider, so when both have a last known fix, the GPS
                // one overwrites the network values.
                if (isGPSEnabled) {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
                    if (lm != null){
                        Location locGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (locGPS != null){
                            MainFunctions.putPref("latitude",Double.toString(locGPS.getLatitude()),getApplicationContext());
                            MainFunctions.putPref("longitude",Double.toString(locGPS.getLongitude()),getApplicationContext());
                            MainFunctions.putPref("latitudeDevice",Double.toString(locGPS.getLatitude()),getApplicationContext());
                            MainFunctions.putPref("longitudeDevice", Double.toString(locGPS.getLongitude()),getApplicationContext());
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        //now go get the data
        getDataFeed();
    }

    //call to the web api
    public void getDataFeed(){
        //start up the progress dialog
        if (progressDialog != null) {
            // Showing only when not already visible keeps a refresh during a load from re-showing
            // the dialog.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        // The network call and parsing run off the UI thread, and every view change is posted back
        // through handler.
        Thread getDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //start the data
                    String dataurl = MainFunctions.getPref("dataurl",getApplicationContext());
                    //get the url var
                    String base = MainFunctions.updateQueryString(getApplicationContext());
                    
                    // Values are appended without encoding. With travelTravelID 5 and
                    // travelRouteID 7, the URL ends
                    // "travelstops.aspx?<base>&travelid=5&routeid=7".
                    String datafeedURL = dataurl + "/mobile/v3/travelstops.aspx?" + base + "&travelid=" + attraction.travelTravelID + "&routeid=" + attraction.travelRouteID;

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParameters = new BasicHttpParams();
                    // Both the connection and socket timeouts are 20000 ms. Exceeding either
                    // throws an IOException, which the catch below turns into a toast and the
                    // no-data view.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                    httpClient.setParams(httpParameters);

                    // A POST whose parameters are all in the query string, with no body.
                    HttpPost httpPost = new HttpPost(datafeedURL);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    datafeedXML = EntityUtils.toString(httpEntity);

                    //process the xml
                    XMLParser parser = new XMLParser();
                    // Declared final so the posted runnable can capture it.
                    final ArrayList<Attraction> parsed = parser.parseAttractionResponse(datafeedXML);
                    if (parsed != null){
                        if (parsed.size() > 0) {
                            //lets populate the data on the view
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigned on the main thread just before populateListView
                                    // reads it.
                                    attractions = parsed;
                                    populateListView();
                                }
                            });
                        }
                        else{
                            // An empty result takes the same no-data path as a null parse.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    quitListView();
                                }
                            });
                        }
                    }
                    else{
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
                    // Only IOException is caught here. Runtime exceptions from parsing go to the
                    // default handler set in onCreate.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
                            quitListView();
                        }
                    });
                }
            }
        });
        getDataThread.start();
    }

    /**
     * Must run on the UI thread. It does nothing once onDestroy has nulled attractions.
     */
    public void populateListView(){
        if (attractions == null) { return; }

        //Items for the ListView's adapter
        ArrayList<Item> items = new ArrayList<Item>();

        //now lets get the data and build the list view
        arryBasicAttraction.clear();

        if (attractions.size() > 0) {
            for (int x = 0; x < attractions.size(); x++) {
                Attraction thisAttraction = attractions.get(x);

                // The category picks the row type case-insensitively: "suggestion" or "Suggestion"
                // gives Item_Suggest, and any other value gives Item_Travel_Route. A null
                // systemCategory would throw here.
                if (thisAttraction.systemCategory.equalsIgnoreCase("Suggestion")) {
                    items.add(new Item_Suggest(thisAttraction));
                } else {
                    items.add(new Item_Travel_Route(thisAttraction));
                }

                //keep list of the basic thisAttraction
                arryBasicAttraction.add(thisAttraction);
            }

            lvTravelStops = (ListView) findViewById(R.id.travelstops_lv_data);
            // Made visible again because an earlier quitListView may have hidden the list.
            lvTravelStops.setVisibility(View.VISIBLE);

            // get layout inflater
            LayoutInflater inflater = LayoutInflater.from(this);

            // A new adapter is built from the items on each call rather than updating an existing
            // one.
            ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);

            lvTravelStops.setAdapter(adapter);

            lvTravelStops.setOnItemClickListener(this);

            lvTravelStops.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray)));
            // A divider height of 0 leaves the gray divider with no visible height.
            lvTravelStops.setDividerHeight(0);

            //hide the no data message
            TextView tvdata = (TextView)findViewById(R.id.travelstops_tv_nodata);
            if (attractions.size() == 0){
                tvdata.setVisibility(View.VISIBLE);
            }
            else{
                tvdata.setVisibility(View.GONE);
            }
        }

        // Makes the framework rebuild the menu, which runs onCreateOptionsMenu again.
        invalidateOptionsMenu();

        //kill the dialog
        try {
            // If dismissing throws, the catch finishes the activity and relaunches it with the
            // same intent, which reruns the whole location and feed load.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
        catch (Exception e){
            finish();
            startActivity(getIntent());
        }
    }

    //set the view for no results
    public void quitListView(){
        // Shows the no-data text and hides the list. arryBasicAttraction keeps its old rows, but
        // the hidden list takes no clicks.
        TextView tvdata = (TextView)findViewById(R.id.travelstops_tv_nodata);
        tvdata.setVisibility(View.VISIBLE);

        lvTravelStops = (ListView) findViewById(R.id.travelstops_lv_data);
        lvTravelStops.setVisibility(View.GONE);
        invalidateOptionsMenu();

        //kill the dialog
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing() == true) {
                    progressDialog.dismiss();
                }
            }
        }
        catch (Exception e){
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        //grab the attraction data
        Attraction attractionOne = arryBasicAttraction.get(position);

        //now lets create an intent to launch
        Intent iTravelStop = new Intent(getApplicationContext(),TravelStopActivity.class);
        iTravelStop.putExtra("data",attractionOne);
        // The row's context is this activity, so TravelStopActivity starts in the current task.
        view.getContext().startActivity(iTravelStop);
    }

    /**
     * Shared by both providers. Each fix overwrites the four location preferences, which the next
     * feed request reads through updateQueryString.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null){
                // Writes strings through MainFunctions.putPref, as getCurrentLocation does. Each
                // key is a separate synchronous commit.
                MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), getApplicationContext());
                MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), getApplicationContext());
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees the activity's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Removing the one listener instance stops updates from both providers. lm is assigned
            // only in getCurrentLocation.
            lm.removeUpdates(locationListener);
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
        finally {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Updates also stop on pause, and onResume registers them again through
            // getCurrentLocation.
            lm.removeUpdates(locationListener);
        }
        finally {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            lm.removeUpdates(locationListener);
            // Nulling this makes populateListView return early if it runs without a fresh
            // assignment.
            attractions = null;

            // Clears cached files when the activity is destroyed.
            MainFunctions.trimCache(this);
        }
        finally {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing before inflating keeps repeated calls through invalidateOptionsMenu from
        // duplicating items.
        menu.clear();

        getMenuInflater().inflate(R.menu.menu_home_refresh, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow just finishes, returning to whichever screen launched this one.
                finish();
                return true;
            case R.id.action_home:
                Intent iHome = new Intent(this,DiscoverActivity.class);
                // CLEAR_TOP finishes any activities above DiscoverActivity if it is already in the
                // task.
                iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iHome);
                break;
            case R.id.action_refresh:
                //start the data
                getDataFeed();
                break;

        }
        // The home and refresh cases break out to here, so the superclass still sees those items.
        return super.onOptionsItemSelected(item);
    }
}
