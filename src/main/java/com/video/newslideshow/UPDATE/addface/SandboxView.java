/*
 * The matrix is the only transform state. onDraw sets it once to fit the bitmap, then touch events
 * keep composing moves, scales and rotations onto it, and each change asks for a redraw. Because
 * placed stays true, a bitmap swapped in by updateBitmap is drawn with the transform the user left
 * and is not fitted again.
 */
package com.video.newslideshow.UPDATE.addface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap, first fitted in its centre; one finger moves it, two fingers scale and rotate it
 * about their midpoint.
 */
public class SandboxView extends View {
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean placed;
    private float lastX, lastY, lastDistance, lastAngle;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    // May be called off the UI thread.
    public void updateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        if (!placed) {
            // CENTER keeps the aspect ratio: a 400x200 bitmap in a 1000x1000 view scales by 2.5 to
            // 1000x500 and is shifted down 250 px.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // -1 marks a new finger pair, so its first move only records distance and angle
                // instead of jumping by a stale ratio.
                lastDistance = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on moving from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                lastDistance = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event), angle = angle(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    // The first move of a new pair of fingers only takes their distance and angle.
                    if (lastDistance > 0) {
                        // Scale is the ratio of finger spread: fingers 100 px apart moving to 150
                        // px grow the bitmap 1.5 times about their midpoint.
                        matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                        matrix.postRotate(angle - lastAngle, midX, midY);
                    }
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the rest of
        // the gesture.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
