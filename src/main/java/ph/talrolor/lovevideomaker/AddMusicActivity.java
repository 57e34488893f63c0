/*
 * Lets the user browse and preview MP3 tracks from the device media store, then closes with a
 * result code for its caller. On creation, LoadMusicTask runs an unfiltered query and attaches the
 * resulting MusicAdapter. After that, each change to the search text re-queries, using the typed
 * text as a display-name prefix. playMusic opens a full-screen dialog, plays the track through the
 * activity's MediaPlayer and stores its path or content URI in AppUtils.musicPath. A Handler loop
 * mirrors the playback position on the dialog's SeekBar, and user drags on the bar seek the
 * player.
 */
package ph.talrolor.lovevideomaker;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.IOException;
import java.util.ArrayList;

import ph.talrolor.lovevideomaker.b.MusicAdapter;
import ph.talrolor.lovevideomaker.e.MusicItem;
import ph.talrolor.lovevideomaker.utils.WrapContentLinearLayoutManager;
import ph.talrolor.lovevideomaker.utils.AppUtils;

public class AddMusicActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the most recently created activity; it is set in onCreate and is not cleared in
     * onDestroy.
     */
    public static AddMusicActivity instance;
    Button clearButton;
    Button backButton;
    EditText searchInput;
    RecyclerView musicList;
    MusicAdapter musicAdapter;
    SeekBar seekBar;
    /**
     * Created on the thread that constructs the activity, which is the main thread, so
     * progressRunnable runs on the UI thread and can touch the SeekBar.
     */
    Handler handler = new Handler();
    /**
     * Runs on the main thread every 100 ms and reschedules itself. The loop stops only when the
     * callback is removed, which the close button and onDestroy do.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            AddMusicActivity.this.seekBar.setProgress(AddMusicActivity.this.mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, 100);
        }
    };
    Dialog playerDialog;
    AdLoader adLoader;
    /**
     * Stays false until the list has an adapter. loadMusicList reads it to choose between creating
     * a new MusicAdapter and refilling the existing one.
     */
    boolean searching=false;
    View adContainer;
    /**
     * Created in onCreate and replaced on every playMusic call. The close button resets it and
     * onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Builds the preview dialog once. Because it is not cancelable, back and outside taps do
     * nothing, and only the close button stops playback and the progress loop. seekBar is taken
     * from this dialog, so this must run before playMusic uses seekBar.
     */
    void setupPlayerDialog() {
        playerDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        playerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playerDialog.setCancelable(false);
        playerDialog.setContentView(R.layout.player_forground_dialog);
        Button btnClosePlayer = playerDialog.findViewById(R.id.btnClosePDialog);
        btnClosePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.reset();
                handler.removeCallbacks(progressRunnable);
                playerDialog.dismiss();
            }
        });
        seekBar = playerDialog.findViewById(R.id.sldFMpPlayer);
        seekBar.setOnSeekBarChangeListener(this);
    }

    void loadMusicList(String q) {
        // Three conditions: the name starts with the query, the file path ends in .mp3, and the
        // duration is over 3000 ms. For q = "lo" the arguments are "lo%", "%.mp3" and "3000"; an
        // empty q gives "%", which matches every name.
        String selection = MediaStore.Audio.AudioColumns.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DURATION + " > ? ";
        String[] selectionArgs = {q + "%", "%.mp3", "3000"};
        // Newest additions come first, so the list shows recently added tracks at the top.
        String orderBy = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        // A null projection returns every column. The query can return null, which leaves
        // musicItems empty.
        Cursor search = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, orderBy);
        ArrayList<MusicItem> musicItems = new ArrayList<>();
        if (search != null) {
            if (search.getCount() > 0) {

                while (search.moveToNext()) {
                    // Each row becomes a MusicItem holding id, display name, file path and
                    // duration. The final true is what playMusic later reads as fromMediaStore.
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
                    musicItems.add(new MusicItem(search.getLong(search.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)),
                            search.getString(search.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
                            search.getString(search.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                            search.getLong(search.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)), true));
                }



            }
            // The cursor is closed whether or not it had rows, but only when the query returned
            // one.
            search.close();
        }
        // The first call creates the adapter, and LoadMusicTask attaches it. Text changes set
        // searching once it is attached, so later calls refill that same adapter.
        if(searching) {
            musicAdapter.updateList(musicItems);
        }
        else{
            musicAdapter = new MusicAdapter(getApplicationContext(), musicItems);
        }
    }


    /**
     * Does nothing once the activity is finishing, since a dialog cannot be shown on a finishing
     * window. The dialog is shown before the track is opened.
     */
    public void playMusic(MusicItem musicItem) {
        // Each preview creates a new MediaPlayer and releases the previous one, which the close
        // button only resets.
        if (!isFinishing()) {
            playerDialog.show();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Rewinds to the start when a track ends; playback stays stopped, while the
                    // progress loop keeps running and reports position 0.
                    mediaPlayer.seekTo(0);
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning true marks every info event as handled.
                    return true;
                }
            });
            try {
                // On API levels above P, media-store items are opened through their content URI;
                // other items and older releases use the raw file path. Either string is written
                // to the shared static AppUtils.musicPath.
                if (musicItem.fromMediaStore && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    AppUtils.musicPath = musicItem.getContentUri().toString();
                    mediaPlayer.setDataSource(AddMusicActivity.this, Uri.parse(AppUtils.musicPath));
                } else {
                    AppUtils.musicPath = musicItem.path;
                    mediaPlayer.setDataSource(AppUtils.musicPath);
                }

                // prepare() is synchronous and blocks the main thread until the source is ready,
                // so start() below can follow directly.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.seekTo(100);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // A track that cannot be opened closes the preview; an unprepared player cannot start.
                playerDialog.dismiss();
                return;
            }
            // The bar's maximum is the duration in milliseconds, the same unit getCurrentPosition
            // reports. A 215000 ms track therefore maps position 107500 to the bar's midpoint.
            mediaPlayer.start();
            seekBar.setMax(mediaPlayer.getDuration());
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * The result carries no data; the last previewed track's location is left in
     * AppUtils.musicPath.
     */
    public void finishWithResult() {
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        // Back skips super and always reports RESULT_CANCELED. AppUtils.musicPath keeps whatever
        // the last preview wrote.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == clearButton) {
            // Setting empty text fires onTextChanged, which restores the search icon and reloads
            // the unfiltered list.
            searchInput.setText("");
        }
    }

    /**
     * Order matters here. The dialog and a first MediaPlayer exist before any playMusic call, and
     * LoadMusicTask's onPostExecute is posted to the main thread, so it runs only after onCreate
     * has assigned musicList and searchInput below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode is process-wide, so this forces light mode for the whole app, not
        // just this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_add_music);
        instance = this;
        setupPlayerDialog();
        mediaPlayer = new MediaPlayer();
        new LoadMusicTask().execute();
        adContainer = findViewById(R.id.ntv);
        final NativeAdView adView = (NativeAdView) adContainer;
        // A cached native ad from AppUtils is shown at once if one exists; otherwise this screen
        // loads its own. AppUtils.loadNativeAd is called in both branches.
        if (AppUtils.canShowAds(this)) {
            NativeAd nativeAd = AppUtils.cachedNativeAd;
            if (nativeAd != null) {
                AppUtils.populateNativeAdView(this, nativeAd, adView);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nads)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        adContainer.setVisibility(View.VISIBLE);
                        AppUtils.populateNativeAdView(AddMusicActivity.this, unifiedNativeAd, adView);

                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // A click requests a fresh ad from the same loader, which replaces the
                        // displayed one when onNativeAdLoaded fires.
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AppUtils.loadNativeAd(this);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        clearButton = (Button) findViewById(R.id.btnClear);
        clearButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.edtMname);
        searchInput.addTextChangedListener(this);
        musicList = (RecyclerView) findViewById(R.id.rcMusicList);
        // The list has no adapter yet; LoadMusicTask attaches one later.
        musicList.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.release();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The runnable's setProgress calls arrive with fromUser false, so only real drags call
        // seekTo and the loop never feeds back into the player.
        if (seekBar == this.seekBar && fromUser) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, including clearing the box, re-queries synchronously on the main thread
        // once LoadMusicTask has attached the list; text typed before that is applied then.
        searching = musicList.getAdapter() != null;
        // With text present the clear button shows a tinted close icon and is clickable. With
        // empty text it shows the search icon and ignores taps.
        if (searchInput.length() > 0) {
            clearButton.setBackgroundResource(R.drawable.closeblack);
            clearButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            clearButton.setClickable(true);
        } else if (searchInput.length() == 0) {
            clearButton.setBackgroundResource(R.drawable.search);
            clearButton.setClickable(false);

        }
        if (searching) {
            loadMusicList(s.toString());
        }
    }

    /**
     * Runs the first, unfiltered query off the main thread. searching is still false then, so
     * loadMusicList builds a fresh adapter. onPostExecute attaches it on the main thread, and the
     * Boolean result is unused.
     */
    class LoadMusicTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            loadMusicList("");
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            musicList.setAdapter(musicAdapter);
            if (searchInput.length() > 0) {
                onTextChanged(searchInput.getText(), 0, 0, searchInput.length());
            }
        }
    }
}
