package com.lanbezo.attractionseekermobile;

import android.app.Application;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application object. It holds one lazily built analytics tracker per TrackerName.
 */
public class MyAcehopper extends Application {

    private static final String TAG = "MyAcehopper";
    private static final String PROPERTY_ID = "UA-00000000-0";


    public static int GENERAL_TRACKER = 0;

    public static enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg:
        // roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a
        // company.
    }

    /**
     * Seeds, on the first start, the settings the screens read before anything writes them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        seedPref("dataurl", getString(R.string.dataurl_default));
        seedPref("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        seedPref("MemberID", "");
        seedPref("gpsstatus", "GPS");
        // "0" makes updateQueryString use R.string.latitude_default/longitude_default.
        for (String key : new String[] {"dmalat", "dmalon", "indlat", "indlon", "latitude", "longitude", "latitudeDevice", "longitudeDevice"}) {
            seedPref(key, "0");
        }
        seedPref("key", "attractionseeker");
        seedPref("secret", "local");
        seedPref("version", "1.0");
        seedPref("registration_id", "");
    }

    private void seedPref(String key, String value) {
        if (MainFunctions.getPref(key, this) == null) {
            MainFunctions.putPref(key, value, this);
        }
    }

    /**
     * Read and filled only through the synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so concurrent callers cannot build two trackers for the same name. APP_TRACKER
     * and ECOMMERCE_TRACKER share the R.xml.analytics config but are separate cached instances.
     * GLOBAL_TRACKER uses PROPERTY_ID.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
    	
    if (!mTrackers.containsKey(trackerId)) {

      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      Tracker tracker;
      if (trackerId == TrackerName.APP_TRACKER) {
          tracker = analytics.newTracker(R.xml.analytics);
      } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
          tracker = analytics.newTracker(PROPERTY_ID);
      } else {
          tracker = analytics.newTracker(R.xml.analytics);
      }
      mTrackers.put(trackerId, tracker);

    }
    return mTrackers.get(trackerId);

    }

}
