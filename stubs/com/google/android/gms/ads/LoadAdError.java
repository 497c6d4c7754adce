// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (ad service stand-in: the error every
// load ends in, as no ad is ever served).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
