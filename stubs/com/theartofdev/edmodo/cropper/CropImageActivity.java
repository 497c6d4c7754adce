// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageActivity (not served by any registry
// here): shows the picture with its crop area; a tap on "Crop" writes that area to the app's cache and returns its
// Uri (RESULT_OK), back returns RESULT_CANCELED, a failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private Bitmap bitmap;
    private Rect crop;
    private Bitmap.CompressFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        format = (Bitmap.CompressFormat) in.getSerializableExtra(CropImage.EXTRA_FORMAT);
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG;
        }
        try (InputStream stream = getContentResolver().openInputStream(in.getParcelableExtra(CropImage.EXTRA_SOURCE))) {
            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                throw new IOException("not a picture");
            }
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }
        int x = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), y = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        // The crop area is fixed here: it is the largest centred area of the requested ratio, or
        // the whole picture when no ratio was set, and nothing can move or resize it, unlike the
        // library's activity, where the user drags and resizes the crop window before confirming.
        crop = x > 0 && y > 0 ? CropImageView.centredCrop(bitmap.getWidth(), bitmap.getHeight(), x, y)
                : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        // Only Guidelines.ON draws the thirds lines; ON_TOUCH, which in the library shows them
        // while the crop window is being touched, draws none here.
        root.addView(new CropImageView(this, bitmap, crop,
                in.getSerializableExtra(CropImage.EXTRA_GUIDELINES) == CropImageView.Guidelines.ON,
                in.getIntExtra(CropImage.EXTRA_BACKGROUND, 0x77000000)));
        Button confirm = new Button(this);
        confirm.setText("Crop");
        confirm.setOnClickListener(v -> cropAndFinish());
        root.addView(confirm, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private void cropAndFinish() {
        try {
            Bitmap out = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
            File file = File.createTempFile("cropped", format == Bitmap.CompressFormat.PNG ? ".png"
                    : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp", getCacheDir());
            try (OutputStream stream = new FileOutputStream(file)) {
                if (!out.compress(format, 90, stream)) {
                    throw new IOException("could not write " + file);
                }
            }
            finishWith(RESULT_OK, Uri.fromFile(file), null);
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        Intent data = new Intent();
        if (uri != null) {
            data.putExtra(CropImage.EXTRA_RESULT_URI, uri);
        }
        if (error != null) {
            data.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
        }
        setResult(resultCode, data);
        finish();
    }
}
