package com.video.newslideshow.UPDATE.templates.magic_new_transform_effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are drawn through its mask, composed with the given PorterDuff
 * mode (DST_IN keeps them where the mask is opaque); without a mask they are drawn plainly.
 */
public class MaskableFrameLayout extends FrameLayout {
    private final Paint maskPaint = new Paint();
    private Drawable mask;

    public MaskableFrameLayout(Context context, Drawable mask, PorterDuff.Mode mode, boolean antiAlias) {
        super(context);
        this.mask = mask;
        maskPaint.setAntiAlias(antiAlias);
        setPorterDuffXferMode(mode);
    }

    public void setPorterDuffXferMode(PorterDuff.Mode mode) {
        maskPaint.setXfermode(new PorterDuffXfermode(mode));
        invalidate();
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The outer layer isolates the children, so the mask composes only with them and not with
        // what lies behind the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // The mask goes into a layer of its own, which is composed onto the children with the mode.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        // Bounds are set on every draw so the mask follows size changes.
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        // Restores both layers. The mask layer is composed onto the children with the mode, then
        // the result is drawn onto the canvas.
        canvas.restoreToCount(layer);
    }
}
