/*
 * Starts video compression through a VideoSlimTask and keeps the most recently started task in a
 * static field so stopAll can reach it.
 */
package com.video.newslideshow.UPDATE.templates;

import android.app.Activity;

/**
 * General Usage:
 * VideoSlimmer.convertVideo(this, <souce_video_path>, <output_video_path>, <compressed_video_width>, <compressed_video_height>, <bit_rate>,
 *                   <progress_listener>);
 */

public class VideoSlimmer {

    /**
     * Each call to convertVideo replaces this reference, so only the latest task is reachable.
     */
    static VideoSlimTask task;

    public static VideoSlimTask convertVideo(final Activity activity ,
                                            final String videoPath,
                                            final String destinationPath,
                                            final int outWidth,
                                            final int outHeight,
                                            final int bitrate,
                                            final ProgressListener listener) {

        task = new VideoSlimTask(activity,listener);
        // The parameters are passed positionally: source, destination, width, height, bitrate.
        task.execute(videoPath,destinationPath,outWidth,outHeight,bitrate);

        return task;
    }


    /**
     * Must follow at least one convertVideo call, because task is null until then.
     */
    public static void  stopAll(){
        task.killAll();
    }
    public interface ProgressListener {

        void onStart();

        void onFinish(boolean result);

        void onProgress(float progress);
    }
}
