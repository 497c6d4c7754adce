/*
 * A subclass calls checkPermission() and overrides permissionGranted() to load its photos. That
 * hook runs at once when the permission is already held, or later from the system's reply to the
 * request, and not at all on denial.
 */
package com.video.newslideshow.UPDATE.adapter.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the galleries: checkPermission() asks for the running SDK's read-images permission and
 * calls permissionGranted() once it is granted.
 */
public class HelperActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Picked once when the class loads: Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES,
     * older versions READ_EXTERNAL_STORAGE.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    protected View view;

    protected void setView(View view) {
        this.view = view;
    }

    protected void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked; an empty result
        // array, as when the request is interrupted, grants nothing.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        }
    }

    protected void permissionGranted() {
    }
}
