// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (ad service stand-in: no ad is ever served).
package com.google.android.gms.ads;

public class AdError {
}
