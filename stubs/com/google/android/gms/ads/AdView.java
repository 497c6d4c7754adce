// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (ad service stand-in: no ad is ever served,
// so the view stays empty).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Never fills: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
