/*
 * Runs the member sign-in screen: it builds a navigation drawer and shows either the member's
 * stored profile or a sign-in panel, then loads the server's login or registration page into a
 * WebView when the device is online and no member is stored. After each page finishes loading
 * while no member id is stored, a background request asks the server for the member id, stores the
 * returned profile in preferences and restarts the task at the discover screen. Meanwhile the
 * device location is read from the network and GPS providers into the same preferences. onCreate
 * must run first, because it creates the handler the page callbacks post to and sets the
 * LocationManager that onDestroy unregisters from.
 */
package com.lanbezo.attractionseekermobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.IntentCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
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
 * The activity hosts the drawer toggle, a WebView for the server's sign-in pages and a location
 * listener. All of its member and location state lives in preferences read and written through
 * MainFunctions.
 */
public class LoginActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private ImageButton ButtonMenu;
    /**
     * Keys parallel to the adapter's item list, one per row at the same index, so a click position
     * maps to a destination. Header rows use the key "Header", which no click branch matches.
     */
    private ArrayList<String> itemLeft;
    /**
     * Last list parsed from the member id response. It is written from the background thread in
     * checkMemberID.
     */
    private ArrayList<Attraction> attractions;

    WebView mWebView;
    protected Location location;
    /**
     * Set in getCurrentLocation, which onCreate always calls, and used again in onDestroy to
     * remove the listener.
     */
    private LocationManager lm;
    // One listener, so that onDestroy removes the instance requestLocationUpdates registered
    private final MyLocationListener locationListener = new MyLocationListener();
    /**
     * Created on the main thread in onCreate; onPageFinished posts its member check through it, so
     * the check runs on that thread after the current callback returns.
     */
    private static Handler handler;

    /**
     * The "type" extra of the starting intent; only "signup" changes behavior, by choosing the
     * registration page.
     */
    private String type;
    private Tracker mTracker;

    // Navigation Drawer Variables
    private ListView leftListView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerListener;
    private RelativeLayout rl_LeftList;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Content View
        setContentView(R.layout.activity_login);

        // Obtain the shared Tracker instance.
        MyAcehopper application = (MyAcehopper)getApplication(); 
        application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

        // left Navigation Drawer
        rl_LeftList = (RelativeLayout) findViewById(R.id.rl_left_list);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // On open and close the toggle invalidates the options menu so onCreateOptionsMenu
        // rebuilds it, and syncs the drawer indicator with the new state.
        mDrawerListener =
                new ActionBarDrawerToggle(this, mDrawerLayout, R.string.leftNavOpen, R.string.leftNavClose) {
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
        // Without this registration the toggle would get no drawer events, and its indicator and
        // the menu refresh above would not happen.
        mDrawerLayout.setDrawerListener(mDrawerListener);

        // Action Bar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Home is enabled so the toggle can receive the home button press in onOptionsItemSelected
        // and open or close the drawer.
        getSupportActionBar().setTitle("Acehopper");

        // Fill the nav drawer
        String memberID = MainFunctions.getPref("MemberID", getApplicationContext());

        // Each entry added to items gets a matching key in itemLeft, and the order of adds fixes
        // the row positions. Signed in, the rows are 0 Header, 1 Search, 2 Discover, 3 Events, 4
        // Map, 5 Favorites, 6 Alerts, 7 Header, 8 Transit, 9 Bikes, 10 Parking; signed out,
        // Favorites is absent and Alerts moves to 5 and Transit to 7.
        ArrayList<Item> items = new ArrayList<Item>();
        this.itemLeft = new ArrayList<String>();

        items.add(new Item_Nav_Header("Places", R.drawable.placesgray));
        this.itemLeft.add("Header");

        items.add(new Item_Nav_Button("Search"));
        this.itemLeft.add("Search");
        items.add(new Item_Nav_Button("Discover"));
        this.itemLeft.add("Discover");
        items.add(new Item_Nav_Button("Events"));
        this.itemLeft.add("Events");
        items.add(new Item_Nav_Button("Map"));
        this.itemLeft.add("Map");

        // A member counts as signed in only when MemberID is non-null, non-empty and not "0"; the
        // same test decides which drawer frame is shown below.
        if (!(memberID == null || memberID.equalsIgnoreCase("") || memberID.equalsIgnoreCase("0"))) {
            items.add(new Item_Nav_Button("Favorites"));
            this.itemLeft.add("Favorites");
        }

        // The message row is keyed "Alerts", so tapping it opens the messages screen.
        items.add(new Item_Nav_Message());
        this.itemLeft.add("Alerts");

        items.add(new Item_Nav_Header("Getting There", R.drawable.exploregray));
        this.itemLeft.add("Header");
        items.add(new Item_Nav_Button("Transit"));
        this.itemLeft.add("Transit");
        items.add(new Item_Nav_Button("Bikes"));
        this.itemLeft.add("Bikes");
        items.add(new Item_Nav_Button("Parking"));
        this.itemLeft.add("Parking");

        FrameLayout frameMember = (FrameLayout) findViewById(R.id.frame_drawer_left_member);
        FrameLayout frameSignIn = (FrameLayout) findViewById(R.id.frame_drawer_left_sign_in);

        // The signed-in member frame and the sign-in frame are made visible alternately, so
        // exactly one of them is visible.
        if (!(memberID == null || memberID.equalsIgnoreCase("") || memberID.equalsIgnoreCase("0"))) {
            frameSignIn.setVisibility(View.INVISIBLE);
            frameMember.setVisibility(View.VISIBLE);

            String memberName = MainFunctions.getPref("member-name", getApplicationContext());
            String memberGender = MainFunctions.getPref("member-gender", getApplicationContext());
            String memberPhoto = MainFunctions.getPref("member-photo", getApplicationContext());

            ImageView imgProfile = (ImageView) findViewById(R.id.frame_drawer_left_member_profile_img);
            // A null photo preference triggers MainFunctions.checkMemberID instead of an image. An
            // empty string falls through to a drawable chosen by gender: "female" in any letter
            // case gives the female image, and any other value gives the male one.
            if (memberPhoto == null) {
                // Check Member Info
                MainFunctions.checkMemberID(getApplicationContext());
            } else if (!memberPhoto.equalsIgnoreCase("")) {
                ImageLoaderSquare loadSquare = new ImageLoaderSquare(getApplicationContext());
                loadSquare.DisplayImage(memberPhoto, imgProfile);
            } else {
                if (memberGender.equalsIgnoreCase("female"))
                    imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.female));
                else
                    imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.male));
            }

            TextView txtName = (TextView) findViewById(R.id.frame_drawer_left_member_profile_name);
            txtName.setText(memberName);
        } else {
            frameSignIn.setVisibility(View.VISIBLE);
            frameMember.setVisibility(View.INVISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
        leftListView = (ListView) findViewById(R.id.drawer_left_list);
        leftListView.setAdapter(adapter);
        // The lookup goes through itemLeft by position, so headers and any key without a branch
        // only close the drawer. For example, signed out, position 5 is "Alerts" and opens
        // MessagesActivity.
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Close the drawer right away
                mDrawerLayout.closeDrawer(rl_LeftList);

                if (itemLeft.get(position).equalsIgnoreCase("Search")) {
                    Intent iSearch = new Intent(getApplicationContext(), SearchActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target in the
                    // task and removes the activities above it, so repeated drawer navigation does
                    // not stack copies. Every branch below sets the same flag.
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
                    Intent iFavorite = new Intent(getApplicationContext(), FavoriteActivity.class);
                    iFavorite.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iFavorite);
                } else if (itemLeft.get(position).equalsIgnoreCase("Wish List")) {
                    Intent iWish = new Intent(getApplicationContext(), WishListActivity.class);
                    iWish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iWish);
                } else if (itemLeft.get(position).equalsIgnoreCase("Transit")) {
                    Intent iTransit = new Intent(getApplicationContext(), TravelActivity.class);
                    iTransit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iTransit);
                } else if (itemLeft.get(position).equalsIgnoreCase("Bikes")) {
                    Intent iBike = new Intent(getApplicationContext(), TravelBikeActivity.class);
                    iBike.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iBike);
                } else if (itemLeft.get(position).equalsIgnoreCase("Parking")) {
                    Intent iParking = new Intent(getApplicationContext(), ParkingActivity.class);
                    iParking.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iParking);
                } else if (itemLeft.get(position).equalsIgnoreCase("Member")) {
                    Intent iMember = new Intent(getApplicationContext(), MemberActivity.class);
                    iMember.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iMember);
                } else if (itemLeft.get(position).equalsIgnoreCase("Sign In")) {
                    Intent iSignIn = new Intent(getApplicationContext(), LoginActivity.class);
                    iSignIn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iSignIn);
                } else if (itemLeft.get(position).equalsIgnoreCase("Alerts")) {
                    Intent iAlerts = new Intent(getApplicationContext(), MessagesActivity.class);
                    iAlerts.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iAlerts);
                }
            }
        });

        Intent i = getIntent();
        type = i.getStringExtra("type");

        // This must be assigned before any page loads, since onPageFinished posts to it.
        handler = new Handler();
        // Location is refreshed before the online check, so the stored coordinates are updated
        // even when the page is not loaded.
        getCurrentLocation();

        String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
        // Every server URL in this class is dataurl, then a page path, then "?" and this query
        // string. For example, dataurl D and base Q give D + "/mobile/v3/login.aspx?" + Q.
        String base = MainFunctions.updateQueryString(getApplicationContext());

        Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);

        mWebView = (WebView) findViewById(R.id.login_wv_website);
        // SINGLE_COLUMN makes the WebView lay the page out to the screen width.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Offline, onCreate stops here, leaving the drawer working but the WebView empty.
        if (!isOnline()) {
            return;
        } else {
            // Log in
            String MemberID = MainFunctions.getPref("MemberID", getApplicationContext());
            // Tracing the branches: a MemberID of "0" reaches the login page; any other non-empty
            // value such as "1234" opens MemberActivity instead of loading a page. A null or empty
            // MemberID goes to the else branch, where a "signup" type picks the register page.
            if (!(MemberID == null || MemberID.equalsIgnoreCase(""))) {
                if (MemberID.equalsIgnoreCase("") || MemberID.equalsIgnoreCase("0")) {
                    String datafeedURL = dataurl + "/mobile/v3/login.aspx?" + base;
                    populateWebView(datafeedURL);
                } else {
                    // Already signed in
                    Intent iMember =
                            new Intent(LoginActivity.this, MemberActivity.class);
                    iMember.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iMember);
                }
            } else {
                String datafeedURL = dataurl + "/mobile/v3/login.aspx?" + base;
                if (type != null && type.equalsIgnoreCase("signup"))
                    datafeedURL = dataurl + "/mobile/v3/register.aspx?" + base;
                populateWebView(datafeedURL);
            }
        }
    }

    /**
     * Returns true only when there is an active network whose state is connected or connecting; no
     * active network yields false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Registering just around openContextMenu lets the menu be built through onCreateContextMenu
     * for this one click, and unregistering afterwards keeps a long press on the view from opening
     * it.
     */
    public void onButtonClickMenu(View sender) {
        registerForContextMenu(sender);
        openContextMenu(sender);
        unregisterForContextMenu(sender);
    }

    /**
     * These titles are what onContextItemSelected matches on, so a title changed here must also be
     * changed there.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderIcon(R.drawable.icon2);
        menu.setHeaderTitle("User Menu");
        menu.add(0, 0, 0, "Help").setIcon(R.drawable.countadd);
        menu.add(0, 1, 1, "Terms of Service").setIcon(R.drawable.countadd);
        menu.add(0, 2, 2, "Privacy Policy").setIcon(R.drawable.countadd);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The selection is matched on the item's text rather than its id, ignoring case. Each
        // match opens GeneralWebsiteActivity with a "type" extra, the same values the options menu
        // sends.
        if (item.toString().equalsIgnoreCase("Help")) {
            Intent i = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
            i.putExtra("type", "Help");
            startActivity(i);
        } else if (item.toString().equalsIgnoreCase("Terms of Service")) {
            Intent i = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
            i.putExtra("type", "TermOfService");
            startActivity(i);
        } else if (item.toString().equalsIgnoreCase("Privacy Policy")) {
            Intent i = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
            i.putExtra("type", "PrivacyPolicy");
            startActivity(i);
        }

        return true;
    }

    /**
     * JavaScript is enabled because the sign-in pages are loaded here. The client set below
     * receives this page's load and every later navigation.
     */
    protected void populateWebView(String url) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {

            // Loads each followed link into this same view, so the sign-in flow stays inside the
            // activity.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each finished page, including the first, the member id is checked again
                // while MemberID is null, empty or "0". Completing sign-in on the server is
                // noticed when the next page loads.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String MemberID =
                                MainFunctions.getPref("MemberID", getApplicationContext());
                        if (MemberID == null)
                            checkMemberID();
                        else if (MemberID.equalsIgnoreCase("") || MemberID.equalsIgnoreCase("0"))
                            checkMemberID();
                    }
                });
            }

        });
    }

    /** Function to check memberID */
    public void checkMemberID() {
        // Network I/O runs on a new thread each call, so several checks may be in flight if pages
        // finish quickly.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {

                    // Request the member info
                    String dataurl =
                            MainFunctions.getPref("dataurl", getApplicationContext());
                    String base = MainFunctions.updateQueryString(getApplicationContext());
                    final String datafeedURL =
                            dataurl + "/mobile/v3/memberid.aspx?" + base;

                    // Instantiate an HttpClient
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParameters = new BasicHttpParams();
                    // Both the connection timeout and the socket read timeout are 20000 ms, that
                    // is 20 seconds each.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                    httpClient.setParams(httpParameters);
                    HttpPost httpPost = new HttpPost(datafeedURL);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    String datafeedXML = EntityUtils.toString(httpEntity);

                    // Parse the xml response
                    XMLParser parser = new XMLParser();
                    // Only the first parsed entry is used. An empty or null result stores nothing,
                    // and the user stays on the current page.
                    attractions = parser.parseAttractionResponse(datafeedXML);
                    if (attractions != null && attractions.size() > 0) {
                        Attraction thisAttraction = attractions.get(0);
                        // These four keys are the same ones onCreate reads to fill the member
                        // frame. For example, a memberID of "1234" makes the next onCreate treat
                        // the user as signed in.
                        MainFunctions.putPref("MemberID", thisAttraction.memberID,
                                getApplicationContext());
                        MainFunctions.putPref("member-name", thisAttraction.memberName,
                                getApplicationContext());
                        MainFunctions.putPref("member-gender", thisAttraction.memberGender,
                                getApplicationContext());
                        MainFunctions.putPref("member-photo", thisAttraction.memberPhoto,
                                getApplicationContext());

                        // Restart the task at the discover page
                        Intent intent = new Intent(getApplicationContext(), DiscoverActivity.class);
                        ComponentName cn = intent.getComponent();
                        // makeRestartActivityTask starts the discover screen as the root of a
                        // fresh task and clears the old one, so back navigation cannot return to
                        // this sign-in page.
                        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                        startActivity(mainIntent);
                    }

                } catch (IOException e) {
                }
            }
        });
        thread.start();
    }

    protected void getCurrentLocation() {
        try {
            lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean isGPSEnabled = false;
            boolean isNetworkEnabled = false;

            // Devices whose manufacturer is "Amazon" are checked for the presence of GPS and
            // network location features rather than whether those providers are enabled.
            if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
                isGPSEnabled =
                        getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                isNetworkEnabled =
                        getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_LOCATION_NETWORK);
            } else {
                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            // With neither provider usable, the default coordinates from string resources are
            // written to both the "latitude"/"longitude" keys and the "Device" keys, so readers
            // always find a value.
            if (!isGPSEnabled && !isNetworkEnabled) {

                // No network provider is enabled
                MainFunctions.putPref("latitude", getResources()
                        .getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitude", getResources().getString(
                        R.string.longitude_default), getApplicationContext());
                MainFunctions.putPref("latitudeDevice", getResources().getString(
                        R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitudeDevice", getResources().getString(
                        R.string.longitude_default), getApplicationContext());
            } else {

                // First get location from Network Provider
                if (isNetworkEnabled) {
                    // The one listener is registered for each enabled provider and removed in
                    // onDestroy.
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time),
                            getResources().getInteger(R.integer.location_min_distance), locationListener);
                    if (lm != null) {
                        Location locNetwork =
                                lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (locNetwork != null) {
                            MainFunctions.putPref("latitude",
                                    Double.toString(locNetwork.getLatitude()),
                                    getApplicationContext());
                            MainFunctions.putPref("longitude",
                                    Double.toString(locNetwork.getLongitude()),
                                    getApplicationContext());
                            MainFunctions.putPref("latitudeDevice",
                                    Double.toString(locNetwork.getLatitude()),
                                    getApplicationContext());
                            MainFunctions.putPref("longitudeDevice",
                                    Double.toString(locNetwork.getLongitude()),
                                    getApplicationContext());
                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {

                    // The minimum time, in milliseconds, and minimum distance, in meters, between
                    // updates come from integer resources shared with the network request.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time),
                            getResources().getInteger(R.integer.location_min_distance), locationListener);
                    if (lm != null) {
                        Location locGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (locGPS != null) {
                            MainFunctions.putPref("latitude",
                                    Double.toString(locGPS.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitude",
                                    Double.toString(locGPS.getLongitude()), getApplicationContext());
                            MainFunctions.putPref("latitudeDevice",
                                    Double.toString(locGPS.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitudeDevice",
                                    Double.toString(locGPS.getLongitude()), getApplicationContext());
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Class Location Listener */
    private class MyLocationListener implements LocationListener {

        /**
         * Each fix from either provider overwrites the same four keys, so the stored location is
         * the most recent update from whichever provider reported last.
         */
        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                // save preferences
                MainFunctions.putPref("latitude", Double.toString(location.getLatitude()),
                        getApplicationContext());
                MainFunctions.putPref("longitude", Double.toString(location.getLongitude()),
                        getApplicationContext());
                MainFunctions.putPref("latitudeDevice", Double.toString(location.getLatitude()),
                        getApplicationContext());
                MainFunctions.putPref("longitudeDevice", Double.toString(location.getLongitude()),
                        getApplicationContext());
            }
        }

        /**
         * Provider state changes are ignored; the registration stays in place and the stored
         * coordinates keep their last value.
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
    protected void onStart() {
        super.onStart();
        // Reports the activity's visible start and stop to Google Analytics for screen tracking.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One call removes the listener from both providers, because the same instance was
        // registered for each.
        lm.removeUpdates(locationListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
            long id) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the three items from being added again each time the drawer toggle
        // invalidates the menu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        // Item ids are the R.integer resource ids, and onOptionsItemSelected switches on the same
        // constants.
        menu.add(0, R.integer.menu_help, 0, R.string.menu_help).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(0, R.integer.menu_terms_of_service, 1, R.string.menu_terms_of_service).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(0, R.integer.menu_privacy_policy, 2, R.string.menu_privacy_policy).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerListener.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button press to open or close the drawer before any menu
        // item is matched.
        if (mDrawerListener.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId())
        {
            case R.integer.menu_help:
            {
                Intent iHelp = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
                iHelp.putExtra("type", "Help");
                startActivity(iHelp);
                break;
            }
            case R.integer.menu_terms_of_service:
            {
            	Intent iTOS = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
            	iTOS.putExtra("type","TermOfService");
            	startActivity(iTOS);
                break;
            }
            case R.integer.menu_privacy_policy:
            {
            	Intent iPP = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
            	iPP.putExtra("type","PrivacyPolicy");
            	startActivity(iPP);
                break;
            }
            default:
            {
                break;
            }
        }

        // Matched items still fall through to the superclass after starting their screen.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the new configuration lets the toggle update its indicator for the new screen
        // layout.
        mDrawerListener.onConfigurationChanged(newConfig);
    }

    /**
     * Starts another LoginActivity without flags; its onCreate then sends a member whose stored id
     * is neither empty nor "0" on to MemberActivity.
     */
    public void onClickMember(View v) {
        Intent iSignIn = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(iSignIn);
    }

}
