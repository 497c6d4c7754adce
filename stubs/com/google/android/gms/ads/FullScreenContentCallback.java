// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback (ad service stand-in: no
// ad is ever served, so nothing calls these).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
