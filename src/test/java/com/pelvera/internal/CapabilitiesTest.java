/*
 * Sets device features, the Bluetooth adapter state, intent handlers, the default SMS package and
 * a permission through Robolectric shadows. After each change it checks that the matching
 * CapabilitiesManager query follows. Everything runs in one test, so each step builds on the
 * shadow state left by the steps before it.
 */
package com.pelvera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.capabilities")
public class CapabilitiesTest {

    /**
     * Builds a ResolveInfo for a fully qualified activity name, taking the package as everything
     * before the last dot. com.example.sms.ComposeActivity gives package com.example.sms.
     */
    private static ResolveInfo handler(String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = activity.substring(0, activity.lastIndexOf('.'));
        info.activityInfo.name = activity;
        return info;
    }

    @Test
    public void eachCheckFollowsTheDevice() {
        Application app = Host.app();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertFalse(CapabilitiesManager.hasBLE(app));
        // bleEnabled is false while the BLE feature is off. It turns true once the feature is set
        // and the adapter is enabled.
        assertFalse(CapabilitiesManager.bleEnabled(app));
        assertFalse(CapabilitiesManager.canTakePhoto(app));
        assertTrue(CapabilitiesManager.canMakePhoneCall(app));

        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(CapabilitiesManager.bleEnabled(app));

        // Both handlers answer ACTION_SEND of text/plain, and of the three social checks only
        // hasFacebook turns true with them.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain");
        pm.addResolveInfoForIntent(text, handler("com.facebook.composer.ShareActivity"));
        pm.addResolveInfoForIntent(text, handler("com.example.sms.ComposeActivity"));
        assertTrue(CapabilitiesManager.hasFacebook(app));
        assertFalse(CapabilitiesManager.hasTwitter(app));
        assertFalse(CapabilitiesManager.hasInstagram(app));
        // With no default SMS package set, the name falls back to com.android.mms.
        // canSendTextMessage stays false until the default becomes com.example.sms, the package of
        // a registered handler.
        assertEquals("com.android.mms", CapabilitiesManager.getSmsPackageName(app));
        assertFalse(CapabilitiesManager.canSendTextMessage(app));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        assertTrue(CapabilitiesManager.canSendTextMessage(app));

        assertFalse(CapabilitiesManager.canConsumePkPass(app));
        // pkpass support needs an activity that resolves ACTION_VIEW for a .pkpass URL of type
        // application/pkpass.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("https://test.com/test.pkpass"), "application/pkpass"), handler("com.example.wallet.PassActivity"));
        assertTrue(CapabilitiesManager.canConsumePkPass(app));

        // Contacts permission follows the WRITE_CONTACTS grant.
        assertFalse(CapabilitiesManager.hasContactsPermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        assertTrue(CapabilitiesManager.hasContactsPermission(app));
    }
}
