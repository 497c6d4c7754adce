// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (ad service stand-in: no ad is ever served).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
