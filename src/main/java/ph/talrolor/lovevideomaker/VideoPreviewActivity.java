/*
 * Plays one saved video in a square player with a seek bar and time labels, and offers back,
 * delete and share actions, plus banner and native ads when AppUtils allows them. onCreate sets up
 * the ads, then initViews binds views and listeners, then setupVideoPlayer loads the video; that
 * order matters because the player code reads the views initViews assigns. While the video plays,
 * progressUpdater reposts itself on the shared handler to move the seek bar, and each pause path
 * removes it. Delete runs through a confirm dialog, deleteVideo and, when the system asks for the
 * user's consent, onActivityResult, which retries the delete. Leaving goes through onBackPressed,
 * which opens HomeScreen and finishes.
 */
package ph.talrolor.lovevideomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.RecoverableSecurityException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;

import ph.talrolor.lovevideomaker.config.AppConfig;
import ph.talrolor.lovevideomaker.utils.AppUtils;
import ph.talrolor.lovevideomaker.utils.StorageUtils;

public class VideoPreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    Button backButton;
    Button deleteButton;
    Button shareButton;
    Button playButton;
    RelativeLayout playContainer;
    SeekBar seekBar;
    private TextView leftSeekText;
    Dialog dialog;
    private VideoView videoView;
    private TextView rightSeekText;
    View nativeAdContainer;
    Uri videoUri;
    RelativeLayout videoLayout;
    /**
     * Handler on the thread that creates the activity, shared by progressUpdater's self-reposting
     * and every removeCallbacks call.
     */
    Handler handler = new Handler();

    /**
     * Polls playback position while playing: it copies the position in milliseconds to the seek
     * bar and left label, then reposts itself 100 ms later, so it keeps running until
     * removeCallbacks(progressUpdater) clears every pending copy.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Seek bar max is the duration in milliseconds (set in onPrepared), so the position is
            // used as progress without scaling.
            int current = videoView.getCurrentPosition();
            seekBar.setProgress(current);
            leftSeekText.setText(formatTime(current, true));
            handler.postDelayed(this, 100);
        }
    };

    AdView adView;
    AdLoader adLoader;


    /**
     * Id 1 is the only id onCreateDialog builds; the framework caches the dialog until
     * removeDialog(1) drops it.
     */
    private void showConfirmDialog() {
        showDialog(1);
    }

    /**
     * Takes its colors and app name from resources; onCreate calls init on one instance and show
     * on a second one built later.
     */
    private AppConfig buildAppConfig() {
        int primaryColor = getResources().getColor(R.color.colorPrimary);
        int primaryDarkColor = getResources().getColor(R.color.colorPrimaryDark);
        return new AppConfig.Builder().setTitleColor(primaryDarkColor).setBackgroundColor(primaryColor).setTextColor(primaryDarkColor).setButtonColor(primaryColor).setAppName(getResources().getString(R.string.app_name)).setIconColor(primaryDarkColor).setEmail("contact@mail.example").build();
    }

    /**
     * Converts milliseconds to H:MM:SS for the seek labels. For example, 3725000 gives hr 1, min
     * 62, s 5, and with showHour the result is "01:02:05". Minutes are shown and padded modulo 60,
     * but seconds are taken from the total minutes.
     */
    public static String formatTime(int duration, boolean showHour) {
        String text;
        int hr = duration / 3600000;
        int min = duration / 60000;
        // Subtracts whole minutes, so s always falls in 0 to 59.
        int s = (duration - (60 * min * 1000)) / 1000;
        // The hour is always printed, padded only when showHour is set: 3725000 without showHour
        // gives "1:02:05".
        text = (showHour && hr < 10 ? "0" : "") + hr + ":";
        if (min % 60 < 10) {
            text = text + "0";
        }
        String time = text + (min % 60) + ":";
        if (s < 10) {
            time = time + "0";
        }
        return time + s;
    }

    /**
     * Reuses videoUri if it is already set, so the retry path keeps the same URI; otherwise it
     * reads the "videopath" extra.
     */
    private void setupVideoPlayer() {
        if (videoUri == null) {
            videoUri = Uri.parse(getIntent().getStringExtra("videopath"));
        }
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = mp.getDuration();
                rightSeekText.setText(formatTime(duration, true));
                // Starts both the video and the seek bar at 100 ms, the same point the completion
                // listener rewinds to.
                videoView.seekTo(100);
                seekBar.setMax(duration);
                seekBar.setProgress(100);
            }
        });

        // At the end of playback, stops the updater and rewinds to 100 ms; the label then shows
        // formatTime(100, true), where hr, min and s are all 0, giving "00:00:00".
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressUpdater);
                videoView.pause();
                seekBar.setProgress(100);
                videoView.seekTo(100);
                leftSeekText.setText(formatTime(seekBar.getProgress(), true));
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The play button's visibility mirrors the state: shown while paused, hidden while playing.
     * Starting posts the updater once, after 100 ms.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressUpdater);
            playButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            playButton.setVisibility(View.GONE);
            handler.postDelayed(progressUpdater, 100);
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which leaves through onBackPressed.
     */
    private void showErrorDialog(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Sends the video URI as both the stream extra and the data, with a promo text, through a
     * chooser. Exceptions are dropped with no message; other Throwables are printed.
     */
    public void shareVideo() {
        try {
            String msg = "Download Love Video Maker from https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
            Intent shareIntent = new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.TEXT", msg);
            shareIntent.putExtra("android.intent.extra.STREAM", this.videoUri);
            shareIntent.setDataAndType(this.videoUri, "video/mp4");
            // Lets the receiving app read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Video..."));
        } catch (Exception e) {

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sizes the video area to a square whose side is the screen width. Taps are taken by
     * playContainer, not playButton, which is only shown or hidden.
     */
    void initViews() {
        this.videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        ViewGroup.LayoutParams layoutParams = this.videoLayout.getLayoutParams();
        layoutParams.height = AppUtils.getScreenWidth(this);
        layoutParams.width = AppUtils.getScreenWidth(this);
        this.videoLayout.setLayoutParams(layoutParams);
        this.backButton = (Button) findViewById(R.id.btnBack);
        this.deleteButton = (Button) findViewById(R.id.btnDelete);
        this.shareButton = (Button) findViewById(R.id.btnShare);
        this.playButton = (Button) findViewById(R.id.btnPlay);
        this.playContainer = (RelativeLayout) findViewById(R.id.btnPlayContent);
        this.backButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.playContainer.setOnClickListener(this);
        this.videoView = (VideoView) findViewById(R.id.videoview);
        this.seekBar = (SeekBar) findViewById(R.id.seekBar);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.leftSeekText = (TextView) findViewById(R.id.tvLeftSeek);
        this.rightSeekText = (TextView) findViewById(R.id.tvRightSeek);
    }

    /**
     * From Android Q on, deletes through the ContentResolver: zero rows deleted shows the error
     * dialog and stays; success shows a toast and goes home. A RecoverableSecurityException starts
     * the system consent screen with request code 221, and onActivityResult retries. Other
     * SecurityExceptions are rethrown wrapped, and the OK-button caller catches them and goes
     * home. On older versions it resolves the URI to a File and deletes that.
     */
    public void deleteVideo(Uri uri) {
        File sourceFile = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                if (getContentResolver().delete(uri, null, null) == 0) {
                    showErrorDialog("Error in deleting file");
                    return;
                }
                Toast.makeText(this, "Video Deleted!", Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            } catch (SecurityException e) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    throw new RuntimeException(e.getMessage(), e);
                }
                // A security error the user cannot grant is rethrown as unchecked.
                if (!(e instanceof RecoverableSecurityException)) {
                    throw new RuntimeException(e.getMessage(), e);
                }
                // The exception carries the system intent that asks the user for access to this
                // item.
                IntentSender intentSender = ((RecoverableSecurityException) e)
                        .getUserAction().getActionIntent().getIntentSender();
                try {
                    // Request code 221 must match the check in onActivityResult for the retry to
                    // happen.
                    startIntentSenderForResult(
                            intentSender, 221, null, 0, 0, 0, null
                    );
                    return;
                } catch (IntentSender.SendIntentException err) {
                    err.printStackTrace();
                    return;
                }
            } catch (NullPointerException e) {
                // falls through to going back home
            }
        } else {
            try {
                sourceFile = StorageUtils.getFileFromUri(this, uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // If getFileFromUri threw, sourceFile is still null here and counts as not deleted.
            boolean isDeleted = sourceFile != null && sourceFile.delete();
            if (!isDeleted) {
                showErrorDialog("Error in deleting file");
                return;
            }
            Toast.makeText(this, "Video Deleted!", Toast.LENGTH_SHORT).show();
            AppUtils.openFile(this, sourceFile, "video/*");
        }
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries only when the user approved request 221; a cancelled consent leaves the screen
        // as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 221) {
            deleteVideo(videoUri);
        }
    }

    /**
     * Does not call super: it pauses playback and stops the updater, then replaces this screen
     * with HomeScreen.
     */
    @Override
    public void onBackPressed() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                handler.removeCallbacks(progressUpdater);
            }
        }
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // When the video is playing, videoView is set to null after pausing, so the null checks in
        // onBackPressed and onPause skip the player afterwards.
        if (view == backButton) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoView = null;
                    handler.removeCallbacks(progressUpdater);
                }
            }
            onBackPressed();
        } else if (view == deleteButton) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(progressUpdater);
                }
            }
            showConfirmDialog();
        } else if (view == shareButton) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(progressUpdater);
                }
            }
            shareVideo();
        } else if (view == playContainer) {
            togglePlayback();
        }
    }

    /**
     * The keep-screen-on flag is added before super.onCreate, and night mode is fixed before the
     * layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake during preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Forces the light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_video_preview);
        buildAppConfig().init(this);
        // Shows the AppConfig prompt 1.5 s later from a fresh config, unless the activity is
        // already finishing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!VideoPreviewActivity.this.isFinishing()) {
                    VideoPreviewActivity.this.buildAppConfig().show(VideoPreviewActivity.this);
                }
            }
        }, 1500);
        adView = findViewById(R.id.publisherAdView);
        NativeAdView nativeAdView = findViewById(R.id.ntv);
        // nativeAdView and nativeAdContainer are the same view, R.id.ntv, so showing the container
        // shows the populated ad.
        nativeAdContainer = findViewById(R.id.ntv);
        if (AppUtils.canShowAds(this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Uses the ad in AppUtils.cachedNativeAd if there is one; otherwise it loads one here
            // and shows the container once it arrives.
            NativeAd nativeAd = AppUtils.cachedNativeAd;
            if (nativeAd != null) {
                AppUtils.populateNativeAdView(this, nativeAd, nativeAdView);
                nativeAdContainer.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nads)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        nativeAdContainer.setVisibility(View.VISIBLE);
                        AppUtils.populateNativeAdView(VideoPreviewActivity.this, nativeAd, nativeAdView);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Each click on the native ad starts loading another one through the same
                        // loader.
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            // Runs whether or not the cached ad was used.
            AppUtils.loadNativeAd(this);
        } else {
            adView.setVisibility(View.GONE);
            nativeAdContainer.setVisibility(View.GONE);
        }
        // Must run before setupVideoPlayer, which calls videoView and registers listeners that use
        // the seek bar and labels.
        initViews();
        setupVideoPlayer();
    }

    /**
     * Builds only id 1; for any other id it returns whatever the dialog field holds, which may be
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.aalertdialog);
            dialog.setCancelable(true);
            TextView btnOk = dialog.findViewById(R.id.btnOk);
            TextView btnCancle = dialog.findViewById(R.id.btnCancle);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception escaping deleteVideo, including a wrapped
                        // SecurityException, sends the user home.
                        deleteVideo(videoUri);
                    } catch (Exception e) {
                        onBackPressed();
                    }
                }
            });

            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing rather than dismissing drops the cached dialog, so the next
                    // showDialog(1) builds it again.
                    removeDialog(1);
                }
            });
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pausing here stops position updates in the background; onResume does not restart playback,
     * so the user taps play again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.adView != null) {
            this.adView.pause();
        }
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.pause();
            this.playButton.setVisibility(View.VISIBLE);
            this.handler.removeCallbacks(this.progressUpdater);
        }
    }

    /**
     * Seeks only for drags by the user; setProgress calls from progressUpdater arrive with
     * fromUser false, so they don't seek back into the video.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            videoView.seekTo(progress);
            leftSeekText.setText(formatTime(progress, true));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * No action on touch start or stop; seeking is handled entirely in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
