/*
 * Static helpers built around the app's default SharedPreferences. resetFilter copies each saved
 * "preferences_" setting into its matching "filter_" key. updateQueryString reads those filter
 * keys, plus device, location and credential values, into one URL query string. checkMemberID
 * sends that string to the server on a background thread and stores the member fields it parses
 * from the reply. putPref and getPref are the storage calls the filter and member methods build
 * on; saveArray and getArray store comma-joined lists, and trimCache with deleteDir empties the
 * app cache directory.
 */
package com.lanbezo.attractionseekermobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.lanbezo.attractionseekermobile.Handler.XMLParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MainFunctions {
    
    /**
     * For each setting, reads the "preferences_" value, writes the default back there if the key
     * is absent, then copies the value into the matching "filter_" key, so afterwards every filter
     * key is set. For example, with no saved preferences_price_high, both preferences_price_high
     * and filter_price_high become "200". These defaults match the fallbacks in updateQueryString.
     */
    @SuppressWarnings("deprecation")
    public static void resetFilter(Context ctx) {
        String priceLow = getPref("preferences_price_low", ctx.getApplicationContext());
        // Only an absent key gives null here; a stored empty string is kept and copied as it is.
        if (priceLow == null) {
            priceLow = "0";
            putPref("preferences_price_low", priceLow, ctx.getApplicationContext());
        }
        putPref("filter_price_low", priceLow, ctx.getApplicationContext());

        String priceHigh = getPref("preferences_price_high", ctx.getApplicationContext());
        if (priceHigh == null) {
            priceHigh = "200";
            putPref("preferences_price_high", priceHigh, ctx.getApplicationContext());
        }
        putPref("filter_price_high", priceHigh, ctx.getApplicationContext());

        String dateLow = getPref("preferences_date_low", ctx.getApplicationContext());
        if (dateLow == null) {
            dateLow = "0";
            putPref("preferences_date_low", dateLow, ctx.getApplicationContext());
        }
        putPref("filter_date_low", dateLow, ctx.getApplicationContext());

        String dateHigh = getPref("preferences_date_high", ctx.getApplicationContext());
        if (dateHigh == null) {
            dateHigh = "7";
            putPref("preferences_date_high", dateHigh, ctx.getApplicationContext());
        }
        putPref("filter_date_high", dateHigh, ctx.getApplicationContext());

        String distLow = getPref("preferences_dist_low", ctx.getApplicationContext());
        if (distLow == null) {
            distLow = "0";
            putPref("preferences_dist_low", distLow, ctx.getApplicationContext());
        }
        putPref("filter_dist_low", distLow, ctx.getApplicationContext());
        
        String distHigh = getPref("preferences_dist_high", ctx.getApplicationContext());
        if (distHigh == null) {
            distHigh = "50";
            putPref("preferences_dist_high", distHigh, ctx.getApplicationContext());
        }
        putPref("filter_dist_high", distHigh, ctx.getApplicationContext());
        
        // The sort order defaults to the text "dist".
        String sort = getPref("preferences_sort", ctx.getApplicationContext());
        if (sort == null) {
            sort = "dist";
            putPref("preferences_sort", sort, ctx.getApplicationContext());
        }
        putPref("filter_sort", sort, ctx.getApplicationContext());
        
        // The nine category flags are stored as the strings "True" or otherwise, and each one
        // starts enabled when unset.
        String cat1 = getPref("preferences_cat_1", ctx.getApplicationContext());
        if (cat1 == null) {
            cat1 = "True";
            putPref("preferences_cat_1", "True", ctx.getApplicationContext());
        }
        putPref("filter_cat_1", cat1, ctx.getApplicationContext());

        String cat2 = getPref("preferences_cat_2", ctx.getApplicationContext());
        if (cat2 == null) {
            cat2 = "True";
            putPref("preferences_cat_2", "True", ctx.getApplicationContext());
        }
        putPref("filter_cat_2", cat2, ctx.getApplicationContext());

        String cat3 = getPref("preferences_cat_3", ctx.getApplicationContext());
        if (cat3 == null) {
            cat3 = "True";
            putPref("preferences_cat_3", "True", ctx.getApplicationContext());
        }
        putPref("filter_cat_3", cat3, ctx.getApplicationContext());

        String cat4 = getPref("preferences_cat_4", ctx.getApplicationContext());
        if (cat4 == null) {
            cat4 = "True";
            putPref("preferences_cat_4", "True", ctx.getApplicationContext());
        }
        putPref("filter_cat_4", cat4, ctx.getApplicationContext());

        String cat5 = getPref("preferences_cat_5", ctx.getApplicationContext());
        if (cat5 == null) {
            cat5 = "True";
            putPref("preferences_cat_5", "True", ctx.getApplicationContext());
        }
        putPref("filter_cat_5", cat5, ctx.getApplicationContext());

        String cat6 = getPref("preferences_cat_6", ctx.getApplicationContext());
        if (cat6 == null) {
            cat6 = "True";
            putPref("preferences_cat_6", "True", ctx.getApplicationContext());
        }
        putPref("filter_cat_6", cat6, ctx.getApplicationContext());

        String cat7 = getPref("preferences_cat_7", ctx.getApplicationContext());
        if (cat7 == null) {
            cat7 = "True";
            putPref("preferences_cat_7", "True", ctx.getApplicationContext());
        }
        putPref("filter_cat_7", cat7, ctx.getApplicationContext());

        String cat8 = getPref("preferences_cat_8", ctx.getApplicationContext());
        if (cat8 == null) {
            cat8 = "True";
            putPref("preferences_cat_8", "True", ctx.getApplicationContext());
        }
        putPref("filter_cat_8", cat8, ctx.getApplicationContext());

        String cat9 = getPref("preferences_cat_9", ctx.getApplicationContext());
        if (cat9 == null) {
            cat9 = "True";
            putPref("preferences_cat_9", "True", ctx.getApplicationContext());
        }
        putPref("filter_cat_9", cat9, ctx.getApplicationContext());
        
    }
    
    /**
     * Every filter key falls back to the same default resetFilter uses, so the string is complete
     * even if resetFilter has never run.
     */
    public static String updateQueryString(Context ctx) {
        // Unlike the filter keys, these values get no null fallback. lat, lng, gpsStatus and the
        // DMA, IND and device coordinates are dereferenced below, so those keys must already be
        // stored before this is called.
        String id = getPref("deviceid", ctx.getApplicationContext());
        String key = getPref("key", ctx.getApplicationContext());
        String secret = getPref("secret", ctx.getApplicationContext());
        String ver = getPref("version", ctx.getApplicationContext());
        String lat = getPref("latitude", ctx.getApplicationContext());
        String lng = getPref("longitude", ctx.getApplicationContext());
        String gpsStatus = getPref("gpsstatus", ctx.getApplicationContext());
        String laDMA = getPref("dmalat", ctx.getApplicationContext());
        String loDMA = getPref("dmalon", ctx.getApplicationContext());
        String laIP = getPref("indlat", ctx.getApplicationContext());
        String loIP = getPref("indlon", ctx.getApplicationContext());
        String laGPS = getPref("latitudeDevice", ctx.getApplicationContext());
        String loGPS = getPref("longitudeDevice", ctx.getApplicationContext());
        String cat1 = getPref("filter_cat_1", ctx.getApplicationContext());
        if (cat1 == null) {
            cat1 = "True";
        }
        String cat2 = getPref("filter_cat_2", ctx.getApplicationContext());
        if (cat2 == null) {
            cat2 = "True";
        }
        String cat3 = getPref("filter_cat_3", ctx.getApplicationContext());
        if (cat3 == null) {
            cat3 = "True";
        }
        String cat4 = getPref("filter_cat_4", ctx.getApplicationContext());
        if (cat4 == null) {
            cat4 = "True";
        }
        String cat5 = getPref("filter_cat_5", ctx.getApplicationContext());
        if (cat5 == null) {
            cat5 = "True";
        }
        String cat6 = getPref("filter_cat_6", ctx.getApplicationContext());
        if (cat6 == null) {
            cat6 = "True";
        }
        String cat7 = getPref("filter_cat_7", ctx.getApplicationContext());
        if (cat7 == null) {
            cat7 = "True";
        }
        String cat8 = getPref("filter_cat_8", ctx.getApplicationContext());
        if (cat8 == null) {
            cat8 = "True";
        }
        String cat9 = getPref("filter_cat_9", ctx.getApplicationContext());
        if (cat9 == null) {
            cat9 = "True";
        }
        String priceLow = getPref("filter_price_low", ctx.getApplicationContext());
        if (priceLow == null) {
            priceLow = "0";
        }
        String priceHigh = getPref("filter_price_high", ctx.getApplicationContext());
        if (priceHigh == null) {
            priceHigh = "200";
        }
        String dateLow = getPref("filter_date_low", ctx.getApplicationContext());
        if (dateLow == null) {
            dateLow = "0";
        }
        String dateHigh = getPref("filter_date_high", ctx.getApplicationContext());
        if (dateHigh == null) {
            dateHigh = "7";
        }
        String distLow = getPref("filter_dist_low", ctx.getApplicationContext());
        if (distLow == null) {
        	distLow = "0";
        }
        String distHigh = getPref("filter_dist_high", ctx.getApplicationContext());
        if (distHigh == null) {
            distHigh = "50";
        }
        String sort = getPref("filter_sort", ctx.getApplicationContext());
        if (sort == null) {
            sort = "dist";
        }
        // A missing dmaid becomes empty, so the trailing "&dmaid=" parameter is still sent, with
        // no value.
        String dmaid = getPref("dmaid", ctx.getApplicationContext());
        if (dmaid == null) {
        	dmaid = "";
        }
              
        // The platform API level as text, for example "19".
        String sv = Integer.toString(android.os.Build.VERSION.SDK_INT);
        String sm = "";
		// The model name is the only value URL-encoded here, because model names can contain
		// spaces (for example "Nexus 5" becomes "Nexus+5"). If encoding fails, sm stays "" and is
		// sent empty.
		try {
			sm = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        // A stored "0" counts as "no coordinate" and is swapped for the default from resources.
        // The comparison is on text, so a value such as "0.0" is not replaced.
        if (laDMA.equalsIgnoreCase("0")) {
        	laDMA = ctx.getResources().getString(R.string.latitude_default);
        }
        if (lat.equalsIgnoreCase("0")) {
        	lat = ctx.getResources().getString(R.string.latitude_default);
        }
        if (laIP.equalsIgnoreCase("0")) {
        	laIP = ctx.getResources().getString(R.string.latitude_default);
        }
        if (laGPS.equalsIgnoreCase("0")) {
        	laGPS = ctx.getResources().getString(R.string.latitude_default);
        }
        
        if (loDMA.equalsIgnoreCase("0")) {
        	loDMA = ctx.getResources().getString(R.string.longitude_default);
        }
        if (lng.equalsIgnoreCase("0")) {
        	lng = ctx.getResources().getString(R.string.longitude_default);
        }
        if (loIP.equalsIgnoreCase("0")) {
        	loIP = ctx.getResources().getString(R.string.longitude_default);
        }
        if (loGPS.equalsIgnoreCase("0")) {
        	loGPS = ctx.getResources().getString(R.string.longitude_default);
        }

        // There is no fallback, so an unset MemberID is concatenated as the text "null".
        String mid = getPref("MemberID", ctx.getApplicationContext());

        String querystring;
        // gpsStatus picks which pair fills lat and lon: "DMA" uses dmalat/dmalon, "IND" uses
        // indlat/indlon, and any other value uses latitude/longitude, compared case-insensitively.
        // The three branches differ only in that pair; the device pair always goes into dlat/dlon.
        if (gpsStatus.equalsIgnoreCase("DMA")) {
        	querystring = "deviceid=" + id + "&lat=" + laDMA + "&lon=" + loDMA + "&acc=0&v=" + ver + "&key=" + key + "&secret=" + secret + "&mid=" + mid + "&sv=" + sv + "&sm=" + sm + "&fltr-cat-1=" + cat1 + "&fltr-cat-2=" + cat2 + "&fltr-cat-3=" + cat3 + "&fltr-cat-4=" + cat4 + "&fltr-cat-5=" + cat5 + "&fltr-cat-6=" + cat6 + "&fltr-cat-7=" + cat7 + "&fltr-cat-8=" + cat8 + "&fltr-cat-9=" + cat9 + "&fltr-price-low=" + priceLow + "&fltr-price-high=" + priceHigh + "&fltr-date-low=" + dateLow + "&fltr-date-high=" + dateHigh  + "&fltr-dist-low=" + distLow + "&fltr-dist-high=" + distHigh + "&sort=" + sort + "&dlat=" + laGPS + "&dlon=" + loGPS + "&dmaid=" + dmaid;
        } else if (gpsStatus.equalsIgnoreCase("IND")) {
        	querystring = "deviceid=" + id + "&lat=" + laIP + "&lon=" + loIP + "&acc=0&v=" + ver + "&key=" + key + "&secret=" + secret + "&mid=" + mid + "&sv=" + sv + "&sm=" + sm + "&fltr-cat-1=" + cat1 + "&fltr-cat-2=" + cat2 + "&fltr-cat-3=" + cat3 + "&fltr-cat-4=" + cat4 + "&fltr-cat-5=" + cat5 + "&fltr-cat-6=" + cat6 + "&fltr-cat-7=" + cat7 + "&fltr-cat-8=" + cat8 + "&fltr-cat-9=" + cat9 + "&fltr-price-low=" + priceLow + "&fltr-price-high=" + priceHigh + "&fltr-date-low=" + dateLow + "&fltr-date-high=" + dateHigh  + "&fltr-dist-low=" + distLow + "&fltr-dist-high=" + distHigh + "&sort=" + sort + "&dlat=" + laGPS + "&dlon=" + loGPS + "&dmaid=" + dmaid;
        } else {
        	querystring = "deviceid=" + id + "&lat=" + lat + "&lon=" + lng + "&acc=0&v=" + ver + "&key=" + key + "&secret=" + secret + "&mid=" + mid + "&sv=" + sv + "&sm=" + sm + "&fltr-cat-1=" + cat1 + "&fltr-cat-2=" + cat2 + "&fltr-cat-3=" + cat3 + "&fltr-cat-4=" + cat4 + "&fltr-cat-5=" + cat5 + "&fltr-cat-6=" + cat6 + "&fltr-cat-7=" + cat7 + "&fltr-cat-8=" + cat8 + "&fltr-cat-9=" + cat9 + "&fltr-price-low=" + priceLow + "&fltr-price-high=" + priceHigh + "&fltr-date-low=" + dateLow + "&fltr-date-high=" + dateHigh  + "&fltr-dist-low=" + distLow + "&fltr-dist-high=" + distHigh + "&sort=" + sort + "&dlat=" + laGPS + "&dlon=" + loGPS + "&dmaid=" + dmaid;
        }
        
        return querystring;
    }
    
    /**
     * commit writes synchronously, so the value is saved before this returns and a following
     * getPref sees it.
     */
    public static void putPref(String key, String value, Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    /**
     * Returns null for a missing key, which callers use as the "unset" signal before applying
     * their defaults.
     */
    public static String getPref(String key, Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString(key, null);
    }
    
    /**
     * Joins the items with commas; an item that itself contains a comma is read back by getArray
     * as several items.
     */
    public static void saveArray(String key, Context ctx, List<String> thisArray) {
        String arrStr = "";
        for (int x = 0; x < thisArray.size(); x++) {
            arrStr = arrStr + thisArray.get(x) + ",";
        }
        // strip the trailing separator
        if (arrStr.length() > 0) {
            // Drops only the last comma, so ["a","b"] is stored as "a,b" and an empty list is
            // stored as "".
            arrStr = arrStr.substring(0, arrStr.length() - 1);
        }
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        e.putString(key, arrStr);
        e.commit();
    }
    
    /**
     * Returns null when the key was never saved. The list from Arrays.asList is fixed-size, so add
     * and remove throw UnsupportedOperationException. A stored empty string gives a one-item list
     * holding "", because splitting "" returns a single empty element.
     */
    public static List<String> getArray(String key, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String str = prefs.getString(key, null);
        List<String> thisArray = null;
        if (str != null ) {
            thisArray = Arrays.asList(str.split(","));
        }
        return thisArray;
    }
    
    /**
     * Starts a thread that POSTs to the stored dataurl plus "/mobile/v3/memberid.aspx?" and the
     * full query string, then parses the reply. It returns at once, so callers cannot assume the
     * member prefs are updated when it returns.
     */
    public static void checkMemberID(final Context thisContext) {
        final Handler mH = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // dataurl must already be stored; otherwise the URL begins with the text
                    // "null".
                    String dataurl = getPref("dataurl", thisContext.getApplicationContext());
                    String base = MainFunctions.updateQueryString(thisContext.getApplicationContext());
                    // All parameters travel in the URL; the POST body is empty.
                    final String datafeedURL = dataurl + "/mobile/v3/memberid.aspx?" + base;
                    
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParameters = new BasicHttpParams();
                    // 20000 ms each for connecting and for waiting on data; a timeout surfaces as
                    // an IOException and reaches the catch below.
                    int timeoutConnection = 20000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 20000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    httpClient.setParams(httpParameters);
                    HttpPost httpPost = new HttpPost(datafeedURL);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    String datafeedXML = EntityUtils.toString(httpEntity);
                    XMLParser parser = new XMLParser();
                    // The reply is read with the same parser used for attraction lists, and only
                    // the first entry's member fields are stored. If no entries come back, nothing
                    // is written and the earlier member values remain.
                    ArrayList<Attraction> attractions = parser.parseAttractionResponse(datafeedXML);
                    if (attractions != null && attractions.size() > 0) {
                        Attraction thisAttraction = attractions.get(0);
                        putPref("MemberID", thisAttraction.memberID, thisContext.getApplicationContext());
                        putPref("member-name", thisAttraction.memberName, thisContext.getApplicationContext());
                        putPref("member-gender", thisAttraction.memberGender, thisContext.getApplicationContext());
                        putPref("member-photo", thisAttraction.memberPhoto, thisContext.getApplicationContext());
                        // member-status is set to "true" only on a successful lookup with at least
                        // one entry.
                        putPref("member-status", "true", thisContext.getApplicationContext());
                    }
                    
                } catch (IOException e) {
                    // On a network or read failure, only photo and status are cleared to empty;
                    // MemberID, name and gender keep their last stored values.
                    putPref("member-photo", "", thisContext.getApplicationContext());
                    putPref("member-status", "", thisContext.getApplicationContext());
                }
                
            }
        }).start();
    }
    
    /**
     * Deletes the whole cache directory, including the directory itself, through deleteDir; any
     * exception is swallowed, so a failed delete is silent.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Works depth-first because File.delete only removes empty directories: children are deleted
     * first, then dir itself. It stops and returns false at the first child that cannot be
     * deleted, leaving the rest in place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    
}
