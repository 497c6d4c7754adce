// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd (ad service stand-in: no ad is
// ever served, so none exists).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract void destroy();
}
