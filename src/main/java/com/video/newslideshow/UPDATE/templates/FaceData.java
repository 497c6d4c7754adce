package com.video.newslideshow.UPDATE.templates;

/**
 * One keyframe of a body, a line of data<i>.txt: centre in video pixels, rotation in degrees, size
 * in percent of the slot, alpha in percent (-1: the line has none, the view keeps its alpha) and
 * the 3D rotations.
 */
public class FaceData {
    /**
     * alpha stays -1 unless the six-argument constructor sets it. rot_Yis is set only through
     * setRot_X_Yis.
     */
    public float pos_x, pos_y, rotate, size, alpha = -1, rot_Xis, rot_Yis;

    public FaceData(float pos_x, float pos_y, float rotate, float size) {
        this.pos_x = pos_x;
        this.pos_y = pos_y;
        this.rotate = rotate;
        this.size = size;
    }

    public FaceData(float pos_x, float pos_y, float rotate, float size, float alpha, float rot_Xis) {
        this(pos_x, pos_y, rotate, size);
        this.alpha = alpha;
        this.rot_Xis = rot_Xis;
    }

    public void setRot_X_Yis(float rot_Xis, float rot_Yis) {
        this.rot_Xis = rot_Xis;
        this.rot_Yis = rot_Yis;
    }
}
