// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg (not served by any registry here): instead of
// the bundled native library it runs the system's ffmpeg binary (Debian's /usr/bin/ffmpeg) as a process.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    static final String BINARY = "/usr/bin/ffmpeg";
    private static final AtomicLong nextId = new AtomicLong(1);
    private static final Set<Process> running = ConcurrentHashMap.newKeySet();
    private static final Set<Process> cancelled = ConcurrentHashMap.newKeySet();

    /**
     * Runs ffmpeg with these arguments in a background process and hands its exit code to the callback on
     * the main thread. "-y" (outputs are reused across runs) and "-nostdin" keep the run non-interactive.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        final long id = nextId.getAndIncrement();
        final List<String> cmd = new ArrayList<>(Arrays.asList(BINARY, "-y", "-nostdin"));
        cmd.addAll(Arrays.asList(arguments));
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code;
            try {
                // Output is discarded here, where mobile-ffmpeg prints ffmpeg's output to logcat.
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                        .redirectInput(new File("/dev/null")).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                running.add(p);
                try {
                    code = p.waitFor();
                } finally {
                    running.remove(p);
                }
                if (cancelled.remove(p)) {
                    code = Config.RETURN_CODE_CANCEL;
                }
            } catch (Exception e) {
                Log.e("FFmpeg", "ffmpeg did not run", e);
                code = 1;
            }
            final int returnCode = code;
            main.post(() -> callback.apply(id, returnCode));
        }, "ffmpeg-" + id).start();
        return id;
    }

    /** Ends the running ffmpeg processes; their callbacks then get Config.RETURN_CODE_CANCEL. */
    public static void cancel() {
        for (Process p : running) {
            cancelled.add(p);
            p.destroy();
        }
    }
}
