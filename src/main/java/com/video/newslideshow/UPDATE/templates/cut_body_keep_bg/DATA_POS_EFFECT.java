package com.video.newslideshow.UPDATE.templates.cut_body_keep_bg;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Where the user put the template's under/top layers on ZoomBodyCutOutActivity_KeepBG, for the video
 * maker: offset as a fraction of the frame's width / height (-0.5..0.5) and a scale (0.2..2).
 */
public class DATA_POS_EFFECT {
    /**
     * A single static placement for the whole process. Defaults 0, 0 and 1 leave the layer unmoved
     * and unscaled.
     */
    public static float posX, posy, scale = 1.0f;

    /**
     * Lays a w x h layer (under_fix / top_fix) of a w x h frame out at such a place: its top left corner moved
     * by posX of the width and posy of the height, scaled about its centre. The zoom screen and the video maker
     * both place the layers with it.
     */
    public static void place(View v, int w, int h, float posX, float posy, float scale) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // For example, w 1080 with posX 0.25 gives a left margin of 270.
        params.leftMargin = Math.round(w * posX);
        params.topMargin = Math.round(h * posy);
        v.setLayoutParams(params);
        // A View scales about its pivot, which defaults to its centre.
        v.setScaleX(scale);
        v.setScaleY(scale);
    }
}
