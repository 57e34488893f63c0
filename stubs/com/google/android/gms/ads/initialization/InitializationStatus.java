// Stand-in for the Google Mobile Ads SDK, which no public registry serves: an ad service that never fills an ad.
package com.google.android.gms.ads.initialization;

/** What initialization reports; the stand-in has nothing to report. */
public class InitializationStatus {
}
