/*
 * Each method is a single static call for an activity: a camera grant check, a system permission
 * prompt, or opening this app's details page in system settings.
 */
package com.video.newslideshow.UPDATE.FxMagic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Camera permission: check, ask, or send the user to the app's settings page.
 */
public class PermissionHelper {
    /**
     * Request code sent with the prompt; onRequestPermissionsResult gets the same 0 back, which
     * identifies this request there.
     */
    private static final int CAMERA_PERMISSION_CODE = 0;

    public static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer arrives in the activity's onRequestPermissionsResult. */
    public static void requestCameraPermission(Activity activity, boolean requestWritePermission) {
        // With requestWritePermission true, storage write is asked in the same prompt, so one
        // result covers both permissions.
        String[] permissions = requestWritePermission
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(activity, permissions, CAMERA_PERMISSION_CODE);
    }

    public static void launchPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI built from the activity's own package name selects this app's details
        // page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
