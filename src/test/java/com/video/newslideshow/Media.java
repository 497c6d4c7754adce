package com.video.newslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: run ffmpeg / ffprobe, and wait for the app's background work while running the main looper. */
public class Media {
    /** Runs a tool (ffmpeg, ffprobe) and returns its standard output; fails the test on a non-zero exit. */
    public static byte[] run(String... cmd) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList(cmd));
        // "-v error" goes right after the program name so only errors are printed; both tools
        // accept it there.
        all.addAll(1, Arrays.asList("-v", "error"));
        // stderr is inherited so tool errors appear in the test output and cannot fill an unread
        // pipe.
        Process p = new ProcessBuilder(all).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            // Output is drained before waitFor; otherwise a full pipe could stall the tool and the
            // wait would never return.
            in.transferTo(out);
        }
        assertEquals(String.join(" ", all), 0, p.waitFor());
        return out.toByteArray();
    }

    /** A file's stream/format entries, e.g. probe(f, "stream=width,height") -> "120,160". */
    public static String probe(String file, String entries) throws Exception {
        // "v:0" is the first video stream; "csv=p=0" drops the section name, leaving just
        // "120,160".
        return new String(run("ffprobe", "-select_streams", "v:0", "-show_entries", entries, "-of", "csv=p=0", file)).trim();
    }

    /** Runs the main looper (where ffmpeg's callbacks and AsyncTask results land) until done, at most 5 min. */
    public static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 300_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the callbacks queued on the main looper; the sleep gives background threads
            // time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
