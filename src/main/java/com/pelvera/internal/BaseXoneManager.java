package com.pelvera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pelvera.LocationContext;
import com.pelvera.XoneBluetoothListener;
import com.pelvera.XoneListener;
import com.pelvera.XoneTip;
import com.pelvera.XoneTipStyle;
import com.pelvera.internal.utilities.DebugLog;

/**
 * XoneManager is the interface through which host applications interact with the Xone Framework.
 */
public abstract class BaseXoneManager {

    private static final String XONEMANAGER_PREFERENCES_STRING = "com.pelvera.xonemanager";
    private static final String DISABLED_KEY = "DISABLED";
    private static final String PERMISSION_CHECK_KEY = "PERMISSION_CHECK";

    private XoneService mXoneService; // a reference to the XoneService instance
    private boolean mBound = false;
    private static final String TAG = "XoneManagerBase";

    /**
     * Cached disabled flag. Null means the preference has not been read yet; getDisabledState
     * fills it on first use and saveDisabledState keeps it in step with storage.
     */
    private Boolean mDisabled = null;
    private AutoTipper mAutoTipper = null;
    /**
     * Result of the last canRunXoneService call that had a context. Calls with a null context
     * return it unchanged, so it stays false until a check with a context has run.
     */
    private boolean mCanRunXoneService = false;

    /**
     * This is a private member class utilized as the central data holder when
     * the XoneService is unbound or not yet initialized.
     */
    private static class PendingServiceData {
        /**
         * These fields are static, so pending values are shared by every manager instance and stay
         * until the next onServiceConnected replays and clears them.
         */
        private static XoneListener listener = null;
        private static XoneBluetoothListener bluetoothListener = null;
        private static LocationContextImpl locationContextForListing = null; // when non-null, the listing should be shown once XoneService is bound again
        private static Activity activityForListing = null;
        private static Boolean locationPermission = null; // null = permission unknown, true = permission granted, false = permission denied
        private static BleScanConfiguration scanTimings = null;

        private static void clear() {
            listener = null;
            bluetoothListener = null;
            locationContextForListing = null;
            activityForListing = null;
            locationPermission = null;
            scanTimings = null;
        }
    }

    // Defines callbacks for XoneService binding, passed to bindService()
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder boundService) {
            // We've bound to XoneService, cast the IBinder and get the XoneService instance
            XoneService.ServiceBinder binder = (XoneService.ServiceBinder) boundService;
            // The order matters: mXoneService and mBound must be set before replaying, so that
            // calls made during the replay see the service as available.
            mXoneService = binder.getService();
            mBound = true;

            if (PendingServiceData.listener != null) {
                mXoneService.setListener(PendingServiceData.listener);
            }

            if (PendingServiceData.bluetoothListener != null) {
                mXoneService.setBluetoothListener(PendingServiceData.bluetoothListener);
            }

            if (PendingServiceData.locationContextForListing != null) {
                // The Activity is stored together with the location context in
                // showListingActivityImpl, so it is never null here.
                sendListingIntent(PendingServiceData.locationContextForListing, PendingServiceData.activityForListing);
            }

            if (PendingServiceData.locationPermission != null) {
                if (PendingServiceData.locationPermission) {
                    XoneService.getInstance().locationPermissionGranted();
                } else {
                    XoneService.getInstance().locationPermissionDenied();
                }
            }

            if (PendingServiceData.scanTimings != null) {
                mXoneService.setScanTimings(PendingServiceData.scanTimings);
            }

            // Clear after replaying so a later rebind does not apply stale values a second time.
            PendingServiceData.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            DebugLog.e(TAG, "XoneManager disconnected from XoneService");
            // The service reference is kept, but isServiceAvailable now returns false, so later
            // calls queue into PendingServiceData until the service reconnects.
            mBound = false;
        }
    };


    protected void initImpl(Context context, String appKey, Boolean debugMode) {
        // The device capability is checked first, then the saved disabled flag. While the flag is
        // set, init never starts the service; only enableImpl clears the flag and starts it.
        if (canRunXoneService(context)) {
            if (isHardDisabled(context)) {
                Log.i(TAG, "Xone Framework has been manually disabled");
            } else {
                startService(context, appKey, debugMode, false);
            }
        }
    }
    protected boolean canRunXoneService(Context context) {
        if (context == null) {
            // Callers that pass null, such as the auto tip configuration methods, get the cached
            // answer. They silently do nothing until a check with a context has passed.
            return mCanRunXoneService;
        }

        mCanRunXoneService = false;
        // The same API 19 minimum is checked again in showListingActivityImpl.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.i(TAG, "Device's Android OS is not compatible with the Xone Framework, Xone Framework not enabled.");
        } else if (!CapabilitiesManager.hasBLE(context)) {
            Log.i(TAG, "Device does not support BLE, Xone Framework not enabled");
        } else {
            mCanRunXoneService = true;
        }

        return mCanRunXoneService;
    }

    protected LocationContext getCurrentContextImpl() {
        return isServiceAvailable() ? mXoneService.getCurrentLocationContext() : null;
    }



    protected boolean isHardDisabled(Context context){
        return getDisabledState(context);
    }

    /**
     * Enable the Xone Framework within the app. This will cause it to turn back on and start
     * issuing callbacks again. Note that the default state of the Framework is to be on.
     */
    protected synchronized void enableImpl(Context context) {
        if (isHardDisabled(context)) {
            // This also updates mDisabled. The service is started with no application key or debug
            // mode, and fromEnable is set to true.
            saveDisabledState(context, false);


            if (canRunXoneService(context)) {
                startService(context, null, null, true);
            }
        }
    }

    /**
     * Disable the Xone Framework. The disabled state is saved and the service is stopped.
     * Note that the default state of the Framework is to be on.
     */
    protected synchronized void disableImpl(final Context context) {
        if (!isHardDisabled(context)) {
            // The flag is saved at once on the caller's thread. The event and the service stop run
            // later on the service thread.
            saveDisabledState(context, true);


            XoneService.runOnServiceThread(new Runnable() {
                @Override
                public void run() {
                    new TrackedEvent("disable")
                            .addParam("reason", "hard")
                            .record();

                    stopService(context);
                }
            });

        }
    }

    /**
     * Assign the XoneListener instance that will receive callbacks.
     * @param listener the listener to receive callbacks
     */
    protected void setListenerImpl(XoneListener listener) {
        if (isServiceAvailable()) {
            mXoneService.setListener(listener);
        } else {
            // Only the latest listener is kept and applied on the next bind.
            PendingServiceData.listener = listener;
        }
    }

    protected void setBluetoothListenerImpl(XoneBluetoothListener listener) {
        if (isServiceAvailable()) {
            mXoneService.setBluetoothListener(listener);
        } else {
            PendingServiceData.bluetoothListener = listener;
        }
    }

    protected void showListingActivityImpl(LocationContext locationContext, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.e(TAG, "showListingActivity called with API version " + Build.VERSION.SDK_INT + ", requires at least API 19");
            return;
        }

        if (locationContext == null || activity == null) {
            Log.e(TAG, "Null locationContext and/or activity provided to showListingActivity(), listing will not be shown");
            return;
        }

        // Activity.isDestroyed needs API 17, which the API 19 check above already guarantees.
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.i(TAG, "Activity is finishing or destroyed - will not show listing");
            return;
        }

        if (isServiceAvailable()) {
            ((LocationContextImpl)locationContext).preloadListing();
            sendListingIntent(locationContext, activity);
        } else {
            ((LocationContextImpl)locationContext).preloadListing();
            // locationContext must be a LocationContextImpl, or this cast throws
            // ClassCastException.
            PendingServiceData.locationContextForListing = (LocationContextImpl)locationContext;
            // A later call made before binding replaces this one, so only the last listing
            // requested is shown.
            PendingServiceData.activityForListing = activity;
        }
    }

    /**
     * Enables automatic tip display. The first call creates the auto tipper and registers it as the listener;
     * later calls reconfigure it with the given style and listener.
     *
     * @param activity The current Activity
     * @param style An {@link XoneTipStyle} used as the default appearance for auto tips; a default style is used when null
     * @param listener A {@link XoneTip.XoneTipListener} that will receive callbacks from automatic tips.
     */
    protected void enableAutoTipsImpl(Activity activity, XoneTipStyle style, XoneTip.XoneTipListener listener) {
        if (!canRunXoneService(activity)) {
            return;
        }

        if (style == null) {
            style = XoneTipStyle.newBuilder().build();
        }

        if (mAutoTipper == null) {
            mAutoTipper = new AutoTipper(activity, style, listener);
            // The auto tipper replaces any listener set earlier, and a later setListenerImpl call
            // replaces the auto tipper. On later calls the activity is only used for the
            // capability check.
            setListenerImpl(mAutoTipper);
        }
        else {
            mAutoTipper.configure(style, listener);
        }
    }

    /**
     * Return the global {@link XoneTipStyle} for automatic tips.
     *
     * @return The global {@link XoneTipStyle} for automatic tips, or null if auto tips have not been enabled yet.
     */
    protected XoneTipStyle getAutoTipStyleImpl() {
        return (mAutoTipper == null) ? null : mAutoTipper.getGlobalStyle();
    }

    /**
     * Configures an Activity to display automatic tips with the specified {@link XoneTipStyle}.
     * Auto tips must have been enabled prior to calling this.
     *
     * @param activityClass The Class of the Activity to configure
     * @param style The {@link XoneTipStyle} with which to display tips in that activity
     */
    protected void configureAutoTipStyleImpl(Class<? extends Activity> activityClass, XoneTipStyle style) {
        // When the device is unsupported or has not been checked yet, this returns quietly before
        // the state checks can throw.
        if (!canRunXoneService(null)) {
            return;
        }
        if (mAutoTipper == null) {
            throw new IllegalStateException("You must enable auto tips before configuring auto tip styles.");
        }

        if (activityClass == null) {
            throw new IllegalArgumentException("activityClass cannot be null");
        }

        mAutoTipper.configureActivity(activityClass, style);
    }

    /**
     * Disables tips for the specified Activity. Auto tips must have been enabled prior to calling this.
     *
     * @param activityClass The Class of the Activity to configure
     */
    protected void disableAutoTipsImpl(Class<? extends Activity> activityClass) {
        if (!canRunXoneService(null)) {
            return;
        }
        if (mAutoTipper == null) {
            throw new IllegalStateException("You must enable auto tips before disabling activities.");
        }

        if (activityClass == null) {
            throw new IllegalArgumentException("activityClass cannot be null");
        }

        mAutoTipper.disableActivity(activityClass);
    }

    /**
     * Disables tips for the specified package. Auto tips must have been enabled prior to calling this.
     *
     * @param pkg The package within which to disable auto tips
     */
    protected void disableAutoTipsPackageImpl(String pkg) {
        if (!canRunXoneService(null)) {
            return;
        }
        if (mAutoTipper == null) {
            throw new IllegalStateException("You must enable auto tips before disabling packages.");
        }

        if (pkg == null) {
            throw new IllegalArgumentException("pkg cannot be null");
        }

        mAutoTipper.disablePackage(pkg);
    }

    /**
     * Indicate whether the Xone Framework is scanning for Xone transmitters at this time.
     *
     * @return true if the Xone Framework is scanning for Xone transmitters, otherwise false.
     */
    protected boolean isBluetoothScanningImpl() {
        return isServiceAvailable() && mXoneService.isBluetoothScanning();

    }

    /**
     * Checks whether the location permission is granted; if not, and if the permission check interval
     * has passed since the last check, launches the permission activity.
     */
    protected void askForPermissionsIfNeededImpl(Activity activity) {
        if (activity == null) {
            return;
        }

        if (LocationPermissionManager.getRuntimePermissionsEnabled(activity)) {
            if (!LocationPermissionManager.hasLocationPermission(activity)) {
                long lasTimestamp = getLastPermissionCheckTimestamp(activity);

                // The stored timestamp defaults to 0, so the first check always passes. Example:
                // with an interval of 3600 seconds, the prompt is shown at most once per 3,600,000
                // ms.
                if (System.currentTimeMillis() > lasTimestamp + ConfigManager.getInstance().permissionCheckIntervalSeconds * 1000) {
                    // The timestamp is saved before the activity is launched, so repeated calls
                    // within the interval do not launch it again, even if the user dismisses it.
                    saveLastPermissionCheckTimestamp(activity, System.currentTimeMillis());
                    Intent intent = new Intent(activity, PermissionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                }
            }
        }
    }

    protected void locationPermissionGrantedImpl() {
        if (isServiceAvailable()) {
            mXoneService.locationPermissionGranted();
        } else {
            // Only the latest grant or denial is kept for the next bind.
            PendingServiceData.locationPermission = true;
        }
    }

    protected void locationPermissionDeniedImpl() {
        if (isServiceAvailable()) {
            mXoneService.locationPermissionDenied();
        } else {
            PendingServiceData.locationPermission = false;
        }
    }

    protected void setScanTimingsImpl(long startTimeNanos, int scanDurationMillis, int betweenScanMillis) {
        // startTimeNanos is compared with System.nanoTime() in getMillisUntilNextScan, so it must
        // be on that clock.
        BleScanConfiguration scanTimings = new BleScanConfiguration(startTimeNanos, scanDurationMillis, betweenScanMillis);
        if (isServiceAvailable()) {
            mXoneService.setScanTimings(scanTimings);
        } else {
            PendingServiceData.scanTimings = scanTimings;
        }
    }

    /**
     * Starts the XoneService and binds the XoneManager to it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startService(final Context context, String applicationKey, Boolean debugMode, boolean fromEnable) {

        // The application context is used so that the start and the binding outlive the calling
        // Activity.
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, XoneService.class);

        intent.putExtra("applicationKey", applicationKey);
        intent.putExtra("fromEnable", fromEnable);

        intent.putExtra("debugMode", debugMode);

        // The service is started and also bound. The started service keeps running after unbinding
        // until stopService is called; the binding provides the reference. BIND_WAIVE_PRIORITY
        // keeps the binding from raising the service process's priority.
        appContext.startService(intent);
        appContext.bindService(intent, connection, Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * Stops the service. This will unbind the service and stop it.
     */
    private void stopService(final Context context) {
        final Context appContext = context.getApplicationContext();

        if (isServiceAvailable()) {
            // if there is a listener assigned to the XoneManager it will not
            // be lost and XoneManager can be restarted later.
            PendingServiceData.listener = mXoneService.getListener();
            // The Bluetooth listener is preserved the same way.
            PendingServiceData.bluetoothListener = mXoneService.getBluetoothListener();

            appContext.unbindService(connection);
            // unbindService calls no onServiceDisconnected, so later calls queue until the next bind.
            mBound = false;
        }

        // Stop the Service completely
        Intent i = new Intent(appContext, XoneService.class);
        // This runs whether or not the manager is bound.
        appContext.stopService(i);
    }

    private void sendListingIntent(LocationContext locationContext, Activity activity) {
        final LocationContextImpl impl = (LocationContextImpl)locationContext;
        // Only the identifier travels in the intent; ListingActivity depends on the context being
        // cached in the service.
        XoneService.getInstance().cacheLocationContext(impl);

        Intent intent = new Intent(XoneService.getInstance().getApplicationContext(), ListingActivity.class);
        intent.putExtra("contextIdentifier", impl.getIdentifier());
        activity.startActivity(intent);
    }

    private boolean isServiceAvailable() {
        // Both conditions are needed: the reference is set on connect, but only mBound is cleared
        // on disconnect.
        return mXoneService != null && mBound;
    }

    /**
     * Get if the Xone Framework has been disabled.
     */
    private boolean getDisabledState(Context context) {
        if (mDisabled == null){
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    XONEMANAGER_PREFERENCES_STRING, Context.MODE_PRIVATE);
            // The default is false, so the framework is on until a disabled state has been saved.
            mDisabled = prefs.getBoolean(DISABLED_KEY, false);
        }
        return mDisabled;
    }

    /**
     * Set the Xone Framework as being Disabled.
     */
    private void saveDisabledState(Context context, boolean disable){
        mDisabled = disable;

        SharedPreferences prefs = context.getApplicationContext().
                getSharedPreferences(XONEMANAGER_PREFERENCES_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DISABLED_KEY, disable);
        // apply() writes asynchronously. mDisabled was updated first, so reads in this process see
        // the new value immediately.
        editor.apply();
    }

    private Long getLastPermissionCheckTimestamp(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                XONEMANAGER_PREFERENCES_STRING, Context.MODE_PRIVATE);

        // Returns 0 when no check has been recorded yet.
        return prefs.getLong(PERMISSION_CHECK_KEY, 0);
    }

    private void saveLastPermissionCheckTimestamp(Context context, long timestamp) {
        SharedPreferences prefs = context.getApplicationContext().
                getSharedPreferences(XONEMANAGER_PREFERENCES_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PERMISSION_CHECK_KEY, timestamp);
        editor.apply();
    }

}
