// Stand-in for Google Mobile Ads' interstitial ad (the project only holds it as a field type).
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
