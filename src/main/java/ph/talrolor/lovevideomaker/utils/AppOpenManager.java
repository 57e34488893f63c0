/*
 * Loads an app-open ad when the object is built and shows it each time an activity of the
 * application starts. Only one loaded ad is held at a time; showing it empties the slot and asks
 * for the next one straight away. No ad is requested while the device is offline.
 */
package ph.talrolor.lovevideomaker.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ph.talrolor.lovevideomaker.R;

/**
 * Loads an app-open ad at start and shows it when an activity of the app comes to the front.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private AppOpenAd appOpenAd;

    public AppOpenManager(Application application) {
        this.application = application;
        // Registering before the first load means any activity that starts after the ad arrives
        // gets it.
        this.application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    public void fetchAd() {
        // The held-ad check keeps a second load from replacing an ad not yet shown.
        if (this.appOpenAd != null || !AppUtils.canShowAds(this.application)) {
            return;
        }
        AppOpenAd.load(this.application, this.application.getString(R.string.app_open_ad), new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // The ad is only stored here; it waits for the next activity start.
                AppOpenManager.this.appOpenAd = ad;
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // An ad is shown once, then the next one is fetched.
        if (this.appOpenAd != null) {
            this.appOpenAd.show(activity);
            // The slot is emptied before fetchAd so that fetchAd's own guard lets the new load
            // through.
            this.appOpenAd = null;
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
