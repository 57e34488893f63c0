package ph.talrolor.lovevideomaker.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.lovevideomaker.R;
import ph.talrolor.lovevideomaker.e.SelectedMusic;

/**
 * Process-wide state of one slideshow project and the small helpers the screens share.
 */
public class AppUtils {
    /**
     * The folder the saved videos are listed under in MediaStore.
     */
    public static final String APP_FOLDER = "Love Video Maker";
    /**
     * The picker's limit; its refusal toast quotes this number.
     */
    public static final int maxImageCount = 30;

    public static String musicPath;
    public static String musicName;
    public static String videoPath;
    public static Uri videoUri;
    public static String[] ffmpegArgs;
    /**
     * Next in ImagesSelectorActivity refuses to go on while this list is empty.
     */
    public static ArrayList<SelectedMusic> selectedImageList = new ArrayList<>();
    public static ArrayList<String> cachedImages = new ArrayList<>();
    public static ArrayList<String> previewPaths = new ArrayList<>();
    public static int selectedIndex = 0;
    public static int themeIndex = 1;
    /**
     * Seconds; insertMedia writes it as the video's duration in milliseconds.
     */
    public static int totalSeconds = 0;
    /**
     * 0 means nothing was stored yet, and the getters then read the display.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int openMode = 0;
    public static NativeAd cachedNativeAd;
    public static InterstitialAd interstitialAd;

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The width SplashScreen stored, or the display's when it has not run.
     */
    public static int getScreenWidth(Context context) {
        return screenWidth > 0 ? screenWidth : metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return screenHeight > 0 ? screenHeight : metrics(context).heightPixels;
    }

    public static int dpToPx(int dp) {
        // Uses the system's density, not the context's, so a configuration override on an activity
        // does not change the result. For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Side of the square video frame: the screen width, at most 720 and even (x264 needs even
     * sizes). For example, 1080 gives 720 and 481 gives 480.
     */
    public static int getVideoSize(Context context) {
        int size = Math.min(getScreenWidth(context), 720);
        return size - size % 2;
    }

    /**
     * Ads are requested only while a network is connected.
     */
    public static boolean canShowAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void populateNativeAdView(Context context, NativeAd nativeAd, NativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads a native ad into cachedNativeAd for the next screen that shows one.
     */
    public static void loadNativeAd(Context context) {
        if (!canShowAds(context)) {
            return;
        }
        new AdLoader.Builder(context, context.getString(R.string.nads)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Replaces any ad cached earlier.
                AppUtils.cachedNativeAd = nativeAd;
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Unlike loadNativeAd, no connectivity check comes first. A failed load leaves interstitialAd
     * as it was.
     */
    public static void loadInterstitialAd(Activity activity) {
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                AppUtils.interstitialAd = ad;
            }
        });
    }

    /**
     * Adds the video to MediaStore in the app's folder and sets videoUri. Above API 28 the row is
     * made in Movies/Love Video Maker and the caller copies the file into it; below, the row points
     * at the file itself.
     */
    public static Uri insertMedia(Context context, File file, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);
        // MediaStore keeps DATE_ADDED in seconds, hence the division.
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The 1000L makes this long arithmetic; 45 seconds gives 45000.
        values.put(MediaStore.Video.Media.DURATION, totalSeconds * 1000L);
        // API 29 and up: the row names only a relative folder, and the file's bytes are written
        // through the returned uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/" + APP_FOLDER);
        } else {
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, APP_FOLDER);
        }
        // insert returns null when no row can be made, and videoUri then becomes null as well.
        videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return videoUri;
    }

    public static void scanMediaFile(Context context, File file, String mime) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
    }

    /**
     * Tells the media store that the file changed, as after a delete, so the gallery and My
     * Creations drop its row.
     */
    public static void openFile(Context context, File file, String mime) {
        scanMediaFile(context, file, mime);
    }
}
