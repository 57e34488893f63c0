/*
 * Drives the slideshow editing screen. It starts ImageCreatorService for the saved theme, then
 * previews the frames that appear in the application's imagePaths list, at 30 frames per selected
 * image. Panels let the user pick a theme, an overlay frame, a per-slide duration, and a music
 * track with a start offset. SlideTicker runs on uiHandler and calls showNextSlide every
 * frameDelay milliseconds; the timer bar changes frameDelay, slideSecondsF and movieLength, and
 * the music bar sets startPosition. Saving checks free storage, asks for a name, builds
 * AppUtils.ffmpegArgs from hasMusic, hasFrame, startPosition and the slide length, then opens
 * StoryCreateActivity, with state shared through static AppUtils fields and the ExApplication
 * instance.
 */
package ph.talrolor.lovevideomaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import ph.talrolor.lovevideomaker.Service.ImageCreatorService;
import ph.talrolor.lovevideomaker.adapter.FrameAdapter;
import ph.talrolor.lovevideomaker.adapter.ThemeAdapter;
import ph.talrolor.lovevideomaker.theme.ProjectType;
import ph.talrolor.lovevideomaker.utils.WrapContentLinearLayoutManager;
import ph.talrolor.lovevideomaker.utils.AppUtils;
import ph.talrolor.lovevideomaker.utils.StorageUtils;

/**
 * The activity registers itself as the click listener for its buttons and panel layouts, as the
 * listener of the timer IndicatorSeekBar and as the listener of the music SeekBar. onClick,
 * onSeeking and onProgressChanged therefore tell sources apart by comparing the view or seek bar
 * against these fields.
 */
public class SlideMakerActivity extends AppCompatActivity implements View.OnClickListener, OnSeekChangeListener, android.widget.SeekBar.OnSeekBarChangeListener {
    private static final String TAG = SlideMakerActivity.class.getSimpleName();
    /**
     * Assigned this in onCreate before the views are built, so other classes can reach the running
     * editor.
     */
    public static SlideMakerActivity instance;
    Button btnStop;
    LinearLayout themeButtonLayout;
    View adView;
    LinearLayout frameButtonLayout;
    AdLoader adLoader;
    LinearLayout timerButtonLayout;
    LinearLayout musicButtonLayout;
    LinearLayout addMusicLayout;
    private MediaPlayer mediaPlayer;
    LinearLayout musicPlayerLayout;
    private ExApplication app;
    LinearLayout themeLayout;
    LinearLayout frameLayout;
    private RequestManager requestManager;
    LinearLayout timerLayout;
    LinearLayout removeMusicLayout;
    LinearLayout buttonLayout;
    LinearLayout closeThemeLayout;
    LinearLayout closeTimerLayout;
    LinearLayout closeMusicLayout;
    LinearLayout closeFrameLayout;
    LinearLayout musicLayout;
    LinearLayout mainPlayerLayout;
    View currentView;
    RecyclerView frameRecycler;
    RecyclerView themeRecycler;
    ArrayList<String> framePaths;
    FrameAdapter frameAdapter;
    ThemeAdapter themeAdapter;
    Dialog dialog;
    Dialog progressDialog;
    Button btnBack;
    Button btnPlay;
    Button btnSave;
    FrameLayout contentFrame;
    SeekBar musicSeekBar;
    IndicatorSeekBar timerSeekBar;
    TextView musicNameText;
    TextView startDurationText;
    TextView slideDurationText;
    TextView movieLengthText;
    TextView leftSeekText;
    TextView rightSeekText;
    ImageView frameImage;
    ImageView previewImage;
    String framePath;
    /**
     * Movie length in whole seconds: the selected image count times the seconds per slide, with
     * the fraction dropped. startEncoding multiplies it by 1000 and compares it against the
     * remaining music in milliseconds.
     */
    int movieLength;
    int slideSeconds;
    /**
     * Milliseconds of the chosen track left after startPosition, recomputed in startEncoding.
     */
    int trimLength;
    Button btnFrame;
    /**
     * Track length in milliseconds from MediaPlayer.getDuration. It is also the maximum of
     * musicSeekBar, so that bar's progress is a position in milliseconds.
     */
    int totalDuration;
    Button btnTimer;
    SeekBar playerSeekBar;
    Button btnMusic;
    Bitmap frameBitmap;
    Button btnAddMusic;
    /**
     * Together with hasFrame, picks which of the six ffmpeg argument arrays startEncoding builds.
     */
    boolean hasMusic = false;
    boolean hasFrame = false;
    Handler handler = new Handler();
    /**
     * Music start offset in milliseconds, taken from the music seek bar. startEncoding passes it
     * to ffmpeg after -ss as whole seconds, and removing the track resets it to 0.
     */
    int startPosition = 0;
    /**
     * Index into app.imagePaths of the next preview frame, also written to playerSeekBar as its
     * progress. It runs from 0 up to the bar's maximum of images times 30.
     */
    int currentSlide = 0;
    /**
     * While true, showNextSlide keeps advancing frames but leaves playerSeekBar's progress
     * untouched.
     */
    boolean userSeeking = false;
    /**
     * Built with the no-argument constructor while the activity object is created, so it posts to
     * the main thread. SlideTicker and goPreviewRunnable both run through it.
     */
    Handler uiHandler = new Handler();
    Runnable goPreviewRunnable = new Runnable() {
        public void run() {
            // Empties the shared previewPaths list before handing over to the preview screen.
            if (AppUtils.previewPaths.size() > 0) {
                AppUtils.previewPaths.clear();
            }
            // Drops any other pending run of this same runnable, so the preview screen cannot be
            // launched twice from one queue.
            SlideMakerActivity.this.uiHandler.removeCallbacks(SlideMakerActivity.this.goPreviewRunnable);
            Intent intent = new Intent(SlideMakerActivity.this, VideoPreviewActivity.class);
            intent.putExtra("videopath", AppUtils.videoPath);
            intent.putExtra("fromactivity", "Slide");
            // finish() below takes this editor off the back stack once the preview screen is
            // started with these flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            SlideMakerActivity.this.startActivity(intent);
            SlideMakerActivity.this.finish();
        }
    };
    /**
     * One ticker instance is reused throughout; start and stop only flip its flag and post it
     * again.
     */
    private SlideTicker slideTicker = new SlideTicker();
    /**
     * Delay between preview frames: a 2000 ms slide split into 30 frames gives 2000 / 30 = 66.67,
     * rounded to 67 ms. onSeeking recomputes it from slideMillis.
     */
    private long frameDelay = Math.round(2000.0f / 30.0f);
    private float slideMillis = 2000.0f;
    /**
     * Seconds per slide as a float. onCreate overwrites this default with the application's image
     * duration, while slideMillis and frameDelay keep their 2-second values until the timer bar
     * moves.
     */
    private float slideSecondsF = 2.0f;
    /**
     * Request code that onActivityResult matches when AddMusicActivity returns.
     */
    static int requestAddMusic = 1;

    /**
     * Binds every view and listener, makes the preview square, computes the first movie length and
     * sets up the native ad. onCreate calls it after instance and mediaPlayer are set.
     */
    void initViews() {
        this.btnBack = (Button) findViewById(R.id.btnBack);
        this.btnSave = (Button) findViewById(R.id.btnSave);
        this.btnSave.setOnClickListener(this);
        this.btnBack.setOnClickListener(this);
        this.contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        // The preview container gets width and height both equal to the screen width, so the image
        // and frame overlays are square.
        ViewGroup.LayoutParams lp = this.contentFrame.getLayoutParams();
        this.frameImage = (ImageView) findViewById(R.id.idframe);
        this.previewImage = (ImageView) findViewById(R.id.previewImageView);
        lp.width = AppUtils.getScreenWidth(this);
        lp.height = AppUtils.getScreenWidth(this);
        this.contentFrame.setLayoutParams(lp);
        this.leftSeekText = (TextView) findViewById(R.id.tvLeftSeek);
        this.rightSeekText = (TextView) findViewById(R.id.tvRightSeek);
        this.slideDurationText = (TextView) findViewById(R.id.txtSlideDuration);
        this.movieLengthText = (TextView) findViewById(R.id.txtMovieLength);
        this.playerSeekBar = (SeekBar) findViewById(R.id.seekBarplayer);
        // Thirty preview frames per selected image, so 10 images give a maximum of 300.
        // showNextSlide ends playback when currentSlide reaches this maximum.
        this.playerSeekBar.setMax(AppUtils.selectedImageList.size() * 30);
        // The cast truncates: 5 images at 2.5 seconds give 12.5, stored as 12.
        this.movieLength = (int) (AppUtils.selectedImageList.size() * this.slideSecondsF);
        // Shared copy of the total; onSeeking updates this field and movieLength together.
        AppUtils.totalSeconds = this.movieLength;
        this.movieLengthText.setText("Movie Length : " + this.movieLength + " Sec.");
        // Shown as mm:ss, so 125 seconds becomes 02:05.
        this.rightSeekText.setText(String.format("%02d:%02d", this.movieLength / 60, this.movieLength % 60));
        this.btnPlay = (Button) findViewById(R.id.btnPlay);
        this.btnStop = (Button) findViewById(R.id.btnstop);
        this.btnPlay.setOnClickListener(this);
        this.btnStop.setOnClickListener(this);
        this.musicNameText = (TextView) findViewById(R.id.txtMName);
        this.startDurationText = (TextView) findViewById(R.id.txtStartDuration);
        this.btnFrame = (Button) findViewById(R.id.btnFrame);
        this.btnMusic = (Button) findViewById(R.id.btnMusic);
        this.btnTimer = (Button) findViewById(R.id.btnTimer);
        this.btnAddMusic = (Button) findViewById(R.id.btnAddMusic);
        this.musicLayout = (LinearLayout) findViewById(R.id.musicLayout);
        this.closeFrameLayout = (LinearLayout) findViewById(R.id.closeframe);
        this.closeFrameLayout.setOnClickListener(this);
        this.closeMusicLayout = (LinearLayout) findViewById(R.id.closemusic);
        this.closeMusicLayout.setOnClickListener(this);
        this.closeThemeLayout = (LinearLayout) findViewById(R.id.closetheme);
        this.closeThemeLayout.setOnClickListener(this);
        this.closeTimerLayout = (LinearLayout) findViewById(R.id.closetime);
        this.closeTimerLayout.setOnClickListener(this);
        this.timerLayout = (LinearLayout) findViewById(R.id.timerLayout);
        this.addMusicLayout = (LinearLayout) findViewById(R.id.llAddmusic);
        this.musicSeekBar = (SeekBar) findViewById(R.id.sldMpPlayer);
        this.musicSeekBar.setOnSeekBarChangeListener(this);
        this.timerSeekBar = (IndicatorSeekBar) findViewById(R.id.sldTimer);
        this.timerSeekBar.setOnSeekChangeListener(this);
        this.musicPlayerLayout = (LinearLayout) findViewById(R.id.llMusicPlayerLayout);
        this.frameLayout = (LinearLayout) findViewById(R.id.frameLayout);
        this.themeLayout = (LinearLayout) findViewById(R.id.thmeLayout);
        this.musicButtonLayout = (LinearLayout) findViewById(R.id.lbtnMusic);
        this.timerButtonLayout = (LinearLayout) findViewById(R.id.lbtnTimer);
        this.themeButtonLayout = (LinearLayout) findViewById(R.id.lbtnTheme);
        this.frameButtonLayout = (LinearLayout) findViewById(R.id.lbtnFrame);
        this.buttonLayout = (LinearLayout) findViewById(R.id.buttonlayout);
        this.removeMusicLayout = (LinearLayout) findViewById(R.id.llremoveMusic);
        this.mainPlayerLayout = (LinearLayout) findViewById(R.id.mainplayerlayout);
        this.frameRecycler = (RecyclerView) findViewById(R.id.rcFrame);
        this.themeRecycler = (RecyclerView) findViewById(R.id.rctheme);
        // Both pickers scroll horizontally through WrapContentLinearLayoutManager.
        this.frameRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        this.themeRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.themeButtonLayout.setOnClickListener(this);
        this.frameButtonLayout.setOnClickListener(this);
        this.timerButtonLayout.setOnClickListener(this);
        this.musicButtonLayout.setOnClickListener(this);
        this.btnAddMusic.setOnClickListener(this);
        this.removeMusicLayout.setOnClickListener(this);
        // Fixed starting label; onSeeking rewrites it once the user moves the timer bar.
        this.slideDurationText.setText("Slide Change Duration : 2 Sec.");
        this.adView = findViewById(R.id.ntv);
        // The view with id ntv must be a NativeAdView, or this cast throws.
        NativeAdView nativeAdView = (NativeAdView) this.adView;
        // Ads appear only when AppUtils.canShowAds allows them. A cached native ad is reused;
        // otherwise the loader requests one and fills the view in onNativeAdLoaded.
        if (AppUtils.canShowAds(this)) {
            if (AppUtils.cachedNativeAd != null) {
                AppUtils.populateNativeAdView(this, AppUtils.cachedNativeAd, nativeAdView);
                this.adView.setVisibility(View.VISIBLE);
            } else {
                this.adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nads)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        SlideMakerActivity.this.adView.setVisibility(View.VISIBLE);
                        AppUtils.populateNativeAdView(SlideMakerActivity.this, nativeAd, nativeAdView);
                    }
                }).withAdListener(new AdListener() {
                    public void onAdClicked() {
                        super.onAdClicked();
                        // After a click, the same loader requests a fresh ad, which replaces the
                        // view's content when onNativeAdLoaded fires.
                        SlideMakerActivity.this.adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                this.adLoader.loadAd(new AdRequest.Builder().build());
            }
            // Also preloads an interstitial. The return skips the line below, which hides the ad
            // view when ads are not allowed.
            AppUtils.loadInterstitialAd(this);
            return;
        }
        this.adView.setVisibility(View.GONE);
    }

    /**
     * Builds the non-cancelable, transparent spinner dialog kept in progressDialog. resumeMusic
     * will not start the player while it is showing, and showNextSlide dismisses it once frames
     * play.
     */
    void createProgressDialog() {
        this.progressDialog = new Dialog(this);
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setContentView(R.layout.circle_progress_dialog);
    }

    /**
     * The order matters here. The application's image list is cleared before ImageCreatorService
     * starts with the saved theme, and instance is set before the views are built. The first
     * selected image is shown right away, so selectedImageList must not be empty.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for the whole editing session, including long previews.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Forces the light theme on this screen regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_slide_maker);
        createProgressDialog();
        this.requestManager = Glide.with(this);
        this.app = ExApplication.getInstance();
        // Seconds per slide start from the application's stored image duration, not from the
        // 2-second field default.
        this.slideSecondsF = this.app.getImageDuration();
        this.app.imagePaths.clear();
        ExApplication.debugEnabled = false;
        Intent serviceIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
        // The saved theme name goes to the service under the key selected_theme.
        serviceIntent.putExtra("selected_theme", this.app.getSavedTheme());
        this.app.startService(serviceIntent);
        instance = this;
        // The player starts idle; onActivityResult gives it a data source once a track is chosen.
        this.mediaPlayer = new MediaPlayer();
        initViews();
        // Shows the first selected photo in previewImage until showNextSlide replaces it with
        // generated frames.
        this.requestManager.load(AppUtils.selectedImageList.get(0).path).into(this.previewImage);
    }

    // Formats milliseconds as h:mm:ss, zero-padding the hours when requested.
    public static String formatTime(long millis, boolean alwaysHours) {
        // Whole hours; a duration under one hour gives 0.
        long hrs = millis / 3600000;
        // Total minutes, not minutes within the hour, so the later % 60 keeps only the part inside
        // the hour.
        long mins = millis / 60000;
        // Seconds left after the whole minutes. Example: 3725000 ms gives hrs 1, mins 62, secs 5,
        // formatted as 01:02:05.
        long secs = (millis - ((60 * mins) * 1000)) / 1000;
        // Hours are zero-padded only when alwaysHours is set; with false, the same input gives
        // 1:02:05.
        String timeStr = (alwaysHours && hrs < 10 ? "0" : "") + hrs + ":";
        if (mins % 60 < 10) {
            timeStr = timeStr + "0";
        }
        timeStr = timeStr + (mins % 60) + ":";
        if (secs < 10) {
            timeStr = timeStr + "0";
        }
        return timeStr + secs;
    }

    /**
     * Fills framePaths with one asset URL per entry in the frame asset folder. The entries are
     * only counted: the URLs are built by position as f1.png, f2.png and so on, whatever the real
     * names are.
     */
    void loadFrameList() {
        try {
            int j = 0;
            // getAssets().list can throw before anything is added, and the exception is only
            // printed, so framePaths is then left unchanged.
            for (String file : getAssets().list("frame")) {
                j++;
                // Three entries in the folder give frame/f1.png, frame/f2.png and frame/f3.png.
                this.framePaths.add("file:///android_asset/frame/f" + j + ".png");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Builds the ffmpeg arguments for the chosen music and frame, then hands over to the creation screen.
    void startEncoding() {
        // The concat list every argument set uses as input 0.
        File textFile = new File(StorageUtils.tempDir, "video.txt");
        if (textFile.exists()) {
            // Deletes any existing video.txt in tempDir; the arguments below only refer to its
            // path.
            textFile.delete();
        }
        if (this.hasMusic) {
            // Example: a 180000 ms track started at 170000 ms leaves a trimLength of 10000 ms.
            this.trimLength = this.totalDuration - this.startPosition;
            // Clears the previous project's arguments before one of the arrays below replaces
            // them.
            if (AppUtils.ffmpegArgs != null) {
                AppUtils.ffmpegArgs = null;
            }
            // If the remaining music is shorter than the movie (10000 ms against 20000 ms for 10
            // images at 2 s), -shortest is left out, so ffmpeg runs to the longer stream, the
            // slides.
            if (this.trimLength < this.movieLength * 1000) {
                if (this.hasFrame) {
                    // Input 0 is the concat list, read at 30 / slideSecondsF frames per second (15
                    // for 2-second slides). Input 1 is the frame PNG, overlaid at the top-left
                    // corner. Input 2 is the music, seeked by -ss in whole seconds. The output is
                    // re-timed to 30 fps with H.264, AAC and yuv420p.
                    AppUtils.ffmpegArgs = new String[]{"-y", "-r", String.valueOf(30.0f / this.slideSecondsF), "-f", "concat", "-safe", "0", "-i", textFile.getAbsolutePath(), "-i", this.framePath, "-filter_complex", "overlay=0:0", "-ss", this.startPosition / 1000 + "", "-i", AppUtils.musicPath, "-map", "0:0", "-map", "1:0", "-map", "2:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "30", "-pix_fmt", "yuv420p", "-strict", "experimental", "-preset", "ultrafast", AppUtils.videoPath};
                } else {
                    AppUtils.ffmpegArgs = new String[]{"-y", "-r", String.valueOf(30.0f / this.slideSecondsF), "-f", "concat", "-safe", "0", "-i", textFile.getAbsolutePath(), "-ss", this.startPosition / 1000 + "", "-i", AppUtils.musicPath, "-map", "0:0", "-map", "1:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "30", "-pix_fmt", "yuv420p", "-strict", "experimental", "-preset", "ultrafast", AppUtils.videoPath};
                }
            } else if (this.hasFrame) {
                // Here the music lasts at least as long as the movie, so -shortest ends the output
                // when the video ends.
                AppUtils.ffmpegArgs = new String[]{"-y", "-r", String.valueOf(30.0f / this.slideSecondsF), "-f", "concat", "-safe", "0", "-i", textFile.getAbsolutePath(), "-i", this.framePath, "-filter_complex", "overlay=0:0", "-ss", this.startPosition / 1000 + "", "-i", AppUtils.musicPath, "-map", "0:0", "-map", "1:0", "-map", "2:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "30", "-pix_fmt", "yuv420p", "-strict", "experimental", "-shortest", "-preset", "ultrafast", AppUtils.videoPath};
            } else {
                AppUtils.ffmpegArgs = new String[]{"-y", "-r", String.valueOf(30.0f / this.slideSecondsF), "-f", "concat", "-safe", "0", "-i", textFile.getAbsolutePath(), "-ss", this.startPosition / 1000 + "", "-i", AppUtils.musicPath, "-map", "0:0", "-map", "1:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "30", "-pix_fmt", "yuv420p", "-strict", "experimental", "-shortest", "-preset", "ultrafast", AppUtils.videoPath};
            }
        } else if (this.hasFrame) {
            // Without music there is no audio input, so this array has no -ss, -map or -acodec;
            // the overlay filter is kept.
            AppUtils.ffmpegArgs = new String[]{"-y", "-r", String.valueOf(30.0f / this.slideSecondsF), "-f", "concat", "-safe", "0", "-i", textFile.getAbsolutePath(), "-i", this.framePath, "-filter_complex", "overlay=0:0", "-vcodec", "libx264", "-r", "30", "-pix_fmt", "yuv420p", "-preset", "ultrafast", AppUtils.videoPath};
        } else {
            AppUtils.ffmpegArgs = new String[]{"-y", "-r", String.valueOf(30.0f / this.slideSecondsF), "-f", "concat", "-safe", "0", "-i", textFile.getAbsolutePath(), "-vcodec", "libx264", "-r", "30", "-pix_fmt", "yuv420p", "-preset", "ultrafast", AppUtils.videoPath};
        }
        // The track path is already inside ffmpegArgs, so clearing the shared music fields does
        // not affect this encode.
        AppUtils.musicName = null;
        AppUtils.musicPath = null;
        // Hands over to StoryCreateActivity with the same flags as goPreviewRunnable, and finishes
        // this editor.
        Intent intent = new Intent(this, StoryCreateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the managed dialogs that showDialog requests and removeDialog discards. Id 0 is the
     * spinner that setFrame shows, 2 is the name prompt from the save button, and 3 is a
     * ProgressDialog. Each case stores its dialog in this.dialog, so any other id returns whatever
     * that field last held, possibly null.
     */
    protected Dialog onCreateDialog(final int index) {
        switch (index) {
            case 0:
                this.dialog = new Dialog(this);
                this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Non-cancelable; setFrame removes it with removeDialog(0) after the frame is
                // loaded.
                this.dialog.setCancelable(false);
                this.dialog.setContentView(R.layout.circle_progress_dialog);
                return this.dialog;
            case 2:
                this.dialog = new Dialog(this);
                this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                this.dialog.setContentView(R.layout.input_dialog);
                final EditText input = (EditText) this.dialog.findViewById(R.id.edtInput);
                final TextView charCount = (TextView) this.dialog.findViewById(R.id.txtCharCount);
                input.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Pads the count to two digits: 5 characters show as 05/30, 12 as 12/30.
                        // The /30 is fixed text.
                        if (input.getText().length() >= 10) {
                            charCount.setText("" + input.getText().length() + "/30");
                        } else {
                            charCount.setText("0" + input.getText().length() + "/30");
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
                TextView btnOk = (TextView) this.dialog.findViewById(R.id.btnOk);
                TextView btnCancel = (TextView) this.dialog.findViewById(R.id.btnCancle);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // An empty name keeps the dialog open and turns the hint red. A non-empty
                        // name becomes the .mp4 file name in StorageUtils.outputDir, and encoding starts.
                        if (input.getText().length() > 0) {
                            // removeDialog discards the managed instance, so the next
                            // showDialog(2) builds a fresh prompt with empty input.
                            SlideMakerActivity.this.removeDialog(index);
                            // The typed text is used as the file name unchanged; Trip becomes
                            // outputDir/Trip.mp4.
                            AppUtils.videoPath = StorageUtils.outputDir + "/" + input.getText() + ".mp4";
                            SlideMakerActivity.this.startEncoding();
                            // Toggles the soft keyboard that the save button forced open before
                            // the prompt appeared.
                            InputMethodManager imm = (InputMethodManager) SlideMakerActivity.this.getSystemService("input_method");
                            if (imm != null) {
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                return;
                            }
                            return;
                        } else if (input.getHint().equals("Enter Music Name") || input.getHint().equals("Plase enter the project name")) {
                            input.setHint("Plase enter the project name");
                            input.setHintTextColor(Color.RED);
                            return;
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Cancel discards the prompt and toggles the keyboard, without setting
                        // videoPath or encoding.
                        SlideMakerActivity.this.removeDialog(index);
                        InputMethodManager imm = (InputMethodManager) SlideMakerActivity.this.getSystemService("input_method");
                        if (imm != null) {
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }
                });
                return this.dialog;
            case 3:
                // A non-cancelable ProgressDialog spinner with the message Loading Data ...
                this.dialog = new ProgressDialog(this);
                ((ProgressDialog) this.dialog).setMessage("Loading Data ...");
                ((ProgressDialog) this.dialog).setIndeterminate(false);
                ((ProgressDialog) this.dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.dialog.setCancelable(false);
                return this.dialog;
            default:
                // An unknown id creates nothing and returns the last dialog built here.
                return this.dialog;
        }
    }

    /**
     * Restarts the preview from nothing: it clears the generated frame list, stops the ticker and
     * rewinds the seek bar, clears Glide's caches, then plays again as frames arrive.
     */
    public void resetSlides() {
        ExApplication.debugEnabled = false;
        this.app.imagePaths.clear();
        // Removes the pending tick before the reset, so no frame from the old list is drawn in
        // between.
        this.uiHandler.removeCallbacks(this.slideTicker);
        this.slideTicker.reset();
        // Glide's memory cache is cleared here on the main thread, and its disk cache on
        // ClearCacheThread, because clearDiskCache must not run on the main thread.
        Glide.get(this).clearMemory();
        new ClearCacheThread().start();
        this.requestManager = Glide.with(this);
        // currentSlide is back at 0, so the preview waits on the now-empty imagePaths and shows
        // frames as they are added again.
        startPreview();
    }

    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
    }

    /**
     * Returns the player panel to its idle look and halts the ticker and music.
     */
    void stopPreview() {
        this.btnPlay.setVisibility(View.VISIBLE);
        this.mainPlayerLayout.setVisibility(View.GONE);
        // stop() only sets the flag and currentSlide; a tick that is already posted still runs
        // once and may show one more frame before it stops posting itself.
        this.slideTicker.stop();
        if (this.hasMusic && this.mediaPlayer != null) {
            this.mediaPlayer.pause();
            // Rewinds the track to the music seek bar's position, the chosen start in
            // milliseconds, so the next play begins at that offset.
            this.mediaPlayer.seekTo(this.musicSeekBar.getProgress());
        }
    }

    public void startPreview() {
        if (this.hasMusic) {
            this.mediaPlayer.start();
        }
        this.slideTicker.start();
    }

    /**
     * Index 0 removes the overlay. Any other index selects an entry of framePaths, so
     * FrameLoadTask must have loaded that list first.
     */
    public void setFrame(final int index) {
        if (index == 0) {
            this.hasFrame = false;
            this.frameImage.setImageBitmap(null);
            return;
        }
        this.hasFrame = true;
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the managed spinner dialog 0 while the bitmap loads.
                SlideMakerActivity.this.showDialog(0);
            }

            protected Void doInBackground(Void... params) {
                try {
                    // submit().get() blocks until Glide decodes the image, which is why it runs in
                    // doInBackground. The requested size is the square video size from
                    // AppUtils.getVideoSize.
                    SlideMakerActivity.this.frameBitmap = Glide.with(SlideMakerActivity.this).asBitmap().load(Uri.parse(SlideMakerActivity.this.framePaths.get(index))).apply(new RequestOptions().override(AppUtils.getVideoSize(SlideMakerActivity.this.getApplicationContext()), AppUtils.getVideoSize(SlideMakerActivity.this.getApplicationContext()))).submit(-1, -1).get();
                    // Rescales the result to exactly that square size, matching the video the
                    // frame is overlaid on.
                    SlideMakerActivity.this.frameBitmap = Bitmap.createScaledBitmap(SlideMakerActivity.this.frameBitmap, AppUtils.getVideoSize(SlideMakerActivity.this.getApplicationContext()), AppUtils.getVideoSize(SlideMakerActivity.this.getApplicationContext()), true);
                } catch (ExecutionException e) {
                    // Failures are only logged, and frameBitmap keeps whatever it held before.
                    Log.e(SlideMakerActivity.TAG, e.getMessage());
                } catch (InterruptedException e) {
                    Log.e(SlideMakerActivity.TAG, e.getMessage());
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // onPostExecute already runs on the main thread, so runOnUiThread executes this
                // block right away, before removeDialog below.
                SlideMakerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        SlideMakerActivity.this.frameImage.setImageBitmap(SlideMakerActivity.this.frameBitmap);
                        // A single fixed file name, overwritten on each pick. startEncoding passes
                        // this path to ffmpeg as the overlay input.
                        SlideMakerActivity.this.framePath = StorageUtils.frameDir.getAbsolutePath() + "/" + "frames.png";
                        File file = new File(SlideMakerActivity.this.framePath);
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // PNG is lossless, so the quality value 80 has no effect.
                            SlideMakerActivity.this.frameBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                            out.close();
                            // From KitKat on, the single-file media scan intent is sent; the
                            // return skips the older MEDIA_MOUNTED broadcast below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                mediaScanIntent.setData(Uri.fromFile(file));
                                SlideMakerActivity.this.sendBroadcast(mediaScanIntent);
                                return;
                            }
                            SlideMakerActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(file)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                SlideMakerActivity.this.removeDialog(0);
            }
        }.execute();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the add-music request changes state; any other result
        // leaves the panels as they are.
        if (requestCode == requestAddMusic && resultCode == RESULT_OK) {
            // The music panel switches to the player view before the track is prepared; a failure
            // in prepare switches it back through the remove handler.
            this.hasMusic = true;
            this.musicPlayerLayout.setVisibility(View.VISIBLE);
            this.addMusicLayout.setVisibility(View.GONE);
            this.removeMusicLayout.setVisibility(View.VISIBLE);
            new AsyncTask<Void, Void, Void>() {
                protected void onPostExecute(Void nothing) {
                    super.onPostExecute(nothing);
                    try {
                        // setDataSource and a blocking prepare run in onPostExecute on the main
                        // thread, after doInBackground has finished the copy.
                        SlideMakerActivity.this.mediaPlayer.setDataSource(AppUtils.musicPath);
                        SlideMakerActivity.this.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A track that cannot be played is dropped as the remove button drops it.
                        SlideMakerActivity.this.onClick(SlideMakerActivity.this.removeMusicLayout);
                        return;
                    }
                    // Right after prepare the position is the start of the track, so the bar and
                    // the label both begin there.
                    SlideMakerActivity.this.musicSeekBar.setProgress(SlideMakerActivity.this.mediaPlayer.getCurrentPosition());
                    SlideMakerActivity.this.totalDuration = SlideMakerActivity.this.mediaPlayer.getDuration();
                    // SeekBar.setMin exists only from API 26 (Android O).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        SlideMakerActivity.this.musicSeekBar.setMin(0);
                    }
                    // The bar's maximum is the track length in milliseconds, so onProgressChanged
                    // can pass progress straight to seekTo.
                    SlideMakerActivity.this.musicSeekBar.setMax(SlideMakerActivity.this.totalDuration);
                    SlideMakerActivity.this.startDurationText.setText(SlideMakerActivity.formatTime(SlideMakerActivity.this.mediaPlayer.getCurrentPosition(), true));
                    SlideMakerActivity.this.musicNameText.setText(AppUtils.musicName);
                }

                protected Void doInBackground(Void... params) {
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && AppUtils.musicPath.contains("content://")) {
                            StorageUtils.copyContentUri(SlideMakerActivity.this, Uri.parse(AppUtils.musicPath));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Free space on the data partition, in whole megabytes.
     */
    private static long availableStorageMb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long comes before the multiply: 2,000,000 blocks of 4096 bytes is
        // 8,192,000,000 bytes, beyond int range, and dividing by 1048576 gives 7812 MB.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576L;
    }

    private void showInsufficientStorageDialog() {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener gotoSettings = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the system Settings screen; onActivityResult ignores its request code 0.
                SlideMakerActivity.this.startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // The styled builder is used above API 21, while onBackPressed already uses it from API
        // 21; the text and buttons are the same in both branches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("Insufficient Storage !");
            builder.setMessage("This device does not have enough space to create this video. Consider deleting apps or content you no longer need and try again.");
            builder.setPositiveButton("GOTO SETTINGS", gotoSettings);
            builder.setNegativeButton(R.string.cancel, cancel);
        } else {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("Insufficient Storage !");
            builder.setMessage("This device does not have enough space to create this video. Consider deleting apps or content you no longer need and try again.");
            builder.setPositiveButton("GOTO SETTINGS", gotoSettings);
            builder.setNegativeButton(R.string.cancel, cancel);
        }
        builder.show();
    }

    protected void onResume() {
        super.onResume();
    }

    private void pauseMusic() {
        // Pauses only a player that exists and is playing, so calling it when idle has no effect.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    private void resumeMusic() {
        // Will not start the track while progressDialog is showing, or when the player is missing
        // or already playing.
        if (!this.progressDialog.isShowing() && this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so SlideTicker does not run against a destroyed activity.
        this.uiHandler.removeCallbacks(this.slideTicker);
        // The null check matters because the exit confirmation already releases the player and
        // sets it to null.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    /**
     * Closes the first visible panel in the order music, theme, frame, timer, then stops a running
     * preview; only when none of these applies does it ask before leaving.
     */
    public void onBackPressed() {
        if (this.musicLayout.getVisibility() == View.VISIBLE) {
            this.musicLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.VISIBLE);
        } else if (this.themeLayout.getVisibility() == View.VISIBLE) {
            this.themeLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.VISIBLE);
            // Dropping the adapter means the next visit to the panel builds a new one through
            // ThemeLoadTask; the frame branch does the same through FrameLoadTask.
            this.themeRecycler.removeAllViews();
            this.themeAdapter = null;
        } else if (this.frameLayout.getVisibility() == View.VISIBLE) {
            this.frameLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.VISIBLE);
            this.frameRecycler.removeAllViews();
            this.frameAdapter = null;
        } else if (this.timerLayout.getVisibility() == View.VISIBLE) {
            this.timerLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.VISIBLE);
        } else if (this.mainPlayerLayout.getVisibility() == View.VISIBLE) {
            stopPreview();
        } else {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            // Not cancelable, so the user has to pick one of the two buttons.
            builder.setCancelable(false);
            builder.setTitle("Warning!");
            builder.setMessage("Do you want to cancel movie creation ?");
            builder.setPositiveButton("Yes, Exit!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (SlideMakerActivity.this.mediaPlayer != null) {
                        // Releases and clears the player, so onDestroy skips a second release.
                        SlideMakerActivity.this.mediaPlayer.release();
                        SlideMakerActivity.this.mediaPlayer = null;
                    }
                    SlideMakerActivity.this.currentView = null;
                    // Sets debugEnabled back to true, while onCreate and resetSlides set it to
                    // false.
                    ExApplication.debugEnabled = true;
                    SlideMakerActivity.this.uiHandler.removeCallbacks(SlideMakerActivity.this.slideTicker);
                    // Resets the application's theme to Mix and saves it before returning home.
                    SlideMakerActivity.this.app.theme = ProjectType.Mix;
                    SlideMakerActivity.this.app.saveTheme(SlideMakerActivity.this.app.theme.toString());
                    AppUtils.openMode = 1;
                    SlideMakerActivity.this.startActivity(new Intent(SlideMakerActivity.this.getApplicationContext(), HomeScreen.class));
                    SlideMakerActivity.this.finish();
                }
            });
            builder.setNegativeButton("Opps!, No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    public void onSeeking(SeekParams seekParams) {
        Log.i(TAG, seekParams.seekBar + "");
        Log.i(TAG, seekParams.progress + "");
        Log.i(TAG, seekParams.progressFloat + "");
        Log.i(TAG, seekParams.fromUser + "");
        Log.i(TAG, seekParams.thumbPosition + "");
        Log.i(TAG, seekParams.tickText + "");
        // Only user moves on the timer bar count; programmatic changes and the music bar are
        // ignored here.
        if (seekParams.seekBar == this.timerSeekBar && seekParams.fromUser) {
            this.slideSeconds = seekParams.progress;
            this.slideDurationText.setText("Slide Change Duration : " + seekParams.progress + "Sec.");
            // Integer product here, so 8 images at 3 seconds give a movie length of 24.
            this.movieLength = AppUtils.selectedImageList.size() * seekParams.progress;
            AppUtils.totalSeconds = this.movieLength;
            this.movieLengthText.setText("Movie Length : " + this.movieLength + " Sec.");
            this.slideSecondsF = this.slideSeconds;
            // Only progress values 1 to 4 map to milliseconds; any other value keeps the previous
            // slideMillis while movieLength still follows the new value.
            if (this.slideSeconds == 1) {
                this.slideMillis = 1000.0f;
            } else if (this.slideSeconds == 2) {
                this.slideMillis = 2000.0f;
            } else if (this.slideSeconds == 3) {
                this.slideMillis = 3000.0f;
            } else if (this.slideSeconds == 4) {
                this.slideMillis = 4000.0f;
            }
            // Example: 3-second slides give 3000 / 30 = 100 ms per frame. Each slide keeps 30
            // frames, so playerSeekBar's maximum is unchanged and only the pace changes.
            this.frameDelay = Math.round(this.slideMillis / 30.0f);
        }
    }

    public void onClick(View view) {
        if (view == this.musicButtonLayout) {
            this.musicLayout.setVisibility(View.VISIBLE);
            this.buttonLayout.setVisibility(View.GONE);
            // The music panel shows the player and the remove button when a track is loaded, and
            // otherwise only the add button.
            if (this.hasMusic) {
                this.removeMusicLayout.setVisibility(View.VISIBLE);
                this.musicPlayerLayout.setVisibility(View.VISIBLE);
                this.addMusicLayout.setVisibility(View.GONE);
                return;
            }
            this.musicPlayerLayout.setVisibility(View.GONE);
            this.addMusicLayout.setVisibility(View.VISIBLE);
            this.removeMusicLayout.setVisibility(View.GONE);
        } else if (view == this.timerButtonLayout) {
            this.buttonLayout.setVisibility(View.GONE);
            this.timerLayout.setVisibility(View.VISIBLE);
        } else if (view == this.themeButtonLayout) {
            this.themeLayout.setVisibility(View.VISIBLE);
            // ThemeLoadTask creates a new ThemeAdapter each time the panel opens.
            new ThemeLoadTask().execute();
            this.buttonLayout.setVisibility(View.GONE);
        } else if (view == this.frameButtonLayout) {
            this.frameLayout.setVisibility(View.VISIBLE);
            // FrameLoadTask reads the asset list on the first open only, and then attaches a new
            // FrameAdapter.
            new FrameLoadTask().execute();
            this.buttonLayout.setVisibility(View.GONE);
        } else if (view == this.btnAddMusic) {
            if (this.hasMusic) {
                // Pauses the current track before AddMusicActivity opens.
                this.mediaPlayer.pause();
            }
            startActivityForResult(new Intent(getApplicationContext(), AddMusicActivity.class), requestAddMusic);
        } else if (view == this.removeMusicLayout) {
            this.hasMusic = false;
            // reset() returns the player to its idle state, so the next track can call
            // setDataSource again, from the start.
            this.mediaPlayer.reset();
            // A newly added track starts from 0 ms unless the user moves the music bar again.
            this.startPosition = 0;
            this.musicPlayerLayout.setVisibility(View.GONE);
            this.addMusicLayout.setVisibility(View.VISIBLE);
            this.removeMusicLayout.setVisibility(View.GONE);
        } else if (view == this.btnBack) {
            onBackPressed();
        } else if (view == this.btnPlay) {
            this.btnPlay.setVisibility(View.GONE);
            this.mainPlayerLayout.setVisibility(View.VISIBLE);
            // SlideTicker.start also shows the player panel and starts the music when hasMusic is
            // set.
            this.slideTicker.start();
            if (this.hasMusic) {
                this.mediaPlayer.start();
            }
        } else if (view == this.btnStop) {
            stopPreview();
        } else if (view == this.btnSave) {
            // Saving needs more than 100 MB free; with 100 MB or less, only the storage dialog
            // appears.
            if (availableStorageMb() <= 100) {
                showInsufficientStorageDialog();
                return;
            }
            // Halts the preview and music before the name prompt opens.
            stopPreview();
            showDialog(2);
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            if (imm != null) {
                // Forces the keyboard open for the name field; the prompt's OK and Cancel buttons
                // toggle it again.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (view == this.closeTimerLayout) {
            this.timerLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.VISIBLE);
        } else if (view == this.closeMusicLayout) {
            this.musicLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.VISIBLE);
        } else if (view == this.closeFrameLayout) {
            // Clears the frame picker and drops its adapter, as onBackPressed does for the same
            // panel.
            this.frameRecycler.removeAllViews();
            this.frameAdapter = null;
            this.frameLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.VISIBLE);
        } else if (view == this.closeThemeLayout) {
            this.themeRecycler.removeAllViews();
            this.themeAdapter = null;
            this.themeLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    class ClearCacheThread extends Thread {
        ClearCacheThread() {
        }

        public void run() {
            // Runs off the main thread because Glide's clearDiskCache must not be called on it.
            Glide.get(SlideMakerActivity.this).clearDiskCache();
        }
    }

    // Advances the preview one frame per tick and reschedules itself until stopped.
    class SlideTicker implements Runnable {
        /**
         * Read only by run(); once set, the next tick does not post itself again.
         */
        boolean stopped = false;

        SlideTicker() {
        }

        public boolean isStopped() {
            return this.stopped;
        }

        public void stop() {
            this.stopped = true;
            // The next start() also sets this to 0, so every play begins from the first frame.
            SlideMakerActivity.this.currentSlide = 0;
            if (SlideMakerActivity.this.hasMusic) {
                SlideMakerActivity.this.pauseMusic();
            }
        }

        public void start() {
            this.stopped = false;
            SlideMakerActivity.this.btnPlay.setVisibility(View.GONE);
            SlideMakerActivity.this.mainPlayerLayout.setVisibility(View.VISIBLE);
            if (SlideMakerActivity.this.hasMusic) {
                SlideMakerActivity.this.resumeMusic();
            }
            // Playback restarts from the first generated frame, not from where it stopped.
            SlideMakerActivity.this.currentSlide = 0;
            // The first tick comes one frameDelay after start; run() then posts each following
            // one.
            SlideMakerActivity.this.uiHandler.postDelayed(SlideMakerActivity.this.slideTicker, SlideMakerActivity.this.frameDelay);
            if (SlideMakerActivity.this.hasMusic) {
                SlideMakerActivity.this.mediaPlayer.start();
            }
        }

        public void reset() {
            // stopPreview stops the ticker and rewinds the music; the seek bar is then set back to
            // 0.
            SlideMakerActivity.this.stopPreview();
            SlideMakerActivity.this.playerSeekBar.setProgress(0);
        }

        public void run() {
            // Shows a frame first and checks the flag afterwards, so a stop takes effect at the
            // following tick.
            SlideMakerActivity.this.showNextSlide();
            if (!isStopped()) {
                SlideMakerActivity.this.uiHandler.postDelayed(SlideMakerActivity.this.slideTicker, SlideMakerActivity.this.frameDelay);
            }
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    class FrameLoadTask extends AsyncTask<Void, Void, Boolean> {
        FrameLoadTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... voids) {
            // The asset list is read only once, on the first open; later opens reuse framePaths.
            if (SlideMakerActivity.this.framePaths == null) {
                SlideMakerActivity.this.framePaths = new ArrayList<>();
                SlideMakerActivity.this.loadFrameList();
            }
            return true;
        }

        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A new adapter over the same list is attached each time the frame panel opens.
            SlideMakerActivity.this.frameAdapter = new FrameAdapter(SlideMakerActivity.this.getApplicationContext(), SlideMakerActivity.this.framePaths);
            SlideMakerActivity.this.frameRecycler.setAdapter(SlideMakerActivity.this.frameAdapter);
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    class ThemeLoadTask extends AsyncTask<Void, Void, Boolean> {
        ThemeLoadTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... voids) {
            // Nothing runs in the background; the adapter is built on the main thread in
            // onPostExecute.
            return true;
        }

        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            SlideMakerActivity.this.themeAdapter = new ThemeAdapter(SlideMakerActivity.this.getApplicationContext());
            SlideMakerActivity.this.themeRecycler.setAdapter(SlideMakerActivity.this.themeAdapter);
        }
    }

    /**
     * Synchronized on the activity; each call shows at most one frame and updates the time labels.
     */
    private synchronized void showNextSlide() {
        try {
            // At the end of the movie, reset stops the ticker and sets the bar to 0, so the
            // preview does not loop.
            if (this.currentSlide >= this.playerSeekBar.getMax()) {
                this.currentSlide = 0;
                this.slideTicker.reset();
            } else {
                // The first shown frame after a start dismisses progressDialog, if it is showing,
                // and starts the track if it is not already playing.
                if (this.currentSlide > 0 && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                    if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.start();
                    }
                }
                // Secondary progress marks how many frames imagePaths holds so far.
                this.playerSeekBar.setSecondaryProgress(this.app.imagePaths.size());
                // A frame is drawn only once it exists. Otherwise the tick passes with
                // currentSlide unchanged, and the ticker checks again after frameDelay.
                if (this.playerSeekBar.getProgress() < this.playerSeekBar.getSecondaryProgress()) {
                    this.previewImage.setImageURI(Uri.parse(this.app.imagePaths.get(this.currentSlide)));
                    this.currentSlide++;
                    if (!this.userSeeking) {
                        this.playerSeekBar.setProgress(this.currentSlide);
                    }
                    // Example: 45 frames at 2-second slides give 45 / 30 * 2 = 3.0 seconds, shown
                    // as 00:03.
                    int elapsedSeconds = (int) (this.currentSlide / 30.0f * this.slideSecondsF);
                    int leftMm = elapsedSeconds / 60;
                    this.leftSeekText.setText(String.format("%02d:%02d", leftMm, elapsedSeconds % 60));
                    // Recomputed on every frame: 10 images at 2 seconds show as 00:20.
                    int totalSeconds = (int) (AppUtils.selectedImageList.size() * this.slideSecondsF);
                    this.rightSeekText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                }
            }
        } catch (Exception e) {
            // Any exception, such as an index beyond a list cleared by resetSlides, only refreshes
            // the Glide request manager; run() keeps posting ticks.
            this.requestManager = Glide.with(this);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // Only user drags on the music bar move the track; the timer bar goes through onSeeking
        // instead.
        if (seekBar == this.musicSeekBar && isFromUser) {
            Log.d("new value", "" + progress);
            this.mediaPlayer.seekTo(progress);
            // Stores the player's actual position, which can differ from the raw progress.
            // Example: 83500 ms reaches ffmpeg as -ss 83.
            this.startPosition = this.mediaPlayer.getCurrentPosition();
            // The label shows the new start in hh:mm:ss, with zero-padded hours.
            this.startDurationText.setText("Start : " + formatTime(this.mediaPlayer.getCurrentPosition(), true));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
