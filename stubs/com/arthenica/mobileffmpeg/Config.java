// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config (not served by any registry here).
package com.arthenica.mobileffmpeg;

public class Config {
    /** Exit code of a successful ffmpeg run. */
    public static final int RETURN_CODE_SUCCESS = 0;
    /** Exit code handed to the callback of a run that {@link FFmpeg#cancel} ended. */
    public static final int RETURN_CODE_CANCEL = 255;
}
