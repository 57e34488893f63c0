/*
 * Turns the prepared image frames into a video. pollRunnable waits for
 * ImageCreatorService.isImageComplete, then createVideo writes the image paths to a list file and
 * runs FFmpeg with AppUtils.ffmpegArgs, showing a percentage as it goes. When FFmpeg finishes,
 * CopyVideoTask clears the temp files and the stored args, registers the output in the media
 * store, and on API 29 and above copies it into AppUtils.videoUri. finishRunnable then clears the
 * image selections, resets the theme to Mix and opens VideoPreviewActivity with the video's uri. A
 * missing native library or an encoding error returns the user to HomeScreen, and back is blocked
 * while this runs.
 */
package ph.talrolor.lovevideomaker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.wang.avi.AVLoadingIndicatorView;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

import quanomex.h.SelectionManager;

import ph.talrolor.lovevideomaker.Service.ImageCreatorService;
import ph.talrolor.lovevideomaker.theme.ProjectType;
import ph.talrolor.lovevideomaker.utils.StorageUtils;
import ph.talrolor.lovevideomaker.utils.AppUtils;

public class StoryCreateActivity extends AppCompatActivity {
    private static final String TAG = StoryCreateActivity.class.getSimpleName();
    /**
     * Created in onCreate; onDestroy removes pollRunnable from it, which ends the polling.
     */
    Handler pollHandler;
    // Checks once a second whether the image frames are ready, then starts encoding
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (ImageCreatorService.isImageComplete) {
                // Removes any queued copy of the poll so that createVideo runs only once.
                StoryCreateActivity.this.pollHandler.removeCallbacks(StoryCreateActivity.this.pollRunnable);
                StoryCreateActivity.this.createVideo();
                return;
            }
            // If frames are not ready yet, the poll re-posts itself after 1000 ms until the flag
            // is set or the activity is destroyed.
            StoryCreateActivity.this.pollHandler.postDelayed(StoryCreateActivity.this.pollRunnable, 1000L);
        }
    };
    Handler finishHandler = new Handler();
    /**
     * Posted 500 ms after the media copy completes, on the main thread.
     */
    Runnable finishRunnable = new Runnable() {
        public void run() {
            // Clears the shared static selections so the next session starts with none selected.
            if (AppUtils.selectedImageList.size() > 0) {
                AppUtils.selectedImageList.clear();
            }
            if (SelectionManager.selectedPaths.size() > 0) {
                SelectionManager.selectedPaths.clear();
            }
            StoryCreateActivity.this.finishHandler.removeCallbacks(StoryCreateActivity.this.finishRunnable);
            // The assignment inside the call sets app.theme to Mix and saves its string in a
            // single expression.
            StoryCreateActivity.this.app.saveTheme((StoryCreateActivity.this.app.theme = ProjectType.Mix).toString());
            AppUtils.themeIndex = 1;
            Intent intent = new Intent(StoryCreateActivity.this, VideoPreviewActivity.class);
            // videoUri is read with toString, so it has to be set by this point.
            intent.putExtra("videopath", AppUtils.videoUri.toString());
            // CLEAR_TOP removes any activities above an existing VideoPreviewActivity instance in
            // the task before it is shown.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            StoryCreateActivity.this.startActivity(intent);
            StoryCreateActivity.this.finish();
        }
    };
    AVLoadingIndicatorView loadingIndicator;
    ExApplication app;
    AVLoadingIndicatorView secondLoadingIndicator;
    AdView bannerAdView;
    View nativeAdContainer;
    AdLoader nativeAdLoader;

    private void createVideo() {
        Log.d("Create", "Video");
        // If video.txt already exists, createNewFile leaves it as it is and the writer below
        // appends after its existing lines.
        File textFile = new File(StorageUtils.tempDir, "video.txt");
        try {
            textFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Writes one line per image path, e.g. /a/img0.jpg becomes file '/a/img0.jpg', the line
        // form the FFmpeg concat demuxer reads. The writer is reopened in append mode for each
        // path.
        for (int i = 0; i < this.app.imagePaths.size(); i++) {
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(textFile, true));
                writer.append(String.format("file '%s'", this.app.imagePaths.get(i)));
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // UnsatisfiedLinkError and NoClassDefFoundError are Errors, not Exceptions, so each needs
        // its own catch. All three handlers show the same toast and return to HomeScreen.
        try {
            runFfmpeg();
        } catch (UnsatisfiedLinkError e) {
            Toast.makeText(this, "Your Device Not Supported Internal Library!\nWe apologize this incontinence!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, HomeScreen.class));
            finish();
        } catch (NoClassDefFoundError e) {
            Toast.makeText(this, "Your Device Not Supported Internal Library!\nWe apologize this incontinence!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, HomeScreen.class));
            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Your Device Not Supported Internal Library!\nWe apologize this incontinence!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, HomeScreen.class));
            finish();
        }
    }


    private void runFfmpeg() {
        // Encoding runs with the arguments prepared in AppUtils.ffmpegArgs. onFinish hands off to
        // CopyVideoTask, and onError leaves the screen.
        RxFFmpegInvoke.getInstance().runCommandRxJava(AppUtils.ffmpegArgs).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                new CopyVideoTask().execute();

            }

            @Override
            public void onProgress(int progress, long progressTime) {
                // With progressTime 5,000,000 and totalSeconds 10, elapsed is 500,000 and per is
                // 500,000 / 10,000 = 50.
                int elapsed = ((int) (progressTime / 1000.0d)) * 100;
                try {
                    // If totalSeconds is 0 this division throws ArithmeticException, and the catch
                    // shows "99 %" instead.
                    int per = elapsed / (AppUtils.totalSeconds * 1000);
                    ((TextView) StoryCreateActivity.this.findViewById(R.id.perTxt)).setText(per + " %");
                } catch (Exception e) {
                    ((TextView) StoryCreateActivity.this.findViewById(R.id.perTxt)).setText("99 %");
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                // A failed encoding ends here and goes back to HomeScreen, as a missing library does.
                Toast.makeText(StoryCreateActivity.this, "Video creation failed!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(StoryCreateActivity.this, HomeScreen.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only shows a toast, so the user cannot leave this screen with the back key while
        // the video is made.
        Toast.makeText(getApplicationContext(), "Wait untill your video will be complete", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_story_create);
        app = ExApplication.getInstance();
        bannerAdView = findViewById(R.id.publisherAdView);
        loadingIndicator = findViewById(R.id.avi1);
        secondLoadingIndicator = findViewById(R.id.avi);
        nativeAdContainer = findViewById(R.id.ntv);
        final NativeAdView nativeAdView = findViewById(R.id.ntv);
        // With ads allowed, one loading indicator, the banner and the native slot are shown.
        // Without ads the other indicator is shown and both ad views are hidden.
        if (AppUtils.canShowAds(this)) {
            loadingIndicator.setVisibility(View.GONE);
            secondLoadingIndicator.setVisibility(View.VISIBLE);
            bannerAdView.setVisibility(View.VISIBLE);
            AdRequest request = new AdRequest.Builder().build();
            bannerAdView.loadAd(request);
            if (AppUtils.cachedNativeAd != null) {
                AppUtils.populateNativeAdView(this, AppUtils.cachedNativeAd, nativeAdView);
                nativeAdContainer.setVisibility(View.VISIBLE);
            } else {
                nativeAdLoader = new AdLoader.Builder(this, getResources().getString(R.string.nads)).forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                nativeAdContainer.setVisibility(View.VISIBLE);
                                AppUtils.populateNativeAdView(StoryCreateActivity.this, nativeAd, nativeAdView);
                            }
                        }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        nativeAdLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                nativeAdLoader.loadAd(new AdRequest.Builder().build());
            }
            AppUtils.loadNativeAd(this);
        } else {
            loadingIndicator.setVisibility(View.VISIBLE);
            secondLoadingIndicator.setVisibility(View.GONE);
            bannerAdView.setVisibility(View.GONE);
            nativeAdContainer.setVisibility(View.GONE);
        }
        pollHandler = new Handler();
        // The first readiness check runs one second after the screen is created.
        pollHandler.postDelayed(pollRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending polls so createVideo cannot start after the activity is gone.
        pollHandler.removeCallbacks(pollRunnable);
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class CopyVideoTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copies the file at AppUtils.videoPath into the given content uri in 1024-byte chunks,
         * but only when StorageUtils.outputDir is non-null. The finally block deletes videoPath
         * whether the copy succeeded, failed or was skipped.
         */
        private void copyToUri(Uri uri) {
            try {
                File initialFile = new File(AppUtils.videoPath);
                FileInputStream in = new FileInputStream(initialFile);

                if (StorageUtils.outputDir != null) {
                    OutputStream outputStream = getContentResolver().openOutputStream(uri);

                    BufferedInputStream inputStream = new BufferedInputStream(in);
                    BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream);

                    byte[] buffer = new byte[1024];
                    int count;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((count = inputStream.read(buffer)) > 0) {
                        bufferedOutput.write(buffer, 0, count);
                        bufferedOutput.flush();
                    }

                    bufferedOutput.close();
                    outputStream.close();
                }
                in.close();


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StorageUtils.deletePath(AppUtils.videoPath);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voidArr) {
            try {
                StorageUtils.clearTemp();
            } catch (Exception e) {
            }

            return Boolean.TRUE;
        }

        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (AppUtils.ffmpegArgs != null) {
                // Cleared so these arguments cannot be reused for another encoding.
                AppUtils.ffmpegArgs = null;
            }
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voidArr) {
                    // Runs off the main thread. The file is registered in the media store first,
                    // and on API 29 and above it is then copied to videoUri, whose finally block
                    // deletes the source file.
                    AppUtils.insertMedia(StoryCreateActivity.this, new File(AppUtils.videoPath), "video/mp4");
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                        try {
                            copyToUri(AppUtils.videoUri);
                        }catch (Exception e){}
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Cleared only after the insert and the copy are both done; the preview opens
                    // 500 ms later through finishRunnable.
                    AppUtils.videoPath = null;
                    StoryCreateActivity.this.finishHandler.postDelayed(StoryCreateActivity.this.finishRunnable, 500);
                }
            }.execute();
        }
    }


}
