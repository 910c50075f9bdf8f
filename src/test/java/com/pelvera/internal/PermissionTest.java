/*
 * Drives the location-permission flow under Robolectric. A request from a host activity starts
 * PermissionActivity, and a repeat request inside the check interval starts nothing. With the
 * rationale flag set, the dialog's positive button leads to a system request whose answer is
 * written back. A denial is expected to finish the activity and store "ACTIVELY_DENIED" in shared
 * preferences while scanning stays off. After the interval is set to zero, a second prompt is
 * granted and scanning is awaited. Every step shares one application, so each check relies on the
 * state the step before it left.
 */
package com.pelvera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelvera.XoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.permission")
public class PermissionTest {

    /**
     * The single permission that is both requested and answered; its first entry also keys the
     * rationale flag.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void thePromptIsThrottledAndTheAnswerReachesTheLibrary() throws Exception {
        // Host.device is passed false here, and the assertion below expects no scanning before any
        // permission is held.
        Host.device(false);
        Host.start();
        assertFalse("no scanning without location permission", XoneManager.isBluetoothScanning());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XoneManager.askForPermissionsIfNeeded(host);
        // The first ask should start exactly one activity, which is read from the host's
        // started-activity queue.
        Intent prompt = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        // A second ask straight after must start nothing, because the check interval has not
        // passed.
        XoneManager.askForPermissionsIfNeeded(host);
        assertNull("once per permissionCheckIntervalSeconds", shadowOf(host).getNextStartedActivity());

        // With the rationale flag on, the activity shows its explanation dialog before requesting,
        // and the next lines inspect that dialog.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(FINE[0], true);
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        // The expected title is built from the app's own label resource, the same way the activity
        // builds it.
        String label = Host.app().getString(Host.app().getApplicationInfo().labelRes);
        assertEquals("Let " + label + " use your location", shadowOf(reason).getTitle().toString());
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets posted work run before the requested code is read.
        Host.settle();
        assertEquals(7900, shadowOf(asking).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests, so the result callback is invoked
        // directly with a denial.
        asking.onRequestPermissionsResult(7900, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        Host.settle();
        assertTrue(asking.isFinishing());
        assertEquals("ACTIVELY_DENIED", Host.app().getSharedPreferences("com.pelvera.locationpermissionmanager",
                Context.MODE_PRIVATE).getString("PERMISSION_STATE", null));
        assertFalse(XoneManager.isBluetoothScanning());

        // With the interval at zero the throttle no longer blocks, so the next ask starts a fresh
        // prompt.
        Host.config("permissionCheckIntervalSeconds", 0);
        XoneManager.askForPermissionsIfNeeded(host);
        PermissionActivity again = Robolectric.buildActivity(PermissionActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Granting in the shadow application before the callback keeps the platform check in line
        // with the granted answer.
        shadowOf(Host.app()).grantPermissions(FINE);
        again.onRequestPermissionsResult(7900, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Scanning starts asynchronously, so the test polls for up to 3000 ms.
        assertTrue("granted: scanning starts", Host.await(() -> XoneManager.isBluetoothScanning(), 3000));
    }
}
