/*
 * doInBackground starts ffmpeg asynchronously and then blocks its worker thread on a latch that
 * the ffmpeg callback releases. Between checks, every 200 ms, it turns the -progress report file
 * into percentages. The return code left by the callback decides the Boolean that onPostExecute
 * hands to the listener, and every listener call runs on the UI thread through AsyncTask.
 */
package com.video.newslideshow.UPDATE.templates;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * VideoSlimmer's task: execute(src, dst, width, height, bitrate) re-encodes src into dst at that size and
 * bitrate with ffmpeg, telling the listener onStart, onProgress (0..100, from ffmpeg's progress report and
 * src's duration) and onFinish(true when dst was written). killAll ends the ffmpeg run (onFinish(false)).
 */
public class VideoSlimTask extends AsyncTask<Object, Float, Boolean> {
    Activity activity;
    VideoSlimmer.ProgressListener listener;

    public VideoSlimTask(Activity activity, VideoSlimmer.ProgressListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        String src = (String) params[0], dst = (String) params[1];
        File report = new File(dst + ".progress");
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(src);
            // The duration in milliseconds; if the retriever fails or the value is missing, the
            // catch leaves 0, and then no progress is ever published.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
        }
        // Starts at -1 so an interrupted wait, which never sees the callback, returns false; it is
        // an array so the anonymous callback can write it.
        final int[] returnCode = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        // params are src, dst, width, height and bitrate, so 640, 360, 1000000 give "-s 640x360
        // -b:v 1000000". Video is re-encoded with libx264 in yuv420p while audio is copied
        // unchanged.
        String[] cmd = {"-i", src, "-s", params[2] + "x" + params[3], "-b:v", "" + params[4], "-c:v", "libx264",
                "-pix_fmt", "yuv420p", "-c:a", "copy", "-progress", report.getPath(), dst};
        FFmpeg.executeAsync(cmd, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int code) {
                returnCode[0] = code;
                done.countDown();
            }
        });
        try {
            while (!done.await(200, TimeUnit.MILLISECONDS)) {
                float progress = readProgress(report, duration);
                if (progress >= 0) {
                    publishProgress(progress);
                }
            }
        } catch (InterruptedException e) {
        }
        report.delete();
        return returnCode[0] == RETURN_CODE_SUCCESS;
    }

    /** Percent done from the last "out_time_us=<microseconds>" ffmpeg wrote to its report; -1 when unknown. */
    static float readProgress(File report, long duration) {
        try {
            String text = new String(Files.readAllBytes(report.toPath()));
            // 12 is the length of "out_time_us=", so a missing key gives -1 + 12 = 11 and fails
            // the check below.
            int at = text.lastIndexOf("out_time_us=") + 12;
            if (at < 12 || duration <= 0) {
                return -1;
            }
            // Microseconds divided by 10 and by the millisecond duration give a percentage:
            // 5,000,000 µs of a 10,000 ms video gives 50. The cap stops it past 100, and a value
            // not yet followed by a newline throws and reads as -1.
            return Math.min(100f, Long.parseLong(text.substring(at, text.indexOf('\n', at)).trim()) / 10f / duration);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onFinish(result);
    }

    public void killAll() {
        FFmpeg.cancel();
    }
}
