// Stand-in for Ramotion's com.ramotion.fluidslider.FluidSlider (not served by any registry here): a slider whose
// position runs from 0 to 1, with a start and an end text and a bubble over the thumb showing a text.
package com.ramotion.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class FluidSlider extends View {
    private float position = 0.5f;
    private String startText = "", endText = "", bubbleText = "";
    private Function1<? super Float, Unit> positionListener;
    private Function0<Unit> endTrackingListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public FluidSlider(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPosition(float position) {
        this.position = Math.max(0, Math.min(1, position));
        invalidate();
    }

    public void setStartText(String text) {
        startText = text;
        invalidate();
    }

    public void setEndText(String text) {
        endText = text;
        invalidate();
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    /** Told the new position (0..1) while the thumb is dragged. */
    public void setPositionListener(Function1<? super Float, Unit> listener) {
        positionListener = listener;
    }

    /** Told when the finger lifts. */
    public void setEndTrackingListener(Function0<Unit> listener) {
        endTrackingListener = listener;
    }

    private float radius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), y = r - (paint.ascent() + paint.descent()) / 2;
        paint.setColor(0xFF6168E7);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(startText, r, y, paint);
        canvas.drawText(endText, getWidth() - r, y, paint);
        float x = r + position * (getWidth() - 2 * r);
        // This stub draws the thumb as a plain circle inside the bar, while the library's slider
        // lifts a bubble out above the bar with a fluid animation during a drag.
        canvas.drawCircle(x, r, r * 0.9f, paint);
        paint.setColor(0xFF000000);
        canvas.drawText(bubbleText, x, y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float w = getWidth() - 2 * radius();
                setPosition(w > 0 ? (event.getX() - radius()) / w : 0);
                if (positionListener != null) {
                    positionListener.invoke(position);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (endTrackingListener != null) {
                    endTrackingListener.invoke();
                }
                return true;
        }
        return false;
    }
}
