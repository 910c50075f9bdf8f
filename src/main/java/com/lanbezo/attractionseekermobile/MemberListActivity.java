/*
 * Shows a server-supplied list of entries whose kind comes from the "type" intent extra, and keeps
 * the device location in shared preferences. Each onResume first stores the location (or resource
 * defaults), then getDataFeed fetches XML on a worker thread and posts back to the main thread
 * through the static handler. populateListView fills the list when results are non-empty, and
 * quitListView shows the empty message otherwise. The attractions field passes results from the
 * worker to the main thread, and arryBasicAttraction mirrors the adapter rows so that onItemClick
 * can map a position to an entry. Location updates are registered in getCurrentLocation and
 * removed in onPause, onStop and onDestroy.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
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
import com.lanbezo.attractionseekermobile.Adapter.Item_Attraction;
import com.lanbezo.attractionseekermobile.Adapter.Item_Event;
import com.lanbezo.attractionseekermobile.Adapter.Item_POI;
import com.lanbezo.attractionseekermobile.Adapter.Item_Suggest;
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
 * Acts as its own row click listener, so onItemClick below receives every tap on the list once
 * populateListView has attached the adapter.
 */
public class MemberListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener  {

    /**
     * Created in onCreate, shown by getDataFeed, and dismissed by whichever of populateListView or
     * quitListView the worker thread posts.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Looked up again from the layout each time populateListView or quitListView runs, so it is
     * null until the first result arrives.
     */
    private ListView lvMemberList;
    private ListView lv_full;

    /**
     * Holds the raw response body of the latest fetch after it has been handed to the parser.
     */
    private String datafeedXML;
    /**
     * Comes from the "type" intent extra, serves as the action bar title, and is mapped to the URL
     * type parameter in getDataFeed.
     */
    private String type;

    /**
     * Created in onCreate on the main thread, so every Runnable the worker posts runs there and
     * may touch views; the IOException path reaches it through the class name.
     */
    private static Handler handler;

    /**
     * Written by the worker thread and read by the Runnables it posts; onDestroy sets it to null
     * so that populateListView returns early for later posts.
     */
    private ArrayList<Attraction> attractions;
    // One listener, so that removeUpdates unregisters the instance requestLocationUpdates registered
    private final MyLocationListener locationListener = new MyLocationListener();
    /**
     * Filled in the same order as the adapter items, so a clicked row position indexes the
     * matching Attraction.
     */
    private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();

    /**
     * Assigned in getCurrentLocation (called from onResume), which runs before onPause, onStop and
     * onDestroy dereference it.
     */
    private LocationManager lm;

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the handler for the whole process, so uncaught exceptions on any thread, including
        // the feed thread, reach ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_memberlist);
        // Obtain the shared Tracker instance.
        MyAcehopper application = (MyAcehopper) getApplication();
        application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

        //get variables
        type = getIntent().getStringExtra("type");

        //set action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(type);

        lv_full = (ListView)findViewById(R.id.memberlist_lv_data);

        //ad start
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // A Handler built without a Looper binds to the calling thread's Looper, here the main
        // thread.
        handler = new Handler();

        // Indeterminate because the fetch reports no progress; it only signals that a request is
        // in flight.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setIndeterminate(true);
    }
    /**
     * Registering sets a long-click context menu on the view just long enough to open it once, and
     * unregistering afterwards stops long presses from opening it again.
     */
    public void onButtonClickStar(View sender){
        registerForContextMenu(sender);
        openContextMenu(sender);
        unregisterForContextMenu(sender);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the location is refreshed and the list is
        // refetched each time.
        getCurrentLocation();
    }

    @SuppressWarnings("deprecation")
    protected void getCurrentLocation() {
        try {
            lm = (LocationManager) getSystemService(LOCATION_SERVICE);

            boolean isGPSEnabled;
            boolean isNetworkEnabled;

            //Amazon devices: check hardware features instead of provider state
            if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {

                // hasSystemFeature reports whether the hardware exists, not whether the user has
                // the provider switched on, so on these devices a disabled provider can still
                // count as available.
                isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);

            } else {

                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            }

            // With neither provider available, the resource default coordinates go into both the
            // plain and the device keys, so later reads of the preferences still find values.
            if (!isGPSEnabled && !isNetworkEnabled) {
                //No location services, set to default
                MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
                MainFunctions.putPref("latitudeDevice", getResources().getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitudeDevice", getResources().getString(R.string.longitude_default), getApplicationContext());

            } else {

                if (isNetworkEnabled) {
                    // Registers the one shared listener with the minimum time and distance from
                    // integer resources; the stored last known fix gives a value right away,
                    // before the first callback.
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
        // Sits outside the try block so that the list loads even when the location lookup fails.
        getDataFeed();
    }

    /**
     * Each call starts a new thread, and the dialog is shown only when it is not already on
     * screen, so a repeated refresh does not stack dialogs.
     */
    public void getDataFeed(){
        if(progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        Thread threadStart = new Thread(new Runnable() {

            public void run() {
                try{
                    //pull common vars
                    String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
                    String base = MainFunctions.updateQueryString(getApplicationContext());
                    String urlType = "";
                    // Maps the plural title to the server parameter, for example "Coasters"
                    // becomes "coaster" and gives dataurl + "/mobile/v3/memberlist.aspx?" + base +
                    // "&type=coaster"; an unmatched type leaves "&type=" empty.
                    if(type.equalsIgnoreCase("Attractions"))
                        urlType="attraction";
                    else if(type.equalsIgnoreCase("Coasters"))
                        urlType="coaster";
                    else if(type.equalsIgnoreCase("Rides"))
                        urlType="ride";
                    else if(type.equalsIgnoreCase("POIs"))
                        urlType="poi";

                    String datafeedURL = dataurl+"/mobile/v3/memberlist.aspx?"+ base +"&type="+urlType;

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParameters = new BasicHttpParams();
                    // Both the connection timeout and the socket read timeout are 20000 ms; either
                    // one expiring raises an IOException subclass handled by the catch below.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                    httpClient.setParams(httpParameters);

                    // Making HTTP Request
                    HttpPost httpPost = new HttpPost(datafeedURL);
                    // POST with no body, since every parameter travels in the query string.
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    // read the response body
                    HttpEntity httpEntity = httpResponse.getEntity();
                    datafeedXML = EntityUtils.toString(httpEntity);

                    XMLParser parser = new XMLParser();

                    //send the xml response to the xml parser
                    attractions = parser.parseAttractionResponse(datafeedXML);

                    // A null or empty parse result both end in quitListView; only a non-empty list
                    // is rendered. Both paths are posted because views may only be changed on the
                    // main thread.
                    if (attractions != null) {

                        if (attractions.size() > 0) {
                            handler.post(new Runnable() {
                                public void run() {
                                    populateListView();
                                }
                            });
                        }
                        else{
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

                }catch(IOException e){
                    // Only IOException is caught here; other exceptions from parsing end the
                    // thread and go to the default handler set in onCreate.
                    MemberListActivity.handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
                            quitListView();
                        }
                    });
                }

            }
        });
        threadStart.start();
    }

    /**
     * Chooses an item class per entry by a case-insensitive match on systemCategory, so "event"
     * yields Item_Event; any category not listed falls back to Item_Attraction.
     */
    public void populateListView(){
        if (attractions == null) {
            return;
        }

        ArrayList<Item> items = new ArrayList<Item>();
        //clear list
        arryBasicAttraction.clear();

        if(attractions.size() > 0){
            for(int x=0;x<attractions.size();x++){
                Attraction thisAttraction = attractions.get(x);
                if(thisAttraction.systemCategory.equalsIgnoreCase("Attraction"))
                    items.add(new Item_Attraction(thisAttraction, false));
                else if(thisAttraction.systemCategory.equalsIgnoreCase("Event"))
                    items.add(new Item_Event(thisAttraction, false));
                else if(thisAttraction.systemCategory.equalsIgnoreCase("POI"))
                    items.add(new Item_POI(thisAttraction, false));
                else if(thisAttraction.systemCategory.equalsIgnoreCase("Suggestion"))
                    items.add(new Item_Suggest(thisAttraction));
                else
                    items.add(new Item_Attraction(thisAttraction, false));

                // Added in the same iteration as its item, which keeps index x aligned between the
                // adapter and this list for onItemClick.
                arryBasicAttraction.add(thisAttraction);
            }

            lvMemberList = (ListView)findViewById(R.id.memberlist_lv_data);
            lvMemberList.setVisibility(ListView.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(this);

            ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
            lvMemberList.setAdapter(adapter);
            lvMemberList.setOnItemClickListener(this);
            lvMemberList.setDivider(new ColorDrawable(getResources().getColor(R.color.ah_gray)));
            lvMemberList.setDividerHeight(0);

            TextView tvdata = (TextView)findViewById(R.id.memberlist_tv_nodata);
            if(attractions.size() == 0)
                tvdata.setVisibility(TextView.VISIBLE);
            else
                tvdata.setVisibility(TextView.GONE);

        }
        //trigger to refresh so the correct menu is rendered
        invalidateOptionsMenu();

        //power down progress wheel
        try{
            // If dismissing throws, the activity finishes and relaunches with its own intent, so
            // the type extra carries over to the new instance.
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }catch(Exception e){
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Hides the list and shows the text view in its place; the message depends on whether a member
     * is stored in the preferences.
     */
    public void quitListView(){

        TextView tvdata = (TextView)findViewById(R.id.memberlist_tv_nodata);
        tvdata.setVisibility(TextView.VISIBLE);

        lvMemberList = (ListView)findViewById(R.id.memberlist_lv_data);
        lvMemberList.setVisibility(ListView.GONE);

        String MemberID = MainFunctions.getPref("MemberID", getApplicationContext());

        // An empty or "0" MemberID counts as not logged in and gets the login prompt; any other
        // value gets the explore message.
        if(MemberID.equalsIgnoreCase("") || MemberID.equalsIgnoreCase("0"))
            tvdata.setText("Log in to Acehopper \n\nStart saving your list.");
        else
            tvdata.setText("\n\n\n\nGo Explore and add to your list!");

        //trigger to refresh so the correct menu is rendered
        invalidateOptionsMenu();

        //power down progress wheel
        try{
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }catch(Exception e){
            finish();
            startActivity(getIntent());
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Relies on arryBasicAttraction matching the adapter order; position comes straight from
        // the ListView.
        Attraction attractionOne = arryBasicAttraction.get(position);

        Intent i = new Intent(getApplicationContext(), DetailActivity.class);
        // This putExtra overload needs Attraction to be Serializable or Parcelable, and
        // DetailActivity reads it back under the "data" key.
        i.putExtra("data", attractionOne);
        view.getContext().startActivity(i);

    }

    public void onClickRefresh(View v){
        // Refetches without reading the location again; only onResume refreshes the location.
        getDataFeed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so that analytics sees the visible span of the
        // activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called in onPause, onStop and onDestroy with the same listener instance that
        // getCurrentLocation registered for both providers.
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

        attractions = null;

        // Runs on every destroy, after the references to the fetched data have been dropped.
        MainFunctions.trimCache(this);
    }

    // ****************** OPTIONS MENU ************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clear any menu and inflate the correct menu...
        // This allows the menu to be changed dynamically

        menu.clear();
        // Clearing first keeps repeated calls after invalidateOptionsMenu from adding duplicate
        // items.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()){
            case android.R.id.home:
                // The Up button closes this activity.
                finish();
                return true;
            case R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing SearchActivity in the back stack to
                // the front and finishes the activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Falls through to the superclass call below, so this case returns the superclass
                // result rather than true.
                break;
            case R.id.action_refresh:
                // Same path as the refresh button handler: shows the dialog and starts a new fetch
                // thread.
                getDataFeed();
                break;
            default:

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Location Listener start

    private class MyLocationListener implements LocationListener {
        /**
         * Runs on the main thread because the listener was registered from onResume without a
         * Looper argument; network and GPS both report here, so the last fix to arrive decides the
         * stored values.
         */
        public void onLocationChanged(Location location) {
            if(location != null){
                // These go to the shared prefs as strings, as getCurrentLocation stores them, and
                // the device keys always get the same values as latitude and longitude.
                MainFunctions.putPref("latitude", Double.toString(location.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitude", Double.toString(location.getLongitude()), getApplicationContext());

                MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()), getApplicationContext());
            }

        }
        /**
         * These callbacks do nothing, so a provider that is switched on or off while this screen
         * is open changes nothing until the next onResume.
         */
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    }

    // Location Listener end
}
