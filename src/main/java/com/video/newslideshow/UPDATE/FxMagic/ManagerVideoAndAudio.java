package com.video.newslideshow.UPDATE.FxMagic;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.video.newslideshow.SaveActivityMediaEncoder;
import com.video.newslideshow.UPDATE.FxMagic.classlib.Util;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;
import com.video.newslideshow.UPDATE.templates.ReadInfor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The camera recording session, static like the screen that reads it: the template's clips with their durations
 * (ms), the direction texts, the countdown, the clip being recorded and the clip files written so far.
 * readTemplate starts a session; TextureMovieEncoder calls setFinishItemClip when a clip's file is complete, and
 * joinClips after the last one.
 */
public class ManagerVideoAndAudio {
    /** 1: portrait controls; 2: landscape controls, turned by 90 degrees. */
    public static int KIND_SCREEN_CAMERA = 1;
    /** Countdown before a clip in ms: 0 (off), 4000, 6000, 11000 or 16000 (one second above its label). */
    public static int timer_count_down = 0;
    /** Where the guide video stands, in ms. */
    public static int current_positon_video;
    /** Frames recorded in the last finished clip. */
    public static int TOTAL_COUNT_FRAME;
    /** Set when the current clip's time is up: the encoder takes no more frames until the next start. */
    public static boolean stopEncode;
    /** The session's clip files, in recording order. */
    public static ArrayList<String> manager_string_out = new ArrayList<String>();
    /**
     * One duration in ms per clip. Index 0 is clip1_duration.
     */
    private static final ArrayList<Integer> duration_clips = new ArrayList<Integer>();
    private static final ArrayList<String> direction_string = new ArrayList<String>();
    private static int current_item_clip;

    /**
     * Starts a session over the template: its infor.txt gives `clips`, `clip<N>_duration` (ms) and `direction<N>`
     * (N from 1); a missing file or key reads as 0 / no text.
     */
    public static void readTemplate(String name) {
        ManagerBitmapEffect.setCurrentParent(name);
        Properties infor = ReadInfor.load(AppUtil.getPath_source_effect(name) + "/infor.txt");
        duration_clips.clear();
        direction_string.clear();
        // A missing or unparsable `clips` gives 0, so the session has no clips.
        for (int i = 1; i <= readInt(infor, "clips"); i++)
            duration_clips.add(readInt(infor, "clip" + i + "_duration"));
        // The texts stop at the first missing number: direction1 and direction3 without direction2
        // give one text.
        for (int i = 1; infor.getProperty("direction" + i) != null; i++)
            direction_string.add(infor.getProperty("direction" + i).trim());
        // Only the list is emptied. The previous session's clip files stay on disk, and only
        // setFinishFail deletes files.
        setCurrentITEM_CLIP(0);
        manager_string_out.clear();
    }

    private static int readInt(Properties infor, String key) {
        try {
            // Surrounding spaces are trimmed. A value such as "5000ms" or "5.5" reads as 0.
            return Integer.parseInt(infor.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The screen shows the first text before the first clip and the second one after each clip. */
    public static List<String> getDirection_string() {
        return direction_string;
    }

    public static int get_NUMBER_VIDEO_CLIP() {
        return duration_clips.size();
    }

    public static int getCurrentItemtClipSelectIndex() {
        return current_item_clip;
    }

    public static void setCurrentITEM_CLIP(int index) {
        current_item_clip = index;
    }

    /** Duration (ms) of the current clip; 0 when there is none. */
    public static int get_duration_item_clip() {
        // Covers a template without clips.
        return current_item_clip < duration_clips.size() ? duration_clips.get(current_item_clip) : 0;
    }

    /**
     * Time (ms) from the start of clip `first` to the end of the current clip: with 0, where the guide video
     * stands when the current clip is done. Throws when the template has no clips.
     */
    public static int get_duration_item_clip(int first) {
        // With durations 3000, 2000 and 4000 and the current clip 1, get_duration_item_clip(0) is
        // 3000 + 2000 = 5000. When `first` is past the current clip, the result is just that
        // clip's duration.
        int sum = duration_clips.get(first);
        for (int i = first + 1; i <= current_item_clip; i++) sum += duration_clips.get(i);
        return sum;
    }

    /** The current clip's file is complete: moves on to the next clip. True when it was the last one. */
    public static boolean setFinishItemClip() {
        // This is also true when there are no clips (size - 1 is -1). The index stays on the last
        // clip, so its duration and its grey section in ProgressSectionsView remain.
        if (current_item_clip >= duration_clips.size() - 1) return true;
        current_item_clip++;
        return false;
    }

    /** Recording was stopped or cancelled: the clips are discarded and the next start records the first clip again. */
    public static void setFinishFail() {
        // A file that cannot be deleted is skipped without notice.
        for (String clip : manager_string_out) new File(clip).delete();
        manager_string_out.clear();
        current_item_clip = 0;
    }

    /**
     * Joins the session's clips in order, under the template's music, into a new video in the output folder, then
     * shows it on the watch screen and closes the camera screen (with a message if ffmpeg failed).
     */
    public static void joinClips(final Activity activity) {
        AppUtil.createAllFolderIfNotExit();
        String list = AppUtil.getPath_Out_Video_Temp("clips.txt");
        try (FileWriter writer = new FileWriter(list)) {
            // This is the concat demuxer's list: one `file '<path>'` line per clip, in recording
            // order. A failed write is only logged, and ffmpeg then runs on whatever the list
            // holds.
            for (String clip : manager_string_out) writer.write("file '" + clip + "'\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        final String out = AppUtil.getPath_Out_Video_final() + "/" + Util.createNameTime() + ".mp4";
        // -safe 0 lets the list use absolute paths. -c copy joins without re-encoding, so all
        // clips must share one encoder setup. 0:v takes the picture from the clips and 1:a takes
        // the sound from the template's music. -shortest ends the video at the shorter of the two.
        String[] cmd = {"-y", "-f", "concat", "-safe", "0", "-i", list,
                "-i", AppUtil.getPath_source_audio(ManagerBitmapEffect.getCurrentParent()),
                "-map", "0:v", "-map", "1:a", "-c", "copy", "-shortest", out};
        // No dialog is shown on an activity that is already closing.
        if (!activity.isFinishing())
            DialogLoading.getNewIntast(activity, "Creating..", false).show();
        FFmpeg.executeAsync(cmd, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                DialogLoading.dimissedDialog();
                if (returnCode == 0) {
                    Intent intent = new Intent(activity, SaveActivityMediaEncoder.class);
                    intent.putExtra("KEY_LINK_VIDEO", out);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "Fail create video", Toast.LENGTH_LONG).show();
                }
                // The camera screen is closed after a failure as well as after success.
                activity.finish();
            }
        });
    }
}
