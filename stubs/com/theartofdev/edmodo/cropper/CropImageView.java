// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (not served by any registry
// here): shows a picture with the crop area (the largest centred area of the aspect ratio) marked on it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Unlike the library's CropImageView, which is a FrameLayout that can be placed in a layout and
 * reacts to touches, this View can only be created by CropImageActivity and has no touch handling,
 * so the crop area it is given never changes.
 */
public class CropImageView extends View {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final Bitmap bitmap;
    private final Rect crop;
    private final boolean guidelines;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int overlayColor;

    CropImageView(Context context, Bitmap bitmap, Rect crop, boolean guidelines, int overlayColor) {
        super(context);
        this.bitmap = bitmap;
        this.crop = crop;
        this.guidelines = guidelines;
        this.overlayColor = overlayColor;
    }

    /** The largest area of ratio x:y centred in a width x height picture. */
    static Rect centredCrop(int width, int height, int x, int y) {
        int w = width, h = height;
        if ((long) width * y > (long) height * x) {
            w = Math.max(1, (int) ((long) height * x / y));
        } else {
            h = Math.max(1, (int) ((long) width * y / x));
        }
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, m, paint);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), area = new RectF(crop);
        m.mapRect(image);
        m.mapRect(area);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawRect(image.left, image.top, image.right, area.top, paint);
        canvas.drawRect(image.left, area.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, area.top, area.left, area.bottom, paint);
        canvas.drawRect(area.right, area.top, image.right, area.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(area, paint);
        if (guidelines) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = area.left + area.width() * i / 3, y = area.top + area.height() * i / 3;
                canvas.drawLine(x, area.top, x, area.bottom, paint);
                canvas.drawLine(area.left, y, area.right, y, paint);
            }
        }
    }
}
