package com.pelvera.internal;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import java.util.List;

/**
 * Class for determining the capabilities of the device.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class CapabilitiesManager {

    /**
     * getDebugMode compares this against "1.2.2", so with this value debug mode is off.
     */
    private static final String DEBUGGING_VERSION_NAME = "source";

    /**
     * Check whether the device can take a photo.
     */
    public static boolean canTakePhoto(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Check whether BLE exists.
     */
    public static boolean hasBLE(Context context) {
        // In debug mode, BLE is reported present without asking the package manager.
        return getDebugMode() || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Check whether BLE is enabled
     */
    public static boolean bleEnabled(Context context) {
        if (getDebugMode())
            return true;
        else if (!hasBLE(context))
            return false;

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without a Bluetooth adapter, hence the check below.
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        return (bluetoothAdapter != null) && bluetoothAdapter.isEnabled();
    }

    /**
     * Check whether the device can make a phone call.
     */
    public static boolean canMakePhoneCall(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Check whether there is an installed receiver for Facebook sharing.
     */
    public static boolean hasFacebook(Context context) {
        // query the packages for installed packages that can handle a Facebook share message
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Matching is by substring of the activity name or task affinity, not by exact package
        // name.
        return canHandleIntentForPackage(context, intent, "com.facebook");
    }

    /**
     * Check whether there is an installed receiver for Twitter sharing.
     */
    public static boolean hasTwitter(Context context) {
        // query the packages for installed packages that can handle a Twitter share message
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        return canHandleIntentForPackage(context, intent, "com.twitter");
    }

    /**
     * Check whether there is an installed receiver for Instagram sharing.
     */
    public static boolean hasInstagram(Context context) {
        // query the packages for installed packages that can handle an Instagram share message
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        return canHandleIntentForPackage(context, intent, "com.instagram");
    }

    /**
     * Check whether the device can send SMS text messages.
     */
    public static boolean canSendTextMessage(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Matches against the default SMS app, or against the fallback package when there is none.
        return canHandleIntentForPackage(context, intent, getSmsPackageName(context));
    }

    /**
     * Check whether its possible to add contacts to the contact store.
     */
    public static boolean hasContactsPermission(Context context) {
        // This also passes when this process holds the permission, even during an IPC from a
        // caller that lacks it.
        return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canConsumePkPass(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent testIntent = new Intent(Intent.ACTION_VIEW);

        // The URI is only used to resolve handlers and no request is made. An empty result gives
        // false.
        testIntent.setDataAndType(Uri.parse("https://test.com/test.pkpass"), "application/pkpass");
        final List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, 0);
        return list.size() > 0;
    }

    public static String getSmsPackageName(Context context) {
        // Requires API 19, matching the class's TargetApi. It returns null when no default SMS app
        // is set.
        String packageName = Telephony.Sms.getDefaultSmsPackage(context);

        if (packageName == null) {// no default SMS app; fall back to the stock messaging package
            packageName = "com.android.mms";
        }

        return packageName;
    }

    public static boolean getDebugMode() {
        return "1.2.2".equals(DEBUGGING_VERSION_NAME);
    }

    ///////////////////////////////// PRIVATE METHODS //////////////////////////////////////////////
    private static boolean canHandleIntentForPackage(Context context, Intent intent, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> matches = packageManager.queryIntentActivities(intent, 0);
        // Stays false for an empty match list.
        boolean canHandle = false;

        for (ResolveInfo curInfo : matches) {

            if (curInfo != null && curInfo.activityInfo != null) {

                ActivityInfo activityInfo = curInfo.activityInfo;

                // && binds tighter than ||, so each field is null-checked before its own contains
                // call.
                if (activityInfo.name != null && activityInfo.name.contains(packageName)
                        || activityInfo.taskAffinity != null && activityInfo.taskAffinity.contains(packageName)) {
                    canHandle = true;
                    break;
                }
            }
        }

        return canHandle;
    }
}
