/*
 * Lists the videos the app has saved by querying MediaStore for entries in the "Love Video Maker"
 * bucket, newest first. Each row becomes a VideoItem holding the id, file path and duration, and
 * the list is shown through VideoListAdapter. When the query returns no rows the list is hidden
 * and an empty-state layout offering to create a story is shown. onCreate must create the list and
 * find the views before loading, then set the adapter afterwards so it receives the filled list.
 * The native ad slot follows the same cached-or-load pattern as the home screen.
 */
package ph.talrolor.lovevideomaker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

import quanomex.ImagesSelectorActivity;

import ph.talrolor.lovevideomaker.adapter.VideoListAdapter;
import ph.talrolor.lovevideomaker.model.VideoItem;
import ph.talrolor.lovevideomaker.utils.WrapContentLinearLayoutManager;
import ph.talrolor.lovevideomaker.utils.AppUtils;

public class MyVideoListActivity extends AppCompatActivity implements View.OnClickListener {
    Button backButton;
    RecyclerView recyclerView;
    Button createStoryButton;
    LinearLayout emptyLayout;
    ArrayList<VideoItem> videos;
    View adContainer;
    AdLoader nativeAdLoader;

    void initViews() {
        this.backButton = (Button) findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(this);
        this.createStoryButton = (Button) findViewById(R.id.btnCreateStory);
        this.createStoryButton.setOnClickListener(this);
        this.emptyLayout = (LinearLayout) findViewById(R.id.addStoryLayout);
        this.recyclerView = (RecyclerView) findViewById(R.id.list);
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
    }

    protected Cursor queryVideos() {
        // The bucket name is bound as a selection argument, and date_added DESC puts the newest
        // video first. The result may be null, which loadVideos handles.
        return getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ? ", new String[]{"Love Video Maker"}, "date_added DESC");
    }

    /**
     * Handles three outcomes. A null cursor changes nothing, so the list stays visible and empty.
     * Zero rows hide the list and show emptyLayout. Otherwise each row is appended to videos.
     */
    void loadVideos() {

        Cursor cursor = queryVideos();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // A fresh cursor sits before the first row, so the first moveToNext lands on row
                // 0.
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                    // from the result.
                    VideoItem videoItem = new VideoItem(
                            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("_data")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("duration"))
                    );
                    this.videos.add(videoItem);
                }
                cursor.close();
                // The early return keeps the empty-state switch below for the zero-row case only.
                return;
            }
            cursor.close();
            this.recyclerView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always starts HomeScreen explicitly, because HomeScreen finished itself when it
        // opened this screen.
        startActivity(new Intent(MyVideoListActivity.this, HomeScreen.class));
        finish();

    }

    public void onClick(View v) {
        if (v == this.backButton) {
            onBackPressed();
        } else if (v == this.createStoryButton) {
            startActivity(new Intent(getApplicationContext(), ImagesSelectorActivity.class));
            // Finishing here means back from the selector does not return to this list.
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_my_video_list);
        adContainer = findViewById(R.id.ntv);
        final NativeAdView nativeAdView = findViewById(R.id.ntv);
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
                                AppUtils.populateNativeAdView(MyVideoListActivity.this, nativeAd, nativeAdView);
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
            adContainer.setVisibility(View.GONE);
        }
        // Must exist before loadVideos appends to it; initViews must run first because loadVideos
        // may hide recyclerView and show emptyLayout.
        this.videos = new ArrayList<>();
        initViews();
        loadVideos();
        // The adapter is set after loading, so it starts with every row the query returned.
        this.recyclerView.setAdapter(new VideoListAdapter(this, this.videos));
    }

}
