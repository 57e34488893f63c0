// Stand-in for the Google Mobile Ads SDK, which no public registry serves: an ad service that never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/** Loads native ads; the stand-in never fills, so only the failure is reported. */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    /** Posts onAdFailedToLoad(3, "No fill.") to the main looper; the native listener is never called. */
    public void loadAd(AdRequest request) {
        final AdListener listener = this.adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Code 3 is the real SDK's no-fill code, AdRequest.ERROR_CODE_NO_FILL, which this
                // stub's AdRequest lacks.
                listener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /** No ad is ever requested, so the context and unit id are not kept. */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this.nativeListener, this.adListener);
        }
    }
}
