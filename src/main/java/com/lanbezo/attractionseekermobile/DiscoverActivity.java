/*
 * Shows a Discover screen with a navigation drawer and a list of featured places from the server.
 * On every start the activity reads the device position from whichever location providers are
 * available and stores it in preferences. It then posts to the discover feed on a background
 * thread. The parsed result comes back to the main thread through a static Handler and becomes
 * either a grouped list or a single blank row. Two parallel arrays record what each list row
 * holds, so a tap can be resolved from its position alone.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Discover_Attraction;
import com.lanbezo.attractionseekermobile.Adapter.Item_Image_Main_Blank;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Header;
import com.lanbezo.attractionseekermobile.Adapter.Item_Nav_Message;
import com.lanbezo.attractionseekermobile.Adapter.Item_Rotate_City;
import com.lanbezo.attractionseekermobile.Adapter.Item_Rotate_List;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DiscoverActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    //GPS Location
    private LocationManager lm;
    /**
     * One listener instance is registered with both the network and GPS providers, so a single
     * removeUpdates call in the lifecycle methods detaches it from both at once.
     */
    private final MyLocationListener locationListener = new MyLocationListener();
    //Variables
    private static Handler handler;
    private ProgressDialog progressDialog;
    //Object
    private ArrayList<Attraction> attractions;
    //ListView
    private ArrayList<String> arryBasicName = new ArrayList<String>();
    /**
     * Parallel to arryBasicName: index i holds the attraction for row i of lv_full, or null for
     * rows such as the city carousel or the blank image. Both lists are cleared and refilled
     * together whenever the adapter is rebuilt, so positions stay aligned.
     */
    private ArrayList<Attraction> arryBasicAttraction = new ArrayList<Attraction>();
    /**
     * Raw XML body of the last discover response, written on the worker thread just before
     * parsing.
     */
    private String datafeedXML;
    //UI
    private ListView lv_full;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerListener;
    /**
     * Row tags for the drawer list, filled in step with the items list so that a click position
     * maps to its tag; header rows are tagged "Header", which matches no branch in the click
     * handler.
     */
    private ArrayList<String> itemLeft;
    private ListView leftListView;
    private RelativeLayout rl_LeftList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Error Handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_discover);

        //Google Analytics
        ((MyAcehopper) getApplication()).getTracker(MyAcehopper.TrackerName.APP_TRACKER);

        //Get Error Message
        String errorMessage = getIntent().getStringExtra("error");
        Log.e("Msg", "error Message: " + errorMessage);
        // An "error" extra means this screen was launched with an error report, which is posted to
        // the server in the background before the rest of the setup runs.
        if (errorMessage != null) {
            sendError(errorMessage);
        }
        //Remove Filter
        MainFunctions.resetFilter(getApplicationContext());

        //Drawer Layout
        rl_LeftList = (RelativeLayout) findViewById(R.id.rl_left_list);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the action bar home icon to the drawer; each time the drawer opens or
        // closes, the options menu is rebuilt and the icon state is synced again.
        mDrawerListener = new ActionBarDrawerToggle(this,mDrawerLayout,R.string.leftNavOpen,R.string.leftNavClose){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                DiscoverActivity.this.invalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                DiscoverActivity.this.invalidateOptionsMenu();
                syncState();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerListener);
        // Enabling the home button lets taps on the icon reach onOptionsItemSelected, where the
        // toggle handles them.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Discover");

        //Left Nav List
        //Check for Member
        String MemberID = MainFunctions.getPref("MemberID", this.getApplicationContext());

        //Build Left Navigation
        Item Header;
        Item Button;
        Item Message;
        // Each add to items below is paired with an add to itemLeft so both lists share indices;
        // adding a row to one list but not the other would send drawer clicks to the wrong screen.
        ArrayList<Item> items = new ArrayList<Item>();
        itemLeft = new ArrayList<String>();

        //Places Title
        Header = new Item_Nav_Header("Places", R.drawable.placesgray);
        items.add(Header);
        itemLeft.add("Header");
        //Search
        Button = new Item_Nav_Button("Search");
        items.add(Button);
        itemLeft.add("Search");
        //Discover
        Button = new Item_Nav_Button("Discover");
        items.add(Button);
        itemLeft.add("Discover");
        //Events
        Button = new Item_Nav_Button("Events");
        items.add(Button);
        itemLeft.add("Events");
        //Map
        Button = new Item_Nav_Button("Map");
        items.add(Button);
        itemLeft.add("Map");
        //Favorites
        if (!MemberID.equalsIgnoreCase("") && !MemberID.equalsIgnoreCase("0")) {
            Button = new Item_Nav_Button("Favorites");
            items.add(Button);
            itemLeft.add("Favorites");
        }
        //Messages
        Message = new Item_Nav_Message();
        // The alerts row uses its own item type but is routed by the "Alerts" tag like the
        // buttons.
        items.add(Message);
        itemLeft.add("Alerts");

        //Transit Title
        Header = new Item_Nav_Header("Getting There", R.drawable.exploregray);
        items.add(Header);
        itemLeft.add("Header");
        //Travel
        Button = new Item_Nav_Button("Transit");
        items.add(Button);
        itemLeft.add("Transit");
        //Bike
        Button = new Item_Nav_Button("Bikes");
        items.add(Button);
        itemLeft.add("Bikes");
        //Parking
        Button = new Item_Nav_Button("Parking");
        items.add(Button);
        itemLeft.add("Parking");

        //Display Buttons
        FrameLayout frameMember = (FrameLayout) findViewById(R.id.frame_drawer_left_member);
        FrameLayout frameSignIn = (FrameLayout) findViewById(R.id.frame_drawer_left_sign_in);
        // Uses the same signed-in test as Favorites. An empty or "0" ID shows the sign-in frame;
        // any other value shows the member frame filled from the stored name, gender and photo.
        // INVISIBLE keeps the hidden frame's space in the layout.
        if (MemberID.equalsIgnoreCase("")||MemberID.equalsIgnoreCase("0")) {
            // The hidden frame keeps its space in the layout.
            frameSignIn.setVisibility(View.VISIBLE);
            frameMember.setVisibility(View.INVISIBLE);
        } else {
            frameSignIn.setVisibility(View.INVISIBLE);
            frameMember.setVisibility(View.VISIBLE);
            //Get Member Name
            String strName = MainFunctions.getPref("member-name", this.getApplicationContext());
            String strGender = MainFunctions.getPref("member-gender", this.getApplicationContext());
            String strPhoto = MainFunctions.getPref("member-photo", this.getApplicationContext());

            ImageView imgProfile = (ImageView) findViewById(R.id.frame_drawer_left_member_profile_img);
            // A null photo preference calls MainFunctions.checkMemberID and sets no image. An
            // empty photo picks a gender drawable: "female" matches case-insensitively, and any
            // other value gets the male image. Any other photo value is handed to
            // ImageLoaderSquare to display.
            if (strPhoto == null) {
                MainFunctions.checkMemberID(this.getApplicationContext());
            } else {
                if (strPhoto.equalsIgnoreCase("")) {
                    if (strGender.equalsIgnoreCase("female")) {
                        imgProfile.setImageDrawable(this.getResources().getDrawable(R.drawable.female));
                    } else {
                        imgProfile.setImageDrawable(this.getResources().getDrawable(R.drawable.male));
                    }
                } else {
                    ImageLoaderSquare loadSquare = new ImageLoaderSquare(this.getApplicationContext());
                    loadSquare.DisplayImage(strPhoto, imgProfile);
                }
            }
            TextView txtName = (TextView)findViewById(R.id.frame_drawer_left_member_profile_name);
            // The name is set from preferences whichever photo branch ran above, and may be null
            // if that preference was never stored.
            txtName.setText(strName);
        }

        //ListView
        LayoutInflater mInflater = LayoutInflater.from(this);
        ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, mInflater, items);
        leftListView = (ListView) findViewById(R.id.drawer_left_list);
        // The drawer adapter receives the same items list that itemLeft mirrors, which is what
        // makes the position lookup in the click handler valid.
        leftListView.setAdapter(adapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes first, then the tag at the clicked position picks the target
                // screen. FLAG_ACTIVITY_CLEAR_TOP closes the activities above the target when the
                // target is already in the task. A tag with no branch, such as "Header", only
                // closes the drawer.
                mDrawerLayout.closeDrawer(rl_LeftList);
                if (itemLeft.get(position).equalsIgnoreCase("Search")) {
                    Intent i1 = new Intent(getApplicationContext(), SearchActivity.class);
                    i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i1);
                }else if (itemLeft.get(position).equalsIgnoreCase("Discover")) {
                    // Picking Discover from its own drawer relaunches this screen through the same
                    // clear-top route.
                    Intent i2 = new Intent(getApplicationContext(), DiscoverActivity.class);
                    i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i2);
                }else if (itemLeft.get(position).equalsIgnoreCase("Events")) {
                    Intent i10 = new Intent(getApplicationContext(), EventListActivity.class);
                    i10.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i10);
                }else if (itemLeft.get(position).equalsIgnoreCase("Map")) {
                    Intent i = new Intent(getApplicationContext(), LocationActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }else if(itemLeft.get(position).equalsIgnoreCase("Favorites")) {
                    Intent i3 = new Intent(getApplicationContext(), FavoriteActivity.class);
                    i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i3);
                } else if (itemLeft.get(position).equalsIgnoreCase("Wish List")) {

                    Intent i4 = new Intent(getApplicationContext(), WishListActivity.class);
                    i4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i4);
                } else if (itemLeft.get(position).equalsIgnoreCase("Transit")) {
                    Intent i7 = new Intent(getApplicationContext(), TravelActivity.class);
                    i7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i7);
                } else if (itemLeft.get(position).equalsIgnoreCase("Bikes")) {
                    Intent i8 = new Intent(getApplicationContext(), TravelBikeActivity.class);
                    i8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i8);
                } else if (itemLeft.get(position).equalsIgnoreCase("Parking")) {
                    Intent i9 = new Intent(getApplicationContext(), ParkingActivity.class);
                    i9.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i9);
                }else if (itemLeft.get(position).equalsIgnoreCase("Alerts")) {
                    Intent i11 = new Intent(getApplicationContext(), MessagesActivity.class);
                    i11.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i11);
                }
            }
        });

        //Assign ListView
        lv_full = (ListView) findViewById(R.id.discover_lv_full);

        //Ad Mob
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // A Handler made here binds to the main thread's looper, so runnables posted from the feed
        // thread run on the UI thread.
        handler = new Handler();
        //Progress Dialog
        progressDialog = new ProgressDialog(DiscoverActivity.this);
        progressDialog.setMessage("Loading");
        // Shown by getDataFeed and dismissed by populateListView or quitListView; it is
        // indeterminate because the feed reports no progress.
        progressDialog.setIndeterminate(true);
    }

    /**
     * Posts the error text as a URL-encoded "error" form field to the report endpoint on a new
     * thread, so the network call stays off the main thread. The query string comes from
     * MainFunctions.updateQueryString, the response body is never read, and an IOException is only
     * logged.
     */
    public void sendError (final String errorReport) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    //Build Data Feed URL
                    String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
                    String params = MainFunctions.updateQueryString(getApplicationContext());

                    String datafeedURLError = dataurl + "/mobile/v3/reporterror.aspx?" + "&" + params;
                    Log.e("Msg", "error Message URL: " + datafeedURLError);

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(datafeedURLError);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("error", errorReport));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    //Make Post Data Feed
                    httpClient.execute(httpPost);
                    Log.e("Msg", "error Message URL: Complete");
                } catch (IOException ioe) {
                    Log.e("Msg", "error Message URL: " + ioe.getMessage());
                }
            }
        }).start();
    }

    /**
     * Handles taps on the main list. Only rows tagged "List" act; they pass the attraction stored
     * at the same position to ListActivity as the "data" extra. City, attraction and blank rows do
     * nothing here. putExtra compiles only because Attraction is Serializable or Parcelable.
     */
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        if (arryBasicName.get(position).equalsIgnoreCase("List")) {
            Attraction thisAttraction = arryBasicAttraction.get(position);

            //Open Attraction
            Intent i = new Intent(getApplicationContext(), ListActivity.class);
            i.putExtra("data", thisAttraction);
            v.getContext().startActivity(i);
        }
    }

    @Override
    protected void onStart() {
        // Location and the feed are refreshed on every start, not just on create, so coming back
        // to this screen reloads the list with the current position.
        super.onStart();
        //Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        //GPS
        getCurrentLocation();
    }

    @Override
    public void onBackPressed() {
        // The listener is detached before the task moves to the background; the activity is kept
        // rather than finished, so onStart re-registers it later.
        lm.removeUpdates(locationListener);
        moveTaskToBack(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the best available last-known position in preferences, registers for further updates,
     * and then always starts the feed load. getDataFeed runs after the try block whether a fix was
     * found, no provider was available, or an exception was caught and printed.
     */
    protected void getCurrentLocation() {
        try {
            boolean isGPSEnabled = false;
            boolean isNetworkEnabled = false;

            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // For this one manufacturer, availability comes from the device's declared location
            // hardware features instead of whether each provider is currently switched on.
            if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
                isGPSEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                isNetworkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);

            } else {
                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            // With neither provider available, both the search position and the device position
            // fall back to the default coordinates from string resources.
            if (!isGPSEnabled && !isNetworkEnabled) {
                MainFunctions.putPref("latitude", getResources().getString(R.string.latitude_default), getApplicationContext());
                MainFunctions.putPref("longitude", getResources().getString(R.string.longitude_default), getApplicationContext());
                MainFunctions.putPref("latitudeDevice",getResources().getString(R.string.latitude_default),getApplicationContext());
                MainFunctions.putPref("longitudeDevice",getResources().getString(R.string.longitude_default),getApplicationContext());
            } else {
                // The network provider is read first and GPS second, so when both have a cached
                // fix the GPS values are written last and stay. For example, if network and GPS
                // both report a position, the preferences end up holding the GPS one.
                Location locGPS = null;
                Location locNetwork = null;

                //Network
                if (isNetworkEnabled) {
                    // Updates are requested before the cached fix is read, using the minimum time
                    // and distance from integer resources. Later fixes arrive in
                    // MyLocationListener, which overwrites the same four keys.
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
                    if (lm != null) {
                        locNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        // A provider with no cached fix leaves whatever coordinates earlier runs
                        // stored unchanged.
                        if (locNetwork != null) {
                            MainFunctions.putPref("latitude", Double.toString(locNetwork.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitude", Double.toString(locNetwork.getLongitude()), getApplicationContext());
                            //Set Device Current Location
                            MainFunctions.putPref("latitudeDevice", Double.toString(locNetwork.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitudeDevice", Double.toString(locNetwork.getLongitude()), getApplicationContext());
                        }
                    }
                }

                //GPS
                if (isGPSEnabled) {
                    // Registered the same way as the network provider, with the same shared
                    // listener and the same limits.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.location_min_time), getResources().getInteger(R.integer.location_min_distance), locationListener);
                    //Check GPS
                    if (lm != null) {
                        locGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (locGPS != null) {
                            MainFunctions.putPref("latitude", Double.toString(locGPS.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitude", Double.toString(locGPS.getLongitude()), getApplicationContext());
                            //Set Device Current Location
                            MainFunctions.putPref("latitudeDevice", Double.toString(locGPS.getLatitude()), getApplicationContext());
                            MainFunctions.putPref("longitudeDevice", Double.toString(locGPS.getLongitude()), getApplicationContext());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        getDataFeed();
    }

    /**
     * Shows the progress dialog, then fetches and parses the discover feed on a new thread; only
     * the list rebuild is posted back through handler. "gpsstatus" is stored as "GPS" before the
     * query string is built, and the stored registration id is appended as "dt".
     */
    public void getDataFeed() {
        //Progress Dialog
        if (progressDialog != null && !progressDialog.isShowing()) {
            // The dialog is shown only when a load does not already have it on screen.
            progressDialog.show();
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    //Build Data Feed URL
                    String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
                    MainFunctions.putPref("gpsstatus", "GPS", getApplicationContext());

                    String params = MainFunctions.updateQueryString(getApplicationContext());
                    String device_token = MainFunctions.getPref("registration_id",getApplicationContext());

                    // For example, a dataurl of base with params a=1 produces
                    // base/mobile/v3/discover.aspx?a=1&dt= followed by the stored token.
                    String datafeedURL = dataurl + "/mobile/v3/discover.aspx?" + params + "&dt=" + device_token;

                    //Get Data Feed Response
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000); // The maximum length of time to try to establish the connection
                    HttpConnectionParams.setSoTimeout(httpParameters, 20000); // The maximum length of time to wait for a response
                    httpClient.setParams(httpParameters);

                    HttpPost httpPost = new HttpPost(datafeedURL);
                    //Make Post Data Feed
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    // The whole response body is read into a string here, before any parsing
                    // starts.
                    datafeedXML = EntityUtils.toString(entity);

                    //Get the XML
                    XMLParser xmlParser = new XMLParser();
                    // attractions is written here on the worker thread and read later by
                    // populateListView on the main thread through the posted runnable.
                    attractions = xmlParser.parseAttractionResponse(datafeedXML);
                    // A null parse result and an empty list both end in the same blank view.
                    if (attractions != null) {
                        if (attractions.size() > 0) {
                            handler.post(new Runnable() {
                                public void run() {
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
                } catch(IOException ioe){
                    // Connection and read timeouts from the limits above also arrive as an
                    // IOException. The toast and the blank view are posted to the main thread
                    // because they touch the UI.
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
     * Rebuilds the main list from attractions in a fixed order: a city carousel row, then a list
     * carousel row if any List entries exist, then one row per Attraction or Event entry in feed
     * order. Entries with any other systemCategory are skipped. The two parallel arrays are
     * refilled in step with items.
     */
    public void populateListView() {
        if (attractions == null) {
            return;
        }
        Item h = null;
        Item l = null;

        ArrayList<Item> items = new ArrayList<Item>();
        arryBasicName.clear();
        arryBasicAttraction.clear();

        ArrayList<Attraction> arryTopCity = null;
        ArrayList<Attraction> arryTopList = null;
        Attraction thisAttraction;
        int x;
        // With an empty feed the existing adapter is left unchanged, and only the menu is
        // refreshed and the dialog dismissed.
        if (attractions.size() > 0) {
            //Top City
            arryTopCity = new ArrayList<Attraction>();
            for(x = 0; x < attractions.size(); x++) {
                thisAttraction = attractions.get(x);
                if (thisAttraction.systemCategory.equalsIgnoreCase("City")) {
                    arryTopCity.add(thisAttraction);
                }
            }

            //Wrap-around copies at both ends for the rotating view
            if (arryTopCity.size() > 1) {
                // Worked example: cities [A, B, C] give max 2. After the two inserts the list is
                // [C, A, B, C, A], so the carousel can step past either end onto a copy of the
                // opposite end. A single city is left unpadded.
                Integer max = arryTopCity.size() - 1;
                Attraction aFirst = arryTopCity.get(0);
                Attraction aLast = arryTopCity.get(max);

                arryTopCity.add(0, aLast);
                arryTopCity.add(aFirst);
            }
            // The city row is added even when no City entries exist, so it always sits at position
            // 0 with a null attraction.
            l = new Item_Rotate_City(this,arryTopCity,this);
            items.add(l);
            arryBasicName.add("City");
            arryBasicAttraction.add(null);

            //Top List
            arryTopList = new ArrayList<Attraction>();
            for(x = 0; x < attractions.size(); x++) {
                thisAttraction = attractions.get(x);
                if (thisAttraction.systemCategory.equalsIgnoreCase("List")) {
                    arryTopList.add(thisAttraction);
                }
            }

            //Wrap-around copies at both ends for the rotating view
            if (arryTopList.size() > 1) {
                // Padded the same way as the cities: [P, Q] becomes [Q, P, Q, P].
                Integer max = arryTopList.size() - 1;
                Attraction aFirst = arryTopList.get(0);
                Attraction aLast = arryTopList.get(max);

                arryTopList.add(0, aLast);
                arryTopList.add(aFirst);
            }

            if (arryTopList.size() > 0) {
                l = new Item_Rotate_List(this,arryTopList,this);
                items.add(l);
                arryBasicName.add("List");
                // Stores the first real entry: after padding it sits at index 1, and a single
                // unpadded entry sits at index 0. Tapping this row opens that entry.
                arryBasicAttraction.add(arryTopList.get(arryTopList.size() > 1 ? 1 : 0));
            }

            for(x = 0; x < attractions.size(); x++) {
                thisAttraction = attractions.get(x);
                // Attraction and Event entries share one row type and the same "Attraction" tag,
                // which onItemClick ignores.
                if (thisAttraction.systemCategory.equalsIgnoreCase("Attraction")) {
                    h = new Item_Discover_Attraction(thisAttraction);
                    items.add(h);
                    arryBasicName.add("Attraction");
                    arryBasicAttraction.add(thisAttraction);
                }
                if (thisAttraction.systemCategory.equalsIgnoreCase("Event")) {
                    h = new Item_Discover_Attraction(thisAttraction);
                    items.add(h);
                    arryBasicName.add("Attraction");
                    arryBasicAttraction.add(thisAttraction);
                }
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
            //Assign Listener
            lv_full.setAdapter(adapter);
            // Doubling the default scroll friction makes flings on this list stop sooner.
            lv_full.setFriction(ViewConfiguration.getScrollFriction() * 2);
            lv_full.setOnItemClickListener(this);
        }
        invalidateOptionsMenu();
        //Dismiss Progress Dialog
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            // Any exception while dismissing ends this instance and relaunches it with its own
            // intent; the new instance loads the feed again through onStart.
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Fallback for an empty, unparsed or unreachable feed: one blank image row tagged "City" with
     * a null attraction, so tapping it does nothing. The arrays are reset exactly as in
     * populateListView.
     */
    public void quitListView() {
        ArrayList<Item> items = new ArrayList<Item>();
        arryBasicName.clear();
        arryBasicAttraction.clear();
        items.add(new Item_Image_Main_Blank());
        arryBasicName.add("City");
        arryBasicAttraction.add(null);

        LayoutInflater inflater = LayoutInflater.from(this);
        ListViewMULTIAdapter adapter = new ListViewMULTIAdapter(this, inflater, items);
        lv_full.setAdapter(adapter);
        lv_full.setOnItemClickListener(this);
        invalidateOptionsMenu();
        //Dismiss Progress Dialog
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Remove GPS Updates
        lm.removeUpdates(locationListener);
        //Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Remove GPS Updates
        lm.removeUpdates(locationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lm.removeUpdates(locationListener);
        // The parsed feed is released before MainFunctions.trimCache runs against this activity.
        attractions = null;
        //Clear Cache
        MainFunctions.trimCache(this);
    }

    //GPS Start
    private class MyLocationListener implements LocationListener {
        /**
         * Each fix overwrites both the search position keys and the device position keys, the same
         * four keys that getCurrentLocation writes. The list is not reloaded here, so a new
         * position only takes effect at the next feed request.
         */
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                MainFunctions.putPref("latitude", Double.toString(loc.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitude", Double.toString(loc.getLongitude()), getApplicationContext());
                //Set Device Current Location
                MainFunctions.putPref("latitudeDevice", Double.toString(loc.getLatitude()), getApplicationContext());
                MainFunctions.putPref("longitudeDevice", Double.toString(loc.getLongitude()), getApplicationContext());
            }
        }
        /**
         * Provider changes are ignored; availability is checked again only on the next onStart.
         */
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
    //GPS End

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops repeated calls after invalidateOptionsMenu from adding duplicate
        // items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state is restored makes the toggle icon match whether the drawer is
        // currently open.
        mDrawerListener.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; any other item
        // falls through. Refresh reloads the feed without reading the location again, and search
        // opens the search screen with clear-top.
        if (mDrawerListener.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_refresh:
                getDataFeed();
                break;
            case R.id.action_search:
                Intent i1 = new Intent(this, SearchActivity.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        // Passes the new configuration on to the toggle. This method runs only for configuration
        // changes the activity declares it handles itself.
        mDrawerListener.onConfigurationChanged(newconfig);
    }

    public void onClickFilter(View v) {
        // Opens the filter screen on top of this one, without the clear-top flag used by the other
        // buttons.
        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
        startActivity(intent);
    }

    public void onClickLocation(View v) {
        // Opens the map screen with clear-top, the same way the drawer's Map entry does.
        Intent viewIntent = new Intent(getApplicationContext(), LocationActivity.class);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(viewIntent);
    }

    public void onClickMember(View v) {
        // Opens the sign-in screen on top of this one.
        Intent iSignIn = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(iSignIn);
    }
}
