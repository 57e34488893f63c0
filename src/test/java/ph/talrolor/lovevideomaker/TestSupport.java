package ph.talrolor.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import quanomex.h.SelectionManager;

import ph.talrolor.lovevideomaker.Service.ImageCreatorService;
import ph.talrolor.lovevideomaker.utils.AppUtils;
import ph.talrolor.lovevideomaker.utils.StorageUtils;

/**
 * What the tests share: the device's part (the media provider, photos and tracks on the phone) and
 * a reset of the project state that lives in static fields between tests.
 */
public class TestSupport {

    public static ExApplication setUp() {
        // Registered first, so MediaStore calls made during the tests reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // These statics outlive a test and would otherwise carry the previous test's project into
        // the next.
        AppUtils.selectedImageList.clear();
        SelectionManager.selectedPaths.clear();
        SelectionManager.limitReached = false;
        AppUtils.musicPath = null;
        AppUtils.musicName = null;
        AppUtils.videoPath = null;
        AppUtils.videoUri = null;
        AppUtils.ffmpegArgs = null;
        AppUtils.selectedIndex = 0;
        AppUtils.totalSeconds = 0;
        // False, so a wait on it passes only after a new render finishes.
        ImageCreatorService.isImageComplete = false;
        ExApplication app = (ExApplication) RuntimeEnvironment.getApplication();
        // Built only for what its constructor does; the instance is not kept.
        new StorageUtils(app);
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs posted work until the condition holds, for at most 30 s: AsyncTasks, Glide and the
     * frame renderer work on real threads.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep. The 20 ms pause lets background threads run,
        // and each idle delivers what they posted to the main looper.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
        // One more idle runs work that was posted along with the condition becoming true.
        idle();
    }

    /**
     * A photo as a camera leaves it: a JPEG of one colour in the media store's images table.
     */
    public static Uri addPhoto(String name, int width, int height, int color, long dateAdded) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 brings colours back only near their value, hence the tolerance in
            // assertColor.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The tests pass small ordinals here, which are used only for ordering.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * A real MP3 of the given length made with ffmpeg, put in the audio table and made playable
     * for Robolectric's MediaPlayer by its path and its content uri.
     */
    public static Uri addTrack(String name, int seconds, long dateAdded) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Music");
        dir.mkdirs();
        File file = new File(dir, name);
        // Needs ffmpeg on the PATH. It makes a 440 Hz sine, and -q:a 9 is the lowest VBR quality,
        // which keeps the file small.
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-q:a", "9", file.getAbsolutePath()).redirectErrorStream(true).redirectOutput(new File(dir, "ffmpeg.log")).start();
        // A nonzero exit fails the test; the tool's output is kept in ffmpeg.log.
        assertEquals(0, process.waitFor());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.DURATION, seconds * 1000L);
        values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Duration in ms and a preparation delay of 0.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0);
        // Registered under both the path and the uri, since the player may be given either one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), info);
        return uri;
    }

    /**
     * Checks that the activity started the given screen, and starts it as the system would.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent, so each call checks the next start in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
