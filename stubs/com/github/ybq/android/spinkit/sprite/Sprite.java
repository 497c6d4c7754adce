// Stand-in for SpinKit's com.github.ybq.android.spinkit.sprite.Sprite (not served by any registry here): an
// animated drawable that draws one frame per call for the time since it started.
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public abstract class Sprite extends Drawable implements Animatable {
    private long startTime = -1;

    /** Draws the frame at this point of the animation cycle (0..1). */
    protected abstract void drawFrame(Canvas canvas, float fraction);

    protected abstract long cycleMillis();

    @Override
    public void draw(Canvas canvas) {
        long elapsed = startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
        drawFrame(canvas, (elapsed % cycleMillis()) / (float) cycleMillis());
        if (isRunning()) {
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        if (startTime < 0) {
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        startTime = -1;
    }

    @Override
    public boolean isRunning() {
        return startTime >= 0;
    }

    /**
     * Alpha is ignored here; the library's Sprite keeps it for drawing.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
