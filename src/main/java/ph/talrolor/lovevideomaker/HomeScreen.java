/*
 * Acts as the main menu, wiring its buttons to one onClick that dispatches by comparing the
 * clicked view against stored fields. The new-video and my-creations buttons go through a storage
 * permission check whose permission list onCreate picks by API level. On grant the check prepares
 * storage, starts the next screen and finishes this one. The other buttons hand off to external
 * intents for the privacy page, the developer's store listing, sharing and rating. A native ad
 * slot is filled from AppUtils' cached ad when there is one, or from a fresh load, and is hidden
 * when ads are not allowed.
 */
package ph.talrolor.lovevideomaker;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

import quanomex.ImagesSelectorActivity;

import ph.talrolor.lovevideomaker.permissions.PermissionCallback;
import ph.talrolor.lovevideomaker.permissions.Permissions;
import ph.talrolor.lovevideomaker.utils.StorageUtils;
import ph.talrolor.lovevideomaker.utils.AppUtils;

public class HomeScreen extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    LinearLayout privacyLayout;
    Button myCreationsButton;
    ImageView logoView;
    Button moreButton;
    Button newButton;
    Button shareButton;
    Button rateUsButton;
    LinearLayout rootLayout;
    View adContainer;
    AdLoader nativeAdLoader;
    /**
     * Chosen in onCreate by API level and passed to every Permissions.check call.
     */
    String[] permissions;
    Permissions.PermissionRequestBuilder permissionBuilder;
    /**
     * Used as the rationale for the permission request; the deny toasts repeat the same text
     * literally.
     */
    String permissionMessage = "We Need Storage & Camera Permissions to access your photos to make Slideshow Video!";

    /**
     * Reached only from onGranted, so StorageUtils is built only after the permission check has
     * passed.
     */
    void prepareStorage() {
        new StorageUtils(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous activity; it always finishes this screen and opens
        // WelcomeActivity.
        finish();
        startActivity(new Intent(HomeScreen.this, WelcomeActivity.class));
    }

    @Override
    public void onClick(View v) {
        Intent shareIntent;
        // Views are matched by reference against the fields set in onCreate; a click from any
        // other view does nothing.
        if (v == this.privacyLayout) {
            startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse("https://privacy.example/love-video-maker-privacy-policy.html")));
        } else if (v == this.newButton) {
            // On denial only a toast is shown and the user stays here; on grant HomeScreen
            // finishes, so back from the selector does not land on it.
            Permissions.check(this, this.permissions, this.permissionMessage, this.permissionBuilder, new PermissionCallback() {
                @Override
                public void onDenied(Context context, ArrayList<String> arrayList) {
                    Toast.makeText(context,
                            "We Need Storage & Camera Permissions to access your photos to make Slideshow Video!", Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onGranted() {
                    HomeScreen.this.prepareStorage();
                    HomeScreen.this.startActivity(new Intent(HomeScreen.this.getApplicationContext(), ImagesSelectorActivity.class));
                    HomeScreen.this.finish();
                }
            });
        } else if (v == this.myCreationsButton) {
            Permissions.check(this, this.permissions, this.permissionMessage, this.permissionBuilder, new PermissionCallback() {
                @Override
                public void onDenied(Context context, ArrayList<String> arrayList) {
                    Toast.makeText(context,
                            "We Need Storage & Camera Permissions to access your photos to make Slideshow Video!", Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onGranted() {
                    HomeScreen.this.prepareStorage();
                    HomeScreen.this.startActivity(new Intent(HomeScreen.this.getApplicationContext(), MyVideoListActivity.class));
                    HomeScreen.this.finish();
                }
            });
        } else if (v == this.moreButton) {
            try {
                // The market: scheme needs an installed store app; without one startActivity
                // throws ActivityNotFoundException and the https page is opened instead.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://developer?id=Example Studio")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio&hl=en")));
            }
        } else if (v == this.shareButton) {
            String packageName = getPackageName();
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.SUBJECT", "Share Application");
            // The link is built from this app's package name, e.g. "ph.talrolor.lovevideomaker"
            // gives details?id=ph.talrolor.lovevideomaker&hl=en.
            shareIntent.putExtra("android.intent.extra.TEXT",
                    "Download Love Vide Maker from https://play.google.com/store/apps/details?id=" + packageName + "&hl=en");
            // createChooser shows the app picker every time instead of using a default share
            // target.
            startActivity(Intent.createChooser(shareIntent, "Share Application"));
        } else if (v == this.rateUsButton) {
            String packageName = getPackageName();
            try {
                // Same store-then-browser fallback as the more button, pointed at this app's own
                // listing.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")));
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Forces the light theme no matter what the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        this.rootLayout = (LinearLayout) findViewById(R.id.activity_home_screen);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefsEditor = this.prefs.edit();
        setContentView(R.layout.activity_home_screen);
        // API 29 and above ask only for READ_EXTERNAL_STORAGE; API 28 and below also ask for
        // WRITE_EXTERNAL_STORAGE, e.g. API 28 yields two permissions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            this.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        } else {
            this.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        }
        // The builder supplies the titles of the info and warning dialogs that Permissions.check
        // shows.
        this.permissionBuilder = new Permissions.PermissionRequestBuilder().setInfoTitle("Info").setWarningTitle("Warning");


        this.privacyLayout = (LinearLayout) findViewById(R.id.btnPrivacyPolicy);
        this.privacyLayout.setOnClickListener(this);
        this.newButton = (Button) findViewById(R.id.btnNew);
        this.myCreationsButton = (Button) findViewById(R.id.btnMycreation);
        this.moreButton = (Button) findViewById(R.id.btnMore);
        this.shareButton = (Button) findViewById(R.id.btnShare);
        this.rateUsButton = (Button) findViewById(R.id.btnRateus);
        this.myCreationsButton.setOnClickListener(this);
        this.newButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.rateUsButton.setOnClickListener(this);
        this.logoView = (ImageView) findViewById(R.id.logo);
        // The same R.id.ntv view is kept twice: as a plain View to toggle visibility and as a
        // NativeAdView to fill.
        adContainer = findViewById(R.id.ntv);
        final NativeAdView nativeAdView = findViewById(R.id.ntv);
        // When ads are not allowed the slot is hidden. Otherwise the cached ad is shown at once,
        // or a new load with the R.string.nads unit id shows the slot when it arrives.
        if (AppUtils.canShowAds(this)) {
            if (AppUtils.cachedNativeAd != null) {
                AppUtils.populateNativeAdView(this, AppUtils.cachedNativeAd, nativeAdView);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                nativeAdLoader = new AdLoader.Builder(this, getResources().getString(R.string.nads)).forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                adContainer.setVisibility(View.VISIBLE);
                                AppUtils.populateNativeAdView(HomeScreen.this, nativeAd, nativeAdView);
                            }
                        }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // A click on the loaded ad requests another one, and its onNativeAdLoaded
                        // fills the same view again.
                        nativeAdLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                nativeAdLoader.loadAd(new AdRequest.Builder().build());
            }
            // Runs whether the cached ad was used or a fresh one was requested.
            AppUtils.loadNativeAd(this);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        new c.b.a.a.a_2(this).z();

    }

}
