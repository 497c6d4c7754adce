// Stand-in for IndicatorSeekBar's com.warkiz.widget.IndicatorSeekBar (not served by any registry here): a seek
// bar from min to max, built with IndicatorSeekBar.with(context)...build(), that shows its progress over the
// thumb and tells its listener the progress while dragged.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private final Builder b;
    private float progress;
    private OnSeekChangeListener listener;
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density, scaledDensity;

    IndicatorSeekBar(Builder b) {
        super(b.context);
        this.b = b;
        progress = Math.max(b.min, Math.min(b.max, b.progress));
        density = getResources().getDisplayMetrics().density;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return b.thumbSize * density / 2;
    }

    private float thumbX() {
        float range = b.max - b.min, f = range > 0 ? (progress - b.min) / range : 0;
        return getPaddingLeft() + radius() + f * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius());
    }

    private String format(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // room for the indicator above the track and the tick texts below it
        float h = 2 * radius() + 2.5f * b.indicatorTextSize * scaledDensity + 1.5f * b.tickTextsSize * scaledDensity;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), left = getPaddingLeft() + r, right = getWidth() - getPaddingRight() - r, x = thumbX();
        float y = getPaddingTop() + 2.5f * b.indicatorTextSize * scaledDensity + r;
        paint.setStrokeWidth(b.trackBackgroundSize * density);
        paint.setColor(b.trackBackgroundColor);
        canvas.drawLine(left, y, right, y, paint);
        paint.setStrokeWidth(b.trackProgressSize * density);
        paint.setColor(b.trackProgressColor);
        canvas.drawLine(left, y, x, y, paint);
        // Any nonzero type draws the same small dot at each end of the track, whereas the library
        // draws marks of the chosen shape at every tick along it.
        if (b.showTickMarksType != 0) {
            paint.setColor(b.tickMarksColor);
            canvas.drawCircle(left, y, b.tickMarksSize * density / 4, paint);
            canvas.drawCircle(right, y, b.tickMarksSize * density / 4, paint);
        }
        if (b.showTickTexts) {
            paint.setColor(b.tickTextsColor);
            paint.setTextSize(b.tickTextsSize * scaledDensity);
            paint.setTypeface(b.tickTextsTypeFace);
            float ty = y + r + b.tickTextsSize * scaledDensity;
            canvas.drawText(format(b.min), left, ty, paint);
            canvas.drawText(format(b.max), right, ty, paint);
        }
        paint.setColor(b.thumbColor);
        canvas.drawCircle(x, y, r, paint);
        // Every nonzero type draws the same rounded box inside the view's own height, whereas the
        // library floats its indicator in a popup above the bar and gives each type its own shape.
        if (b.showIndicatorType != 0) {
            paint.setTextSize(b.indicatorTextSize * scaledDensity);
            paint.setTypeface(Typeface.DEFAULT);
            String text = format(progress);
            float half = paint.measureText(text) / 2 + 4 * density, bottom = y - r - 2 * density;
            paint.setColor(b.indicatorColor);
            canvas.drawRoundRect(new RectF(x - half, bottom - 2 * b.indicatorTextSize * scaledDensity, x + half, bottom),
                    4 * density, 4 * density, paint);
            paint.setColor(b.indicatorTextColor);
            canvas.drawText(text, x, bottom - 0.6f * b.indicatorTextSize * scaledDensity, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (b.onlyThumbDraggable && Math.abs(event.getX() - thumbX()) > 2 * radius()) {
                    return false;
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                if (!b.onlyThumbDraggable) {
                    seekTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    seekTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
        }
        return false;
    }

    private void seekTo(float x) {
        float r = radius(), w = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r;
        float f = w > 0 ? Math.max(0, Math.min(1, (x - getPaddingLeft() - r) / w)) : 0;
        progress = b.min + f * (b.max - b.min);
        invalidate();
        if (listener != null) {
            listener.onSeeking(new SeekParams(this, progress, true));
            listener.onDragging(progress);
        }
    }

    /** Sets up an IndicatorSeekBar; sizes are in dp, text sizes in sp. */
    public static class Builder {
        final Context context;
        float max = 100, min, progress;
        int showTickMarksType, tickMarksColor = 0xFFFFFFFF, tickMarksSize = 10;
        boolean showTickTexts;
        int tickTextsColor = 0xFFFFFFFF, tickTextsSize = 13;
        Typeface tickTextsTypeFace = Typeface.DEFAULT;
        int showIndicatorType, indicatorColor = 0xFF0000FF, indicatorTextColor = 0xFFFFFFFF, indicatorTextSize = 13;
        int thumbColor = 0xFFFF0000, thumbSize = 14;
        int trackProgressColor = 0xFF00FF00, trackProgressSize = 2, trackBackgroundColor = 0xFF888888, trackBackgroundSize = 2;
        boolean onlyThumbDraggable;

        Builder(Context context) {
            this.context = context;
        }

        public Builder max(float max) {
            this.max = max;
            return this;
        }

        public Builder min(float min) {
            this.min = min;
            return this;
        }

        public Builder progress(float progress) {
            this.progress = progress;
            return this;
        }

        /** 0: no tick marks; otherwise marks at both ends of the track. */
        public Builder showTickMarksType(int type) {
            showTickMarksType = type;
            return this;
        }

        public Builder tickMarksColor(int color) {
            tickMarksColor = color;
            return this;
        }

        public Builder tickMarksSize(int size) {
            tickMarksSize = size;
            return this;
        }

        /** Shows min and max under the ends of the track. */
        public Builder showTickTexts(boolean show) {
            showTickTexts = show;
            return this;
        }

        public Builder tickTextsColor(int color) {
            tickTextsColor = color;
            return this;
        }

        public Builder tickTextsSize(int size) {
            tickTextsSize = size;
            return this;
        }

        public Builder tickTextsTypeFace(Typeface typeface) {
            tickTextsTypeFace = typeface;
            return this;
        }

        /** 0: no indicator; otherwise the progress is shown in a box over the thumb. */
        public Builder showIndicatorType(int type) {
            showIndicatorType = type;
            return this;
        }

        public Builder indicatorColor(int color) {
            indicatorColor = color;
            return this;
        }

        public Builder indicatorTextColor(int color) {
            indicatorTextColor = color;
            return this;
        }

        public Builder indicatorTextSize(int size) {
            indicatorTextSize = size;
            return this;
        }

        public Builder thumbColor(int color) {
            thumbColor = color;
            return this;
        }

        public Builder thumbSize(int size) {
            thumbSize = size;
            return this;
        }

        public Builder trackProgressColor(int color) {
            trackProgressColor = color;
            return this;
        }

        public Builder trackProgressSize(int size) {
            trackProgressSize = size;
            return this;
        }

        public Builder trackBackgroundColor(int color) {
            trackBackgroundColor = color;
            return this;
        }

        public Builder trackBackgroundSize(int size) {
            trackBackgroundSize = size;
            return this;
        }

        /** Only a touch that starts on the thumb drags it; otherwise a touch anywhere moves the thumb there. */
        public Builder onlyThumbDraggable(boolean only) {
            onlyThumbDraggable = only;
            return this;
        }

        public IndicatorSeekBar build() {
            return new IndicatorSeekBar(this);
        }
    }
}
