package com.video.newslideshow.UPDATE.FxMagic;

import android.hardware.Camera;

/**
 * Picks the camera's preview size and frame rate.
 */
public class CameraUtils {

    /**
     * The wanted size if the camera offers it, else the size the camera prefers for video; else the
     * parameters keep their default.
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        for (Camera.Size size : parms.getSupportedPreviewSizes()) {
            // Only an exact width and height match counts.
            if (size.width == width && size.height == height) {
                parms.setPreviewSize(width, height);
                return;
            }
        }
        Camera.Size ppsfv = parms.getPreferredPreviewSizeForVideo();
        // getPreferredPreviewSizeForVideo can return null; then the current size stays.
        if (ppsfv != null) parms.setPreviewSize(ppsfv.width, ppsfv.height);
    }

    /**
     * Sets a fixed frame rate (fps * 1000) if the camera offers it and returns the rate the preview runs at:
     * a fixed rate, or half the top of a range.
     */
    public static int chooseFixedPreviewFps(Camera.Parameters parms, int desiredThousandFps) {
        for (int[] entry : parms.getSupportedPreviewFpsRange()) {
            // Only a fixed range equal to the wanted rate is taken; 30000 stands for 30 fps.
            if (entry[0] == entry[1] && entry[0] == desiredThousandFps) {
                parms.setPreviewFpsRange(entry[0], entry[1]);
                return entry[0];
            }
        }
        int[] range = new int[2];
        parms.getPreviewFpsRange(range);
        // Here no range is set. A range of 15000..30000 returns 15000, and a fixed 24000..24000
        // returns 24000.
        return range[0] == range[1] ? range[0] : range[1] / 2;
    }
}
