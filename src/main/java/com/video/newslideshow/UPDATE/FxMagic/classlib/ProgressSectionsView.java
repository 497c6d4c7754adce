package com.video.newslideshow.UPDATE.FxMagic.classlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.video.newslideshow.UPDATE.FxMagic.ManagerVideoAndAudio;

/**
 * A bar split into one section per clip of the recording session: the clips already recorded are green, the
 * others grey.
 */
public class ProgressSectionsView extends View {
    private final Paint mPaint = new Paint();

    public ProgressSectionsView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int clips = ManagerVideoAndAudio.get_NUMBER_VIDEO_CLIP();
        if (clips == 0) return;
        // Half the height is cut from the right end of each section as a gap. With width 300,
        // height 10 and 3 clips, each section is 100 wide and drawn 95 wide.
        float w = getWidth() / (float) clips, gap = getHeight() / 2f;
        for (int i = 0; i < clips; i++) {
            // Clips before the current index are done. The current clip is grey.
            mPaint.setColor(i < ManagerVideoAndAudio.getCurrentItemtClipSelectIndex() ? Color.GREEN : Color.GRAY);
            canvas.drawRect(i * w, 0, (i + 1) * w - gap, getHeight(), mPaint);
        }
    }
}
