package com.video.newslideshow.UPDATE.templates.cut_body_keep_bg;

/**
 * Where the user put the template's under/top layers on ZoomBodyCutOutActivity_KeepBG, for the video
 * maker: offset as a fraction of the frame's width / height (-0.5..0.5) and a scale (0.2..2).
 */
public class DATA_POS_EFFECT {
    public static float posX, posy, scale = 1.0f;
}
