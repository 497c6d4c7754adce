// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (ad service stand-in: no ad is ever served).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
