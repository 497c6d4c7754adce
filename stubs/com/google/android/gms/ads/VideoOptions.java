// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions (ad service stand-in: no ad is ever served).
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
