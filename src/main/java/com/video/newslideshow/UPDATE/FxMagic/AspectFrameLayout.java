package com.video.newslideshow.UPDATE.FxMagic;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the guide video: a FrameLayout that keeps the 9:16 shape of the recorded clips inside the space it gets.
 */
public class AspectFrameLayout extends FrameLayout {
    private static final double TARGET_ASPECT = 9.0 / 16.0;   // width / height

    public AspectFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        // A size of 0 is passed on unchanged.
        if (width > 0 && height > 0) {
            // In a 1080 x 1500 space, 1080 > 1500 x 0.5625 = 843.75, so the width becomes 843 and
            // the height stays 1500.
            if (width > height * TARGET_ASPECT) width = (int) (height * TARGET_ASPECT);
            else height = (int) (width / TARGET_ASPECT);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
