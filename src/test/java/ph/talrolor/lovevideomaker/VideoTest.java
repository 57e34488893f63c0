/*
 * Robolectric tests of the saved-video list, the video preview with its play, seek, share and
 * delete actions, and the rate dialog. addVideo makes a real MP4 with ffmpeg, stores it through
 * the media provider under Movies/<folder> and registers its length with the shadow MediaPlayer.
 * preview() opens the list and taps the first row, and TestSupport.next checks and launches
 * whatever screen an activity started. The rate dialog has no ids, so find walks its view tree
 * depth first by type and text.
 */
package ph.talrolor.lovevideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import quanomex.ImagesSelectorActivity;

import ph.talrolor.lovevideomaker.utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Folder name under Movies; the list shows only videos stored here, as the Camera test shows.
     */
    static final String APP = "Love Video Maker";
    ExApplication app;

    @Before
    public void setUp() {
        this.app = TestSupport.setUp();
    }

    /** A real MP4 saved through MediaStore into Movies/<folder>. */
    Uri addVideo(String name, String folder, int seconds, long dateAdded) throws Exception {
        File tmp = new File(this.app.getCacheDir(), name);
        // ffmpeg's lavfi colour source writes a red 64x64 clip of the given seconds; a non-zero
        // exit fails the test. ffmpeg must be on the PATH.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "color=red:s=64x64:d=" + seconds,
                "-pix_fmt", "yuv420p", tmp.getPath()).redirectErrorStream(true).redirectOutput(new File(tmp + ".log")).start().waitFor());
        ContentValues values = new ContentValues();
        // No _data is given, so the provider builds the file path from relative_path and the name.
        values.put("_display_name", name);
        values.put("relative_path", "Movies/" + folder);
        values.put("duration", seconds * 1000L);
        values.put("date_added", dateAdded);
        Uri uri = this.app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The MP4 bytes are copied into the row's own file through the provider's openFile.
        try (OutputStream out = this.app.getContentResolver().openOutputStream(uri)) {
            Files.copy(tmp.toPath(), out);
        }
        // The shadow player learns a duration of seconds × 1000 ms for this uri, so a player set
        // to it can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this.app, uri), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return uri;
    }

    MyVideoListActivity myCreations() {
        MyVideoListActivity list = Robolectric.buildActivity(MyVideoListActivity.class).setup().get();
        // Runs the work the list posted while loading, so its rows exist.
        TestSupport.idle();
        return list;
    }

    VideoPreviewActivity preview() {
        MyVideoListActivity list = myCreations();
        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(0).performClick();
        return TestSupport.next(list, VideoPreviewActivity.class);
    }

    /** The rate dialog has no view ids: its views are found by type and text. */
    static View find(View view, Class<?> type, String text) {
        // With a text to match, type must be a TextView kind, or the cast throws.
        View found = type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())) ? view : null;
        // Stops at the first match found, searching depth first.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, text);
        }
        return found;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstAndTapOpensThatVideo() throws Exception {
        addVideo("older.mp4", APP, 1, 1000);
        // date_added 2000 against 1000 makes this row the newest.
        Uri newer = addVideo("newer.mp4", APP, 2, 2000);
        MyVideoListActivity list = myCreations();
        RecyclerView rows = list.findViewById(R.id.list);
        assertEquals("newer.mp4", text(rows.getChildAt(0), R.id.txtVideoName));
        // 2 s shows as "00:00:02".
        assertEquals("00:00:02", text(rows.getChildAt(0), R.id.txtVideoDuration));
        assertEquals("older.mp4", text(rows.getChildAt(1), R.id.txtVideoName));
        rows.getChildAt(0).performClick();
        // The preview gets the content uri as a string under "videopath".
        assertEquals(newer.toString(), TestSupport.next(list, VideoPreviewActivity.class).getIntent().getStringExtra("videopath"));
        list.findViewById(R.id.btnBack).performClick();
        TestSupport.next(list, HomeScreen.class);
    }

    @Test
    public void noVideoOfTheAppShowsAddStoryThatOpensThePicker() throws Exception {
        // Stored under Movies/Camera, not the app's folder, so the list counts no video.
        addVideo("camera.mp4", "Camera", 1, 1000);
        MyVideoListActivity list = myCreations();
        assertEquals(View.VISIBLE, list.findViewById(R.id.addStoryLayout).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.list).getVisibility());
        list.findViewById(R.id.btnCreateStory).performClick();
        TestSupport.next(list, ImagesSelectorActivity.class);
        // The list closes itself after opening the picker.
        assertTrue(list.isFinishing());
    }

    @Test
    public void previewPlaysPausesSeeksAndRewindsAtTheEnd() throws Exception {
        Uri uri = addVideo("a.mp4", APP, 2, 1000);
        View root = preview().getWindow().getDecorView(), play = root.findViewById(R.id.btnPlay), area = root.findViewById(R.id.btnPlayContent);
        VideoView video = root.findViewById(R.id.videoview);
        SeekBar bar = root.findViewById(R.id.seekBar);
        assertEquals(uri.toString(), shadowOf(video).getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(this.app, uri);
        player.prepare();
        // The prepared listener is fired by hand with a player prepared on the same 2000 ms media.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals("00:00:02", text(root, R.id.tvRightSeek));
        // The bar's range is the duration in milliseconds.
        assertEquals(2000, bar.getMax());
        // Tapping the area toggles between playing and paused.
        area.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        video.seekTo(1500);
        // Lets the posted progress update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1500, bar.getProgress());
        // 1500 ms is truncated to one second.
        assertEquals("00:00:01", text(root, R.id.tvLeftSeek));
        area.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        // A user drag to 500 seeks the video there.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        assertEquals(500, video.getCurrentPosition());
        area.performClick();
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        assertFalse(video.isPlaying());
        // At completion both the bar and the video go to 100 ms, not 0.
        assertEquals(100, bar.getProgress());
        assertEquals(100, video.getCurrentPosition());
    }

    @Test
    public void formatTimePadsTheMinutesOfAnHourLongVideo() {
        // 3725000 ms is 3725 s: 1 h, 2 min, 5 s.
        assertEquals("01:02:05", VideoPreviewActivity.formatTime(3725000, true));
        assertEquals("01:02:05", SlideMakerActivity.formatTime(3725000L, true));
    }

    @Test
    public void shareSendsTheVideoAndDeleteRemovesItAndGoesHome() throws Exception {
        Uri uri = addVideo("a.mp4", APP, 1, 1000);
        // Reads the stored file path, so the deletion can be checked on disk.
        Cursor c = this.app.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        VideoPreviewActivity preview = preview();
        preview.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser, and the send intent rides inside it as EXTRA_INTENT.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(uri, send.getData());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=ph.talrolor.lovevideomaker"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        preview.findViewById(R.id.btnDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancle).performClick();
        assertTrue(file.exists());
        // Cancel deletes nothing and opens no screen.
        assertNull(shadowOf(preview).getNextStartedActivity());
        preview.findViewById(R.id.btnDelete).performClick();
        // Each delete tap shows a new dialog.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(file.exists());
        // The media row is gone as well as the file.
        assertEquals(0, this.app.getContentResolver().query(uri, null, null, null, null).getCount());
        assertEquals("Video Deleted!", ShadowToast.getTextOfLatestToast());
        TestSupport.next(preview, HomeScreen.class);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void deleteOnAndroid9HandsTheFileToTheMediaScannerAndOpensNoViewer() throws Exception {
        Uri uri = addVideo("a.mp4", APP, 1, 1000);
        VideoPreviewActivity preview = preview();
        File file = StorageUtils.getFileFromUri(this.app, uri);
        preview.findViewById(R.id.btnDelete).performClick();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is restored in finally even if the click throws;
        // otherwise later tests would run as API 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(file.exists());
        assertEquals("Video Deleted!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("video/*"));
        TestSupport.next(preview, HomeScreen.class);
        // After HomeScreen no further screen was started.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    /** Answers the rate dialog of a new preview; null when none came. */
    Intent rate(int stars) {
        preview();
        // Counting the shown dialogs before and after separates a new dialog from older ones.
        int shown = ShadowDialog.getShownDialogs().size();
        // At 1400 ms no dialog has appeared yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // At 1600 ms it should have appeared, which puts the delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        if (ShadowDialog.getShownDialogs().size() == shown) {
            return null;
        }
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(root, TextView.class, "Rate Love Video Maker"));
        ((RatingBar) find(root, RatingBar.class, null)).setRating(stars);
        find(root, Button.class, "Submit").performClick();
        // The answer's intent is taken from the application's queue of started activities.
        return shadowOf(this.app).getNextStartedActivity();
    }

    @Test
    public void rateDialogComesOnceAfterOneAndAHalfSeconds() throws Exception {
        addVideo("a.mp4", APP, 1, 1000);
        // Two stars open a mail intent.
        Intent mail = rate(2);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@mail.example", mail.getDataString());
        // A second preview shows no dialog once one has been answered.
        assertNull(rate(5));
        // Clearing the app_config preferences makes the dialog come again; five stars then open
        // the store page.
        this.app.getSharedPreferences("app_config", 0).edit().clear().commit();
        assertEquals("market://details?id=ph.talrolor.lovevideomaker", rate(5).getDataString());
    }
}
