package com.video.newslideshow.UPDATE.staticclass;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one loading dialog of each kind: getNewIntast / getNewProcess_Have_percent make it (closing
 * the one before), the caller shows it and may set its message through the static, and the dismiss
 * calls close it; they do nothing when none is open.
 */
public class DialogLoading {
    /**
     * Each field holds at most one dialog. Making a new one dismisses and replaces the previous
     * one.
     */
    public static ProgressDialog progressStatus;
    public static ProgressDialog progressStatus_have_percent;

    /**
     * Does not show the dialog; showing it is left to the caller.
     */
    private static ProgressDialog make(Activity activity, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static ProgressDialog getNewIntast(Activity activity, String message, boolean cancelable) {
        dimissedDialog();
        return progressStatus = make(activity, message, cancelable);
    }

    public static ProgressDialog getNewProcess_Have_percent(Activity activity, String message, boolean cancelable) {
        dimissedDialog_have_perent();
        return progressStatus_have_percent = make(activity, message, cancelable);
    }

    public static void dimissedDialog() {
        if (progressStatus != null) progressStatus.dismiss();
        // Cleared after dismissal so a second dismiss call does nothing.
        progressStatus = null;
    }

    public static void dimissedDialog_have_perent() {
        if (progressStatus_have_percent != null) progressStatus_have_percent.dismiss();
        // Cleared after dismissal so a second dismiss call does nothing.
        progressStatus_have_percent = null;
    }
}
