// Stand-in for the Google Mobile Ads SDK, which no public registry serves: an ad service that never fills an ad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Hears how an interstitial load ended. */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
