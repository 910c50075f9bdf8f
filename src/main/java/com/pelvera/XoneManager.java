/*
 * Gives the host app static methods that each pass their arguments unchanged to the matching Impl
 * method of one private instance of the base manager, so every call works on the same state. The
 * constructor is private, so no other instance can be made, and the instance is created when the
 * class is first loaded. What each call does, and any order the calls need, is decided by the base
 * class.
 */
package com.pelvera;

import android.app.Activity;
import android.content.Context;

import com.pelvera.internal.BaseXoneManager;

/**
 * The host's entry point: static calls over one manager instance.
 */
public class XoneManager extends BaseXoneManager {

    /**
     * Created during class initialisation, so every static method below reaches the same object
     * without a null check or a lock.
     */
    private static final XoneManager sInstance = new XoneManager();

    /**
     * Private, so the static methods are the only way to reach the manager.
     */
    private XoneManager() {
    }

    public static void init(Context context, String applicationKey, boolean debugMode) {
        sInstance.initImpl(context, applicationKey, debugMode);
    }

    public static void enable(Context context) {
        sInstance.enableImpl(context);
    }

    public static void disable(Context context) {
        sInstance.disableImpl(context);
    }

    /**
     * Answers from isHardDisabled, so the result is whatever that check decides for the given
     * context.
     */
    public static boolean isDisabled(Context context) {
        return sInstance.isHardDisabled(context);
    }

    public static void setListener(XoneListener listener) {
        sInstance.setListenerImpl(listener);
    }

    public static void setBluetoothListener(XoneBluetoothListener listener) {
        sInstance.setBluetoothListenerImpl(listener);
    }

    public static LocationContext getCurrentContext() {
        return sInstance.getCurrentContextImpl();
    }

    public static void showListingActivity(LocationContext locationContext, Activity activity) {
        sInstance.showListingActivityImpl(locationContext, activity);
    }

    public static void enableAutoTips(Activity activity, XoneTipStyle style, XoneTip.XoneTipListener listener) {
        sInstance.enableAutoTipsImpl(activity, style, listener);
    }

    public static XoneTipStyle getAutoTipStyle() {
        return sInstance.getAutoTipStyleImpl();
    }

    public static void configureAutoTipStyle(Class<? extends Activity> activityClass, XoneTipStyle style) {
        sInstance.configureAutoTipStyleImpl(activityClass, style);
    }

    public static void disableAutoTips(Class<? extends Activity> activityClass) {
        sInstance.disableAutoTipsImpl(activityClass);
    }

    public static void disableAutoTipsPackage(String pkg) {
        sInstance.disableAutoTipsPackageImpl(pkg);
    }

    public static boolean isBluetoothScanning() {
        return sInstance.isBluetoothScanningImpl();
    }

    public static void askForPermissionsIfNeeded(Activity activity) {
        sInstance.askForPermissionsIfNeededImpl(activity);
    }

    public static void locationPermissionGranted() {
        sInstance.locationPermissionGrantedImpl();
    }

    public static void locationPermissionDenied() {
        sInstance.locationPermissionDeniedImpl();
    }

    /**
     * Values pass through unconverted: the start time is in nanoseconds, and the scan and gap
     * lengths are in milliseconds.
     */
    public static void setScanTimings(long startTimeNanos, int scanDurationMillis, int betweenScanMillis) {
        sInstance.setScanTimingsImpl(startTimeNanos, scanDurationMillis, betweenScanMillis);
    }
}
