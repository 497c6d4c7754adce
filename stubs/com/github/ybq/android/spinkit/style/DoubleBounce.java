// Stand-in for SpinKit's com.github.ybq.android.spinkit.style.DoubleBounce (not served by any registry here): two
// white discs, one over the other, that grow and shrink in turn.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class DoubleBounce extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoubleBounce() {
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected long cycleMillis() {
        return 2000;
    }

    @Override
    protected void drawFrame(Canvas canvas, float fraction) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        float scale = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * fraction)); // 0 -> 1 -> 0
        paint.setAlpha(153);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r * scale, paint);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r * (1 - scale), paint);
    }
}
