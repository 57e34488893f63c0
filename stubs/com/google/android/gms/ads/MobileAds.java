// Stand-in for the Google Mobile Ads SDK, which no public registry serves: an ad service that never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /** Nothing to set up: reports completion right away. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called at once, unlike the real SDK's later callback.
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus());
        }
    }
}
