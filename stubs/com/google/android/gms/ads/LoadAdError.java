// Stand-in for the Google Mobile Ads SDK, which no public registry serves: an ad service that never fills an ad.
package com.google.android.gms.ads;

/** Why an ad did not load. */
public class LoadAdError {
    /**
     * No getters, unlike the real getCode() and getMessage().
     */
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
