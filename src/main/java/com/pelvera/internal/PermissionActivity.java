/*
 * Asks the user for fine location access when the activity is created and reports the outcome to
 * XoneManager. onCreate finishes at once when the permission is already held. Otherwise
 * promptForPermissionsIfNeeded either requests it directly or first shows a rationale dialog whose
 * dismissal starts the request. The system then calls onRequestPermissionsResult, which reports
 * granted or denied and closes the activity, so the activity stays open only while a request is
 * pending.
 */
package com.pelvera.internal;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pelvera.R;
import com.pelvera.XoneManager;

/**
 * Runtime permission activity to request access to location at runtime on M+
 */
public class PermissionActivity
        extends Activity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are handed to the superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 7900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);

        // A false return means the permission is already granted, so no result will arrive and the
        // activity closes without reporting anything to XoneManager.
        if (!promptForPermissionsIfNeeded()) {
            // No permissions to request
            finish();
        }
    }

    /**
     * Returns true only when a request or a rationale dialog was started, meaning
     * onRequestPermissionsResult is still to come.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean promptForPermissionsIfNeeded() {
        boolean promptedForPermissions = false;

        // We need location permission
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // User previously denied the permission; show explanation first
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The dialog cannot be cancelled and its OK button has no listener of its own, so
                // OK just dismisses it and the dismiss listener issues the request; the user
                // cannot leave the dialog without the request following. Title and message are
                // format strings filled with the app's label.
                new AlertDialog.Builder(this)
                        .setTitle(String.format(
                                getString(R.string.xone_permission_prompt_title),
                                getString(getApplicationInfo().labelRes)))
                        .setMessage(String.format(
                                getString(R.string.xone_permission_prompt),
                                getString(getApplicationInfo().labelRes)))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                requestPermissions(
                                        new String[]{
                                                Manifest.permission.ACCESS_FINE_LOCATION
                                        }, REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        })
                        .show();
            } else { // No explanation is necessary; request the permission
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, REQUEST_CODE_ASK_PERMISSIONS);
            }

            promptedForPermissions = true;
        }

        return promptedForPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only one permission is requested, so the first entry of grantResults is the location
            // result.
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An interrupted request delivers no results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    XoneManager.locationPermissionGranted();
                } else {
                    XoneManager.locationPermissionDenied();
                }

                // Close this activity once the result comes in
                finish();

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
