// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus (ad service
// stand-in: no ad is ever served).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
