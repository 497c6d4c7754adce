// Stand-in for crystalrangeseekbar's com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar (not served by any
// registry here): a bar with two thumbs that select a range between a min and a max value.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    public static final class DataType {
        public static final int INTEGER = 2;
    }

    private float minValue, maxValue = 100, minStartValue, maxStartValue = 100, fixGap = -1;
    private float selectedMin, selectedMax;
    private int dataType;
    private int barColor = 0xFF888888, barHighlightColor = 0xFFFFFFFF;
    private int leftThumbColor = 0xFFFFFFFF, rightThumbColor = 0xFFFFFFFF;
    private int leftThumbHighlightColor = 0xFFCCCCCC, rightThumbHighlightColor = 0xFFCCCCCC;
    private OnRangeSeekbarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius; // of a thumb, px
    private int dragging; // 0 none, 1 left thumb, 2 right thumb

    public CrystalRangeSeekbar(Context context) {
        super(context);
        radius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
    }

    public void setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
    }

    public void setBarColor(int color) {
        barColor = color;
    }

    public void setBarHighlightColor(int color) {
        barHighlightColor = color;
    }

    public void setLeftThumbColor(int color) {
        leftThumbColor = color;
    }

    public void setRightThumbColor(int color) {
        rightThumbColor = color;
    }

    public void setLeftThumbHighlightColor(int color) {
        leftThumbHighlightColor = color;
    }

    public void setRightThumbHighlightColor(int color) {
        rightThumbHighlightColor = color;
    }

    /** {@link DataType#INTEGER}: values are told as Integer; otherwise as Float. */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /** The selection then always spans this gap: dragging a thumb moves both. */
    public void setFixGap(float fixGap) {
        this.fixGap = fixGap;
    }

    /** Takes the values set above: the selection starts at the start values (kept within min..max). */
    public void apply() {
        if (fixGap >= 0) {
            selectedMin = Math.max(minValue, Math.min(minStartValue, maxValue - fixGap));
            selectedMax = selectedMin + fixGap;
        } else {
            selectedMin = clamp(minStartValue);
            selectedMax = Math.max(selectedMin, clamp(maxStartValue));
        }
        invalidate();
    }

    /** The listener is told the selected values at once, and again on every drag. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        if (dataType == DataType.INTEGER) {
            listener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
        } else {
            listener.valueChanged(selectedMin, selectedMax);
        }
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float toX(float value) {
        float range = maxValue - minValue;
        float f = range > 0 ? (value - minValue) / range : 0;
        return radius + Math.max(0, Math.min(1, f)) * (getWidth() - 2 * radius);
    }

    private float toValue(float x) {
        float w = getWidth() - 2 * radius;
        return minValue + (w > 0 ? (x - radius) / w : 0) * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (3 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, left = toX(selectedMin), right = toX(selectedMax);
        paint.setStrokeWidth(radius / 2);
        paint.setColor(barColor);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(barHighlightColor);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(dragging == 1 ? leftThumbHighlightColor : leftThumbColor);
        canvas.drawCircle(left, y, radius, paint);
        paint.setColor(dragging == 2 ? rightThumbHighlightColor : rightThumbColor);
        canvas.drawCircle(right, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This stub takes whichever thumb's value is nearest the touch, with a tie going
                // to the left thumb, so a touch anywhere on the bar starts a drag; the library's
                // seekbar starts a drag only when the touch lands on a thumb.
                dragging = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                notifyListener();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                invalidate();
                return true;
        }
        return false;
    }

    private void moveThumb(float value) {
        if (fixGap >= 0) {
            float start = dragging == 1 ? value : value - fixGap;
            selectedMin = Math.max(minValue, Math.min(start, maxValue - fixGap));
            selectedMax = selectedMin + fixGap;
        } else if (dragging == 1) {
            selectedMin = Math.min(clamp(value), selectedMax);
        } else {
            selectedMax = Math.max(clamp(value), selectedMin);
        }
    }
}
