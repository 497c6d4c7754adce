/*
 * Tests VideoSlimmer.convertVideo on a real clip made with ffmpeg. A two-second 320x240 test
 * pattern at 2 Mbit/s is re-encoded to 160x120 at 100 kbit/s. The test checks the listener calls,
 * the output size through Media.probe, and that the file shrank. A missing source must report
 * start and then failure.
 */
package com.video.newslideshow.UPDATE.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.video.newslideshow.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSlimmerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs a conversion and returns what the listener was told: "start", then "finish true|false". */
    List<String> convert(String src, String dst) throws Exception {
        List<String> told = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only onStart and onFinish are recorded, in the order they arrive; progress reports are
        // ignored.
        VideoSlimmer.convertVideo(activity, src, dst, 160, 120, 100_000, new VideoSlimmer.ProgressListener() {
            public void onStart() { told.add("start"); }
            public void onFinish(boolean result) { told.add("finish " + result); }
            public void onProgress(float progress) { }
        });
        // Waits until both calls are recorded, because the conversion may report after
        // convertVideo returns.
        Media.waitFor(() -> told.size() == 2);
        return told;
    }

    @Test
    public void reencodesSmallerAtTheGivenSizeAndReportsFailure() throws Exception {
        String src = new File(tmp.getRoot(), "src.mp4").getPath(), dst = new File(tmp.getRoot(), "dst.mp4").getPath();
        // lavfi's testsrc generates the pattern, so no sample file is needed; the 2 Mbit/s source
        // bitrate keeps the 100 kbit/s output clearly smaller.
        Media.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=s=320x240:r=30:d=2", "-c:v", "libx264", "-b:v", "2M", src);
        assertEquals(List.of("start", "finish true"), convert(src, dst));
        assertEquals("160,120", Media.probe(dst, "stream=width,height"));
        assertTrue(new File(dst).length() < new File(src).length());

        assertEquals(List.of("start", "finish false"), convert(new File(tmp.getRoot(), "missing.mp4").getPath(), dst));
    }
}
