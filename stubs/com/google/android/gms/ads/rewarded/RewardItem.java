// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardItem (ad service stand-in: no reward
// is ever earned).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
