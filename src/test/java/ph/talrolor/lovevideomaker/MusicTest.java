/*
 * Tests the music flow with the rows on screen as the check. It covers the music list's filtering,
 * order and search, choosing a track for the slide maker, the preview dialog, and the release of
 * media players. Each test seeds tracks through TestSupport.addTrack and opens AddMusicActivity
 * either directly or from SlideMakerActivity's add button. It then waits for the list adapter and
 * lays out the RecyclerView with rows() so that row views exist before any of them is clicked.
 * Shared AppUtils fields such as musicPath and musicName carry the chosen track between the two
 * screens.
 */
package ph.talrolor.lovevideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ph.talrolor.lovevideomaker.e.SelectedMusic;
import ph.talrolor.lovevideomaker.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {
    ExApplication app;

    @Before
    public void setUp() {
        this.app = TestSupport.setUp();
    }

    /**
     * Builds and sets up the screen, then blocks on TestSupport.await until the list has an
     * adapter, because the tracks are loaded off the main thread.
     */
    static AddMusicActivity open(Intent intent) throws InterruptedException {
        AddMusicActivity add = Robolectric.buildActivity(AddMusicActivity.class, intent).setup().get();
        TestSupport.await(() -> add.musicList.getAdapter() != null);
        return add;
    }

    /** The rows on screen as "name mm:ss". */
    static List<String> rows(RecyclerView list) {
        // A RecyclerView creates no child views until it is measured and laid out. A fixed
        // 1000x3000 frame is used so that every seeded track fits and shows as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtMusicName)).getText() + " " + ((TextView) row.findViewById(R.id.txtMusicDuration)).getText());
        }
        return rows;
    }

    @Test
    public void listsLongMp3sNewestFirstAndSearchKeepsPrefixMatches() throws Exception {
        TestSupport.addTrack("love song.mp3", 5, 100);
        TestSupport.addTrack("lovely.mp3", 65, 200);
        TestSupport.addTrack("rain.mp3", 4, 300);
        TestSupport.addTrack("love short.mp3", 3, 400);
        TestSupport.addTrack("love tune.wav", 5, 500);
        AddMusicActivity add = open(null);
        List<String> all = Arrays.asList("rain.mp3 00:00:04", "lovely.mp3 00:01:05", "love song.mp3 00:00:05");
        assertEquals(all, rows(add.musicList));
        add.searchInput.setText("lov");
        assertEquals(Arrays.asList("lovely.mp3 00:01:05", "love song.mp3 00:00:05"), rows(add.musicList));
        add.searchInput.setText("ove");
        assertEquals(new ArrayList<String>(), rows(add.musicList));
        // Clear empties the search box and brings back the full list.
        add.clearButton.performClick();
        assertEquals("", add.searchInput.getText().toString());
        assertEquals(all, rows(add.musicList));
    }

    @Test
    public void searchTypedBeforeTheListLoadsIsAppliedOnceItLoads() throws Exception {
        TestSupport.addTrack("love song.mp3", 5, 100);
        TestSupport.addTrack("rain.mp3", 5, 200);
        List<Runnable> loads = new ArrayList<>();
        // The screen's AsyncTasks are queued in loads instead of run, so the search text is typed
        // while the list is still empty.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        AddMusicActivity add = Robolectric.buildActivity(AddMusicActivity.class).setup().get();
        add.searchInput.setText("lo");
        // Runs the queued load only after the text is set. The filter typed earlier must still
        // apply to the rows that arrive.
        loads.forEach(Runnable::run);
        TestSupport.idle();
        assertEquals(Arrays.asList("love song.mp3 00:00:05"), rows(add.musicList));
    }

    @Test
    public void chosenTrackIsCopiedAndShownInSlideMaker() throws Exception {
        for (int i = 0; i < 2; i++) {
            Uri photo = TestSupport.addPhoto("p" + i + ".jpg", 64, 48, Color.RED, i);
            // Two photos go into the selected image list before the slide maker opens, because the
            // slide maker works on that list.
            AppUtils.selectedImageList.add(new SelectedMusic(ContentUris.parseId(photo), new File(this.app.getFilesDir(), "DCIM/p" + i + ".jpg").getPath()));
        }
        Uri track = TestSupport.addTrack("our song.mp3", 5, 100);
        SlideMakerActivity slide = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
        slide.findViewById(R.id.lbtnMusic).performClick();
        assertEquals(View.VISIBLE, slide.musicLayout.getVisibility());
        slide.findViewById(R.id.btnAddMusic).performClick();
        // The music picker is started for a result, so its request code is checked along with its
        // class.
        ShadowActivity.IntentForResult started = shadowOf(slide).getNextStartedActivityForResult();
        assertEquals(AddMusicActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(SlideMakerActivity.requestAddMusic, started.requestCode);

        AddMusicActivity add = open(started.intent);
        // Lays out the list first, because getChildAt returns null until rows exist.
        rows(add.musicList);
        add.musicList.getChildAt(0).findViewById(R.id.btnChooseMusic).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Choosing a track returns only the content URI and display name through AppUtils, not a
        // file.
        assertEquals(track.toString(), AppUtils.musicPath);
        assertEquals("our song.mp3", AppUtils.musicName);

        // The device plays the copy the app makes of the track.
        File copy = new File(this.app.getCacheDir(), "music.mp3");
        // Registers a 5000 ms duration for the copy's path, so the shadow player can prepare it.
        // That duration becomes the seek bar's maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        shadowOf(slide).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestSupport.await(() -> "our song.mp3".equals(slide.musicNameText.getText().toString()));
        assertEquals(copy.getAbsolutePath(), AppUtils.musicPath);
        // The copy must match, byte for byte, the file the track was seeded from under Music.
        assertArrayEquals(Files.readAllBytes(new File(this.app.getFilesDir(), "Music/our song.mp3").toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(View.VISIBLE, slide.musicPlayerLayout.getVisibility());
        assertEquals(View.GONE, slide.addMusicLayout.getVisibility());
        assertEquals(5000, slide.musicSeekBar.getMax());
        assertEquals("00:00:00", slide.startDurationText.getText().toString());

        // the start set to 2 s on the music bar, then the track removed: the next one starts from 0
        slide.startPosition = 2000;
        slide.removeMusicLayout.performClick();
        assertFalse(slide.hasMusic);
        assertEquals(View.VISIBLE, slide.addMusicLayout.getVisibility());
        // The second result reuses the same intent, and only the name is changed so that the await
        // below can tell the new load from the old one.
        AppUtils.musicName = "again.mp3";
        shadowOf(slide).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestSupport.await(() -> "again.mp3".equals(slide.musicNameText.getText().toString()));
        assertEquals(0, slide.startPosition);

        // leaving while the music plays releases its player
        MediaPlayer music = ReflectionHelpers.getField(slide, "mediaPlayer");
        slide.btnPlay.performClick();
        assertTrue(music.isPlaying());
        slide.closeMusicLayout.performClick();
        slide.onBackPressed();
        slide.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(slide.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void previewFollowsTrackAndBackCancels() throws Exception {
        // A 4-second track gives the dialog's seek bar a maximum of 4000 ms.
        TestSupport.addTrack("rain.mp3", 4, 100);
        AddMusicActivity add = open(null);
        rows(add.musicList);
        add.musicList.getChildAt(0).findViewById(R.id.btnPlayMusic).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        SeekBar bar = player.findViewById(R.id.sldFMpPlayer);
        assertEquals(4000, bar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1 s of main-looper time, the bar must have moved at least 800 ms. The margin
        // allows for the update interval of the progress callback.
        assertTrue("progress " + bar.getProgress(), bar.getProgress() >= 800);
        player.findViewById(R.id.btnClosePDialog).performClick();
        assertFalse(player.isShowing());
        // Back finishes the picker with RESULT_CANCELED, so no track reaches the caller.
        add.backButton.performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    @Test
    public void unreadableTrackClosesItsPreviewAndLeavingReleasesEveryPlayer() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created during the test, so that each one can be checked at
        // the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // as on a device, a player used in the wrong state throws
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        TestSupport.addTrack("rain.mp3", 4, 100);
        Uri broken = TestSupport.addTrack("broken.mp3", 4, 200);
        // Preparing broken.mp3 fails with an IOException. Because it was seeded after rain.mp3, it
        // sorts above it as row 0.
        ShadowMediaPlayer.addException(DataSource.toDataSource(this.app, broken), new IOException("Prepare failed"));
        ActivityController<AddMusicActivity> screen = Robolectric.buildActivity(AddMusicActivity.class).setup();
        AddMusicActivity add = screen.get();
        TestSupport.await(() -> add.musicList.getAdapter() != null);
        rows(add.musicList);
        add.musicList.getChildAt(0).findViewById(R.id.btnPlayMusic).performClick();
        // The failed track's preview is closed, not left showing. The next tap on rain.mp3 must
        // still be able to open the dialog.
        assertFalse(add.playerDialog.isShowing());
        add.musicList.getChildAt(1).findViewById(R.id.btnPlayMusic).performClick();
        assertTrue(add.playerDialog.isShowing());
        screen.destroy();
        // Destroying the screen must remove the pending progress callback from the handler and
        // leave all three created players in END.
        assertFalse(add.handler.hasCallbacks(add.progressRunnable));
        assertEquals(3, players.size());
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }
}
