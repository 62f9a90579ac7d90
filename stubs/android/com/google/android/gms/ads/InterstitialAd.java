// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads), which cannot be had with
// support 28. The app only declares fields of this type, so it has no members.
package com.google.android.gms.ads;

public class InterstitialAd {
}
