// Stand-in for uCrop's com.yalantis.ucrop.UCrop (not served by any registry here): only the names the app's code
// reads. Nothing in the app starts a uCrop screen, so no result ever carries these extras.
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    private static final String EXTRA_OUTPUT_URI = "UCROP_OUTPUT_URI", EXTRA_ERROR = "UCROP_ERROR";

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent intent) {
        return (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        /**
         * Ignored here; the library keeps the format for the crop.
         */
        public void setCompressionFormat(Bitmap.CompressFormat format) {
        }
    }
}
