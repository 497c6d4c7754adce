// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.ExecuteCallback (not served by any registry here).
package com.arthenica.mobileffmpeg;

/** Told the result of an {@link FFmpeg#executeAsync} run, on the main thread. */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
