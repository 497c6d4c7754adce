// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (ad service stand-in: no ad is ever served).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** A banner of the standard banner height (50 dp), whatever the width. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed here; the library derives it from the width and the screen.
        return new AdSize(50);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
