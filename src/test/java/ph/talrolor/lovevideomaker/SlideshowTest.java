/*
 * Robolectric tests of the slide-making screen and of ImageCreatorService, which renders the
 * selected photos into square frame files. setUp stores three one-colour photos in the media
 * provider and in AppUtils.selectedImageList, then builds SlideMakerActivity. startService hands
 * the intent the screen last started to one shared service instance, and waitRendered polls the
 * static isImageComplete flag. The tests then decode frames from app.imagePaths and compare pixels
 * with a tolerance. Time passes only when the tests advance the main looper's clock with idleFor,
 * so playback timings are checked in virtual milliseconds.
 */
package ph.talrolor.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import ph.talrolor.lovevideomaker.Service.ImageCreatorService;
import ph.talrolor.lovevideomaker.e.SelectedMusic;
import ph.talrolor.lovevideomaker.utils.AppUtils;
import ph.talrolor.lovevideomaker.utils.StorageUtils;

/**
 * NATIVE graphics draws and decodes real pixels, which the getPixel colour checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {
    ExApplication app;
    ActivityController<SlideMakerActivity> controller;
    SlideMakerActivity screen;
    ServiceController<ImageCreatorService> service;
    /**
     * Side of the square video in pixels; every frame is expected to be size by size.
     */
    int size;

    @Before
    public void setUp() throws Exception {
        // Resets static project state and registers the media provider; it must run before
        // addPhoto inserts rows.
        this.app = TestSupport.setUp();
        // the red photo is wide: fitted, it has black above and below
        int[][] photos = {{200, 100, Color.RED}, {120, 120, Color.GREEN}, {120, 120, Color.BLUE}};
        for (int i = 0; i < 3; i++) {
            // Each photos row is width, height, colour; dateAdded i orders the three photos 0, 1,
            // 2.
            long id = ContentUris.parseId(TestSupport.addPhoto("p" + i + ".jpg", photos[i][0], photos[i][1], photos[i][2], i));
            // The path matches where addPhoto writes the JPEG: the files dir, then DCIM, then the
            // name.
            AppUtils.selectedImageList.add(new SelectedMusic(id, this.app.getFilesDir() + "/DCIM/p" + i + ".jpg"));
        }
        // setup() takes the activity through create, start and resume with the three photos
        // already selected.
        this.controller = Robolectric.buildActivity(SlideMakerActivity.class, new Intent(this.app, SlideMakerActivity.class)).setup();
        this.screen = this.controller.get();
        this.size = AppUtils.getVideoSize(this.app);
    }

    // runs the intent last recorded, on the one service
    void startService(String theme) {
        // Takes the next recorded start intent off the application's queue; the assert checks the
        // screen asked for this theme.
        Intent intent = shadowOf(this.app).getNextStartedService();
        assertEquals(theme, intent.getStringExtra("selected_theme"));
        // Built only once, so a later start command reaches the same instance, as a restarted
        // render would.
        if (this.service == null) {
            this.service = Robolectric.buildService(ImageCreatorService.class, intent).create();
        }
        // Flags 0, start id 1.
        this.service.withIntent(intent).startCommand(0, 1);
    }

    void waitRendered() throws Exception {
        TestSupport.await(() -> ImageCreatorService.isImageComplete);
        // Three photos at 30 frames each make 90 frames.
        assertEquals(90, this.app.imagePaths.size());
    }

    Bitmap frame(int n) {
        return BitmapFactory.decodeFile(this.app.imagePaths.get(n));
    }

    // the pixel of frame n is near the colour
    void assertColor(int color, int n, int x, int y) {
        // d adds up the colour distance; the alpha byte is not compared.
        int p = frame(n).getPixel(x, y), d = 0;
        // b = 0, 8, 16 picks the blue, green and red bytes. For example, pure red against
        // 0xFFF01010 gives 15 + 16 + 16 = 47, which passes.
        for (int b = 0; b < 24; b += 8) {
            d += Math.abs((color >> b & 255) - (p >> b & 255));
        }
        assertTrue(Integer.toHexString(p), d < 90);
    }

    void open(int panelButton, int list) throws Exception {
        view(panelButton).performClick();
        // The list's adapter arrives later, so this polls rather than reading it at once.
        TestSupport.await(() -> ((RecyclerView) view(list)).getAdapter() != null);
    }

    View row(int list, int position) {
        // Lets the RecyclerView lay out its rows; a row not yet laid out has no view holder and
        // the next line would throw.
        idleFor(100);
        return ((RecyclerView) view(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends View> T view(int id) {
        return this.screen.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void serviceWritesThirtyFramesPerPhotoWithTheMixedTransitions() throws Exception {
        // Set to true first, so the assert below shows that starting the service clears it.
        ImageCreatorService.isImageComplete = true;
        startService("Mix");
        assertFalse(ImageCreatorService.isImageComplete);
        waitRendered();
        assertEquals(StorageUtils.tempDir, new File(this.app.imagePaths.get(0)).getParentFile());
        for (int n = 0; n < 90; n++) {
            Bitmap frame = frame(n);
            assertEquals(this.size + "x" + this.size, frame.getWidth() + "x" + frame.getHeight());
        }
        int mid = this.size / 2;
        // The 200x100 red photo fitted into the square is red in the middle and black at y = 10.
        assertColor(Color.RED, 0, mid, mid);
        assertColor(Color.BLACK, 0, mid, 10);
        // By frame 29 the first slide has become the green square, edge to edge.
        assertColor(Color.GREEN, 29, mid, 10);
        assertColor(Color.BLUE, 89, mid, mid);
        // Mix: red fades into green, then blue slides in from the right
        assertColor(Color.rgb(102, 153, 0), 25, mid, mid);
        // At frame 55 the left edge is still green while blue covers the right.
        assertColor(Color.GREEN, 55, 10, mid);
        assertColor(Color.BLUE, 55, this.size - 10, mid);
    }

    @Test
    public void themeTapSavesItAndRestartsTheRender() throws Exception {
        startService("Mix");
        waitRendered();
        open(R.id.lbtnTheme, R.id.rctheme);
        // Row 2 is SlideLeft; the choice is applied, saved and indexed.
        row(R.id.rctheme, 2).performClick();
        assertEquals("SlideLeft", this.app.theme.name());
        assertEquals("SlideLeft", this.app.getSavedTheme());
        assertEquals(2, AppUtils.themeIndex);
        assertTrue("resetSlides dropped the frames", this.app.imagePaths.isEmpty());
        assertTrue("and plays", view(R.id.btnstop).isShown());
        // Consumes the restart intent that the tap caused.
        startService("SlideLeft");
        // Fade is tapped while that render runs
        row(R.id.rctheme, 0).performClick();
        // The Fade intent goes to the same service instance while the SlideLeft render is still
        // running.
        startService("Fade");
        waitRendered();
        // frame 55 fades green into blue where Mix slid
        assertColor(Color.rgb(0, 102, 153), 55, 10, this.size / 2);
        assertEquals(this.app.getColor(R.color.colorPrimary), ((ColorDrawable) row(R.id.rctheme, 0).getBackground()).getColor());
    }

    @Test
    public void playShowsTheFramesAsTheyArriveAndStopOrBackEndIt() throws Exception {
        SeekBar bar = view(R.id.seekBarplayer);
        View play = view(R.id.btnPlay);
        play.performClick();
        idleFor(1000);
        // Play was pressed before any frame existed, so progress stays at 0.
        assertEquals("no frame rendered yet: it waits", 0, bar.getProgress());
        startService("Mix");
        waitRendered();
        // 67 ms a tick at 2 s slides (Robolectric's 15 ms frames add a little)
        idleFor(3000);
        int shown = bar.getProgress();
        // 3000 / 67 is about 45 ticks; the lower bound of 30 allows for slack.
        assertTrue("" + shown, shown > 30 && shown <= 45);
        // Seconds shown are frames × 2 / 30, truncated; for example, 40 frames give 80 / 30 = 2,
        // which is "00:02".
        assertEquals(String.format("00:%02d", shown * 2 / 30), text(R.id.tvLeftSeek));
        // Three photos at 2 s each make 6 s.
        assertEquals("00:06", text(R.id.tvRightSeek));
        Bitmap preview = ((BitmapDrawable) ((ImageView) view(R.id.previewImageView)).getDrawable()).getBitmap();
        // Progress counts frames shown, so the last one shown has index shown - 1.
        assertTrue(preview.sameAs(frame(shown - 1)));
        view(R.id.btnstop).performClick();
        assertTrue(play.isShown());
        idleFor(1000);
        assertTrue("the tick already posted runs once, from 0", bar.getProgress() <= 1);
        play.performClick();
        idleFor(500);
        // Back stops playback too: 3 s later the bar has not moved past 1.
        this.screen.onBackPressed();
        idleFor(3000);
        assertTrue(bar.getProgress() <= 1);
        // played to the end it rewinds and stops
        play.performClick();
        // 10 s is more than the 6 s of frames, so playback reaches the end.
        idleFor(10000);
        assertEquals(0, bar.getProgress());
        assertTrue(play.isShown());
        // a screen closed while it plays stops ticking
        play.performClick();
        idleFor(500);
        this.controller.destroy();
        int at = bar.getProgress();
        idleFor(1000);
        // After destroy no tick moves the bar.
        assertEquals(at, bar.getProgress());
    }

    @Test
    public void threePhotosAtThreeSecondsMakeANineSecondMovie() throws Exception {
        view(R.id.lbtnTimer).performClick();
        SeekBar timer = view(R.id.sldTimer);
        idleFor(100);
        // the user taps the bar (1..4) at 3
        float x = timer.getPaddingLeft() + (timer.getWidth() - timer.getPaddingLeft() - timer.getPaddingRight()) * 2 / 3f;
        long t = android.os.SystemClock.uptimeMillis();
        timer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        timer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        // Three photos at 3 s each make 9 s.
        assertEquals("Movie Length : 9 Sec.", text(R.id.txtMovieLength));
        assertTrue(text(R.id.txtSlideDuration).contains("3"));
        assertEquals(9, AppUtils.totalSeconds);
        // A programmatic setProgress is not from the user, so the length stays 9.
        timer.setProgress(1);
        assertEquals("not the user's change", 9, AppUtils.totalSeconds);
        startService("Mix");
        waitRendered();
        view(R.id.btnPlay).performClick();
        idleFor(3000);
        // 3000 ms over 30 frames is 100 ms a tick, so 3000 ms show at most 30 frames.
        assertTrue("100 ms a tick at 3 s slides", ((SeekBar) view(R.id.seekBarplayer)).getProgress() <= 30);
        assertEquals("00:09", text(R.id.tvRightSeek));
    }

    @Test
    public void frameTwoIsWrittenAtTheVideoSizeAndNoneClearsIt() throws Exception {
        open(R.id.lbtnFrame, R.id.rcFrame);
        // Four rows; row 0 is none, per the test's name.
        assertEquals(4, ((RecyclerView) view(R.id.rcFrame)).getAdapter().getItemCount());
        row(R.id.rcFrame, 2).performClick();
        ImageView overlay = view(R.id.idframe);
        // The overlay bitmap loads off the main thread, so this polls until it is present.
        TestSupport.await(() -> overlay.getDrawable() != null && ((BitmapDrawable) overlay.getDrawable()).getBitmap() != null);
        Bitmap frame = BitmapFactory.decodeFile(StorageUtils.frameDir + "/frames.png");
        assertEquals(this.size + "x" + this.size, frame.getWidth() + "x" + frame.getHeight());
        row(R.id.rcFrame, 0).performClick();
        // None leaves a BitmapDrawable that holds no bitmap.
        assertNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());
        assertFalse(this.screen.hasFrame);
    }
}
