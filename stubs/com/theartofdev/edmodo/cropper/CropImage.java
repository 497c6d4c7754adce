// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImage (not served by any registry here):
// starts CropImageActivity for a picture and reads back its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE", EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X",
            EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y", EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES",
            EXTRA_BACKGROUND = "CROP_IMAGE_EXTRA_BACKGROUND", EXTRA_FORMAT = "CROP_IMAGE_EXTRA_FORMAT",
            EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI", EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result CropImageActivity handed back in this Intent, or null when there is none (e.g. cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_RESULT_URI) || data.hasExtra(EXTRA_RESULT_ERROR))) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(EXTRA_GUIDELINES, guidelines);
            return this;
        }

        /** Fixes the crop area's width:height ratio; both must be above 0. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            intent.putExtra(EXTRA_ASPECT_X, aspectRatioX).putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        /** Colour laid over the picture outside the crop area. */
        public ActivityBuilder setBackgroundColor(int color) {
            intent.putExtra(EXTRA_BACKGROUND, color);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_FORMAT, format);
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
