/*
 * Reports whether this SDK version differs from the one last stored under a key in private shared
 * preferences, and stores the current version on every call.
 */
package com.pelvera.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

public class VersionChangeHelper {

    private final static String TAG = "VersionChangeHelper";

    private final static String PREFERENCES_STRING = "com.pelvera.versionchangehelper";

    public static Pair<String, String> getVersionChange(String key) {
        final String oldVersion = getOldVersion(key);
        final String newVersion = "1.2.2";

        // Saved before comparing, so only the first call per key after a change sees it: a stored
        // "1.2.1" returns ("1.2.1", "1.2.2") and the next call returns null. A missing entry
        // returns (null, "1.2.2").
        saveVersion(key, newVersion);

        if (oldVersion == null || !oldVersion.equals(newVersion)) {
            return new Pair<String, String>(oldVersion, newVersion);
        } else {
            return null;
        }
    }

    private static String getOldVersion(String key) {
        final SharedPreferences preferences = XoneService.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES_STRING, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    private static void saveVersion(String key, String version) {
        final SharedPreferences preferences = XoneService.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, version);
        editor.apply();
    }

}
