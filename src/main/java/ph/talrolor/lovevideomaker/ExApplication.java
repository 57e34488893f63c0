/*
 * Holds process-wide state for the video maker as a singleton that onCreate stores in a static
 * field, so activities reach it through getInstance. That state is the output video size, the
 * current theme, the list of image paths and the image duration. onCreate starts the ads SDK,
 * turns off FFmpeg debug output, sets up app-open ads, sizes the video, preloads a native ad and
 * loads AppConfig. It then writes the current theme into the "theme" preferences, which
 * getSavedTheme and saveTheme share.
 */
package ph.talrolor.lovevideomaker;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;

import ph.talrolor.lovevideomaker.config.AppConfig;
import ph.talrolor.lovevideomaker.theme.ProjectType;
import ph.talrolor.lovevideomaker.utils.AppOpenManager;
import ph.talrolor.lovevideomaker.utils.AppTracker;
import ph.talrolor.lovevideomaker.utils.AppUtils;

public class ExApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static ExApplication instance;
    /**
     * These 720 defaults hold only until onCreate, which sets both dimensions from the same
     * AppUtils.getVideoSize result.
     */
    public static int videoWidth = 720;
    public static int videoHeight = 720;
    /**
     * Starts as Mix. StoryCreateActivity sets it back to Mix after each finished video.
     */
    public ProjectType theme = ProjectType.Mix;
    public ArrayList<String> imagePaths = new ArrayList<>();
    public static boolean debugEnabled = false;
    /**
     * Integer.MAX_VALUE means no cap on the number of images unless something assigns a smaller
     * value.
     */
    public int maxImages = Integer.MAX_VALUE;
    public boolean isSlideshowRunning = false;
    public boolean isMusicEnabled = true;
    private AppTracker helper;
    private float imageDuration = 2.0f;
   private static AppOpenManager appOpenManager;

    public static ExApplication getInstance() {
        return instance;
    }

    /**
     * Reads the same file and key that saveTheme writes, and falls back to Mix's string when
     * nothing has been saved.
     */
    public String getSavedTheme() {
        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        return prefs.getString("current_theme", ProjectType.Mix.toString());
    }

    public AppTracker getHelper() {
        return helper;
    }

    public float getImageDuration() {
        return imageDuration;
    }

    public void clearImagePaths() {
        // Assigns a new list rather than clearing the old one, so any reference taken earlier
        // still holds the old paths.
        imagePaths = new ArrayList<>();
    }

    public void saveTheme(String theme) {
        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_theme", theme);
        // commit writes to disk on the calling thread before returning, unlike apply.
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        RxFFmpegInvoke.getInstance().setDebug(false);
        appOpenManager = new AppOpenManager(this);
        instance = this;
        // Both sides come from one call, so the output frame is always square, e.g. 720 by 720.
        videoHeight = AppUtils.getVideoSize(getApplicationContext());
        videoWidth= AppUtils.getVideoSize(getApplicationContext());
        AppUtils.loadNativeAd(this);
        AppConfig.init(getApplicationContext());
        AppUtils.themeIndex = 1;
        // Runs at every process start, so whatever theme the last run saved is replaced by the
        // current field value, which is Mix here.
        saveTheme(theme.toString());
    }

}
