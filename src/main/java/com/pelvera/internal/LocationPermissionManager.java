/*
 * Tracks whether the app holds fine-location permission, persists that state in SharedPreferences
 * and tells listeners when it changes. When the device or the app's target SDK predates runtime
 * permissions, the state is fixed at GRANTED and the listener and notification methods do nothing.
 * Otherwise the constructor loads the saved state, reconciles it with the real permission, records
 * an analytics event once (again after a version change), and rechecks on every activity resume
 * and pause. Each change goes through updateStateIfPermissionChanged, which records an event,
 * saves and notifies listeners on the service thread.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvera.internal.utilities.DebugLog;

import java.util.HashSet;
import java.util.Set;

class LocationPermissionManager {
    private static final String TAG = "LocationPermissionMgr";

    /**
     * PASSIVELY_DENIED is only the default when nothing is saved; a denial or revocation seen at
     * runtime always becomes ACTIVELY_DENIED.
     */
    private static class PermissionStates {
        public static final String PASSIVELY_DENIED =   "PASSIVELY_DENIED";
        public static final String ACTIVELY_DENIED =    "ACTIVELY_DENIED";
        public static final String GRANTED =            "GRANTED";
    }
    private String mLocationPermissionState;

    /**
     * Evaluated during field initialization, before the constructor body, so XoneService must
     * already exist when the singleton is first requested.
     */
    private boolean mRuntimePermissionsEnabled = getRuntimePermissionsEnabled();

    /**
     * Created only when runtime permissions are enabled; every path that reads it is gated by that
     * flag.
     */
    private Set<Listener> mListeners;
    private boolean mHasSentPermissionEvent;

    private static final String PREFERENCES_STRING = "com.pelvera.locationpermissionmanager";

    private static final String PERMISSION_STATE_KEY = "PERMISSION_STATE";
    private static final String HAS_SENT_PERMISSION_EVENT_KEY = "HAS_SENT_PERMISSION_EVENT";

    public static LocationPermissionManager getInstance() {
        return LocationPermissionManager.SingletonHolder.INSTANCE;
    }

    /**
     * Reflects the stored state, not a live check; it is always true when runtime permissions are
     * disabled.
     */
    public boolean hasLocationPermission() {
        return mLocationPermissionState.equals(PermissionStates.GRANTED);
    }

    public interface Listener {
        void locationPermissionGranted();
        void locationPermissionDenied();
    }

    public void addListener(Listener listener) {
        if (mRuntimePermissionsEnabled) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (mRuntimePermissionsEnabled) {
            mListeners.remove(listener);
        }
    }

    /**
     * Rechecks the real permission instead of trusting the caller, so a grant call while still
     * denied changes nothing.
     */
    public void locationPermissionGranted() {
        if (mRuntimePermissionsEnabled) {
            updateStateIfPermissionChanged();
        }
    }

    public void locationPermissionDenied() {
        if (mRuntimePermissionsEnabled) {
            // A confirmed denial is recorded and saved but sends no listener callback. For
            // example, PASSIVELY_DENIED becomes ACTIVELY_DENIED with an event where active is
            // true; a repeated denial records nothing.
            if (!getLocationPermission()) {
                if (!mLocationPermissionState.equals(PermissionStates.ACTIVELY_DENIED)) {
                    mLocationPermissionState = PermissionStates.ACTIVELY_DENIED;
                    recordPermissionEvent();
                    saveState();
                }
            } else {
                updateStateIfPermissionChanged();
            }
        }
    }

    private LocationPermissionManager() {
        DebugLog.i(TAG, "Runtime Permissions " + ((mRuntimePermissionsEnabled)? "Enabled":"Disabled"));

        if (!mRuntimePermissionsEnabled) {
            mLocationPermissionState = PermissionStates.GRANTED;

        } else {
            loadState();

            DebugLog.i(TAG, "Loaded Permissions State: " + mLocationPermissionState
                    + " Has Sent Event: " + mHasSentPermissionEvent);

            // if the SDK version changed, resend event.
            if (VersionChangeHelper.getVersionChange(this.getClass().getName()) != null) {
                DebugLog.i(TAG, "Sending Permission Event again due to SDK version Change");
                // Clearing the flag makes the constructor record the current state again below.
                mHasSentPermissionEvent = false;
            }

            mListeners = new HashSet<Listener>();
            // Runs while the listener set is still empty, so a change found here is recorded and
            // saved but nobody is notified.
            updateStateIfPermissionChanged();
            if (!mHasSentPermissionEvent ) {
                recordPermissionEvent();
            }

            // start listening for activity callbacks to detect potential permission changes
            ActivityLifecycleManager.getInstance().addListener(new ActivityLifecycleManager.Listener() {
                @Override
                public void didEnterForeground() {
                    // do nothing
                }

                @Override
                public void didEnterBackground() {
                    // do nothing
                }

                @Override
                public void onResume(final Activity activity) {
                    updateStateIfPermissionChanged();
                }

                @Override
                public void onPause(final Activity activity) {
                    updateStateIfPermissionChanged();
                }
            });
        }

    }

    // syncs the stored state with the actual permission state and notifies listeners of changes
    private void updateStateIfPermissionChanged() {
        // Only two transitions act: real permission with a stored non-GRANTED state becomes
        // GRANTED and notifies true; no permission with stored GRANTED becomes ACTIVELY_DENIED and
        // notifies false. Any other combination leaves the state alone.
        boolean activatedNow = getLocationPermission();
        if (activatedNow && !hasLocationPermission()) {
            mLocationPermissionState = PermissionStates.GRANTED;
            recordPermissionEvent();
            saveState();
            notifyListeners(true);
            DebugLog.i(TAG, "Location Permission " + "Granted");

        } else if (!activatedNow && hasLocationPermission()) {
            mLocationPermissionState = PermissionStates.ACTIVELY_DENIED;
            recordPermissionEvent();
            saveState();
            notifyListeners(false);
            DebugLog.i(TAG, "Location Permission " + "Denied");
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean getLocationPermission() {
        return hasLocationPermission(XoneService.getInstance());
    }

    private boolean getRuntimePermissionsEnabled() {
        return getRuntimePermissionsEnabled(XoneService.getInstance());
    }

    @TargetApi(Build.VERSION_CODES.M)
    static boolean hasLocationPermission(Context context) {
        // Only ACCESS_FINE_LOCATION is checked.
        return context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both the device SDK and the app's target SDK must be at least M. If the package lookup
     * fails, the app side stays true and only the device SDK decides.
     */
    static boolean getRuntimePermissionsEnabled(Context context) {
        boolean PERMISSION_API_ENABLED = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        boolean PERMISSION_APP_ENABLED = true;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            if (info != null) {
                PERMISSION_APP_ENABLED = (info.targetSdkVersion >= Build.VERSION_CODES.M);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            DebugLog.e(TAG, "Error determining targetSdkVersion", ex);
        }
        return (PERMISSION_API_ENABLED && PERMISSION_APP_ENABLED);
    }

    private void notifyListeners(final boolean granted) {
        // With no listeners nothing is scheduled; otherwise the set is iterated later on the
        // service thread, including listeners added in between.
        if (mListeners.size() == 0) {
            return;
        }
        XoneService.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    if (granted) {
                        listener.locationPermissionGranted();
                    } else {
                        listener.locationPermissionDenied();
                    }
                }
            }
        });
    }

    private void recordPermissionEvent() {
        // Switches on the stored string; an unrecognized saved value returns without marking the
        // event as sent.
        switch (mLocationPermissionState) {
            case PermissionStates.PASSIVELY_DENIED:
                new TrackedEvent("denyLocationPermission")
                        .addParam("active", false)
                        .record();
                break;
            case PermissionStates.ACTIVELY_DENIED:
                new TrackedEvent("denyLocationPermission")
                        .addParam("active", true)
                        .record();
                break;
            case PermissionStates.GRANTED:
                new TrackedEvent("grantLocationPermission")
                        .record();
                break;
            default:
                return;
        }

        DebugLog.i(TAG, "Permission Event Sent for state: " + mLocationPermissionState);
        mHasSentPermissionEvent = true;
        // Callers that change the state also save afterwards, so the state is written twice on
        // those paths.
        saveState(); // persist state after sending permission event
    }

    private void loadState() {
        SharedPreferences settings = XoneService.getInstance().getApplicationContext()
                .getSharedPreferences(PREFERENCES_STRING, Context.MODE_PRIVATE);

        // With no saved values the state starts as PASSIVELY_DENIED with no event sent, so the
        // first construction records a passive denial unless permission is already held.
        mLocationPermissionState = settings.getString(PERMISSION_STATE_KEY, PermissionStates.PASSIVELY_DENIED);
        mHasSentPermissionEvent = settings.getBoolean(HAS_SENT_PERMISSION_EVENT_KEY, false);
    }

    private void saveState() {
        SharedPreferences settings = XoneService.getInstance().getApplicationContext()
                .getSharedPreferences(PREFERENCES_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(PERMISSION_STATE_KEY, mLocationPermissionState);
        editor.putBoolean(HAS_SENT_PERMISSION_EVENT_KEY, mHasSentPermissionEvent);

        // apply() writes to disk asynchronously; the in-memory fields remain the source of truth.
        editor.apply();
    }

    // singleton pattern
    private static class SingletonHolder
    {
        public static final LocationPermissionManager INSTANCE = new LocationPermissionManager();
    }
}
