/*
 * Drives ImageEditingActivity under Robolectric with native graphics, checking each result as
 * pixels. Each test first puts one 400x300 photo into the media store and
 * AppUtils.selectedImageList. It then opens the editor, taps its buttons, swipes its views and
 * reads colours from the edit frame drawn into a bitmap. The tests cover saving to JPEG, a failed
 * save, leaving without saving, the adjustment sliders, drawing and erasing, and text stickers.
 */
package ph.talrolor.lovevideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ConfigurationInfo;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.*;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ph.talrolor.lovevideomaker.customview.StickerView;
import ph.talrolor.lovevideomaker.e.SelectedMusic;
import ph.talrolor.lovevideomaker.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditingTest {
    ExApplication app;
    File photo;

    @Before
    public void setUp() throws Exception {
        this.app = TestSupport.setUp();
        long id = ContentUris.parseId(TestSupport.addPhoto("edit.jpg", 400, 300, Color.rgb(100, 120, 140), 1000));
        this.photo = new File(this.app.getFilesDir(), "DCIM/edit.jpg");
        // Index 0 of the shared list is the photo the editor opens.
        AppUtils.selectedImageList.add(new SelectedMusic(id, this.photo.getAbsolutePath()));
        AppUtils.selectedIndex = 0;
        ConfigurationInfo ci = new ConfigurationInfo();
        // This declares OpenGL ES 2.0 in the device configuration that the activity manager
        // reports.
        ci.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, so it is torn down to let the next test start with
        // a fresh one.
        Glide.tearDown();
    }

    // As ArrangeImageScreen starts it; the views are set up once Glide delivers the photo
    ImageEditingActivity open() throws Exception {
        ImageEditingActivity ed = Robolectric.buildActivity(ImageEditingActivity.class,
                new Intent(this.app, ImageEditingActivity.class)).setup().get();
        // The editor's views exist only after the photo has loaded, so the test waits until
        // saveButton is set.
        TestSupport.await(() -> ed.saveButton != null);
        return ed;
    }

    static void touch(View v, int action, float x, float y) {
        // Events are built with a down time of 0 and the current uptime, and go through the view's
        // normal touch dispatch.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void swipe(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        // The idle lets any work posted by the handlers run before the test reads the result.
        TestSupport.idle();
    }

    static int shown(View frame, int x, int y) {
        // Drawing the frame into its own bitmap gives what it shows, whether or not a window is
        // attached.
        Bitmap b = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    @Test
    public void saveWritesTheFrameAsJpegOverThePhotoAndReturnsOk() throws Exception {
        ImageEditingActivity ed = open();
        int side = AppUtils.getScreenWidth(ed);
        // The edit frame is square at the stored screen width.
        assertEquals(side, ed.editFrame.getHeight());
        ed.saveButton.performClick();
        // The save may finish on a later loop pass, so the test waits for finishing before it
        // reads the result code.
        TestSupport.await(ed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(this.photo.getAbsolutePath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(ed.editFrame.getWidth(), saved.getWidth());
        assertEquals(side, saved.getHeight());
        // 400x300 fitted: the photo in the middle, the frame's ground above it
        assertEquals(140, Color.blue(saved.getPixel(side / 2, side / 2)), 8);
        // For a side of 320, the photo fits as 320x240 with 40 rows of ground above it, so row 2
        // is ground and the centre is photo.
        assertNotEquals(140, Color.blue(saved.getPixel(side / 2, 2)), 8);
    }

    @Test
    public void saveIntoAFolderThatIsGoneSaysSoAndStays() throws Exception {
        ImageEditingActivity ed = open();
        // the photo's folder is removed while it is edited
        this.photo.delete();
        // With the folder gone, the save has nowhere to write, which forces the error path.
        this.photo.getParentFile().delete();
        ed.saveButton.performClick();
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error in saving image", ShadowToast.getTextOfLatestToast());
        // A failed save keeps the editor open so the edit is not lost.
        assertFalse(ed.isFinishing());
    }

    @Test
    public void backAndBackButtonLeaveThePhotoAndReturnCanceled() throws Exception {
        byte[] before = Files.readAllBytes(this.photo.toPath());
        ImageEditingActivity ed = open();
        ed.backButton.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ed).getResultCode());
        // A second editor is opened because the first one finished on the Back button.
        ed = open();
        ed.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ed).getResultCode());
        TestSupport.idle();
        assertTrue(ed.isFinishing());
        // The file's bytes are the same as before, so neither way out wrote anything.
        assertArrayEquals(before, Files.readAllBytes(this.photo.toPath()));
    }

    @Test
    public void adjustmentTickKeepsTheLookAndBackDropsToTheKeptOne() throws Exception {
        ImageEditingActivity ed = open();
        View frame = ed.editFrame;
        SeekBar bar = ed.adjustmentSeekBar;
        int original = shown(frame, 160, 160);
        ed.adjustmentButton.performClick();
        TestSupport.idle();
        // A swipe from the middle to 90% of the bar raises the adjustment, which has to change the
        // pixel.
        swipe(bar, bar.getWidth() / 2f, 10, bar.getWidth() * 0.9f, 10);
        int kept = bar.getProgress();
        int contrasted = shown(frame, 160, 160);
        assertNotEquals(original, contrasted);
        ed.saveEditButton.performClick();
        // The tick keeps the new look on the frame.
        assertEquals(contrasted, shown(frame, 160, 160));

        ed.adjustmentButton.performClick();
        TestSupport.idle();
        // Reopening shows the kept value, not a reset bar.
        assertEquals(kept, bar.getProgress());
        ed.brightnessButton.performClick();
        swipe(bar, bar.getWidth() / 2f, 10, bar.getWidth() * 0.8f, 10);
        assertNotEquals(contrasted, shown(frame, 160, 160));
        ed.closeEditButton.performClick();
        // Closing drops the brightness change and goes back to the look last ticked.
        assertEquals(contrasted, shown(frame, 160, 160));
        ed.adjustmentButton.performClick();
        ed.saveEditButton.performClick();
        // Ticking without touching the bar must not bring back the value that was dropped.
        assertEquals("the dropped brightness came back", contrasted, shown(frame, 160, 160));

        // reopened, the bar shows the adjustment last chosen, on its own range
        ed.adjustmentButton.performClick();
        ed.saturationButton.performClick();
        ed.saveEditButton.performClick();
        ed.adjustmentButton.performClick();
        assertEquals("Saturation", ed.adjustmentLabel.getText().toString());
        // The bar takes saturation's range, 512, and the saved saturation value.
        assertEquals(512, bar.getMax());
        assertEquals(ed.savedSaturation, bar.getProgress());
    }

    @Test
    public void drawnPathsAreKeptOnTickAndRestoredOnBack() throws Exception {
        ImageEditingActivity ed = open();
        View frame = ed.editFrame;
        ed.drawButton.performClick();
        ed.drawColorButton.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((ViewGroup) swatches.getChildAt(0)).getChildAt(5).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        int picked = ((ColorDrawable) ed.drawColorButton.getBackground()).getColor();
        // The picked colour is compared with red to show the pick replaced it.
        assertNotEquals(Color.RED, picked);
        swipe(ed.drawView, 40, 100, 280, 100);
        // A stroke along row 100 paints the picked colour where it crosses x 160.
        assertEquals(picked, shown(frame, 160, 100));
        ed.saveEditButton.performClick();

        ed.drawButton.performClick();
        swipe(ed.drawView, 40, 200, 280, 200);
        ed.eraseButton.performClick();
        // The erase stroke runs down x 160 and crosses both lines: it clears the point at row 100
        // and leaves the line at row 200 outside it.
        swipe(ed.drawView, 160, 60, 160, 240);
        assertNotEquals(picked, shown(frame, 160, 100));
        assertEquals(picked, shown(frame, 100, 200));
        ed.colorButton.performClick();
        swipe(ed.drawView, 40, 150, 280, 150);
        // After switching back to paint, a new stroke is drawn in the picked colour again.
        assertEquals("Paint after Erase still erases", picked, shown(frame, 160, 150));
        ed.closeEditButton.performClick();
        // Closing restores the ticked line at row 100 and drops the uncommitted line at row 200.
        assertEquals(picked, shown(frame, 160, 100));
        assertNotEquals(picked, shown(frame, 100, 200));
    }

    // xxhdpi: the sticker's text is drawn at the field's text size, not density times it
    @Test
    @Config(qualifiers = "xxhdpi")
    public void textStickerIsAddedAndItsDeleteControlRemovesIt() throws Exception {
        ImageEditingActivity ed = open();
        ed.addTextButton.performClick();
        TestSupport.idle();
        RecyclerView fonts = ed.textDialog.findViewById(R.id.rcfont);
        Object first = ed.textInput.getTypeface();
        // Picking the second font has to change the input field's typeface.
        fonts.getChildAt(1).performClick();
        assertNotEquals(first, ed.textInput.getTypeface());
        ed.textDialog.findViewById(R.id.btnChangeTextColor).performClick();
        ((SeekBar) ed.textDialog.findViewById(R.id.colorText)).setProgress(2);
        ed.textInput.setText("Love you forever and always");
        TestSupport.idle();
        ed.textDialog.findViewById(R.id.btnSaveText).performClick();
        TestSupport.idle();
        // The new sticker is the last child added to the frame.
        StickerView sticker = (StickerView) ed.editFrame.getChildAt(ed.editFrame.getChildCount() - 1);
        Bitmap text = ed.stickerBitmap;
        int w = text.getWidth(), h = text.getHeight(), top = -1, bottom = -1;
        int[] px = new int[w * h];
        text.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            if (px[i] == 0xFFF44336) {
                // The first and last rows holding the expected text colour mark where the glyphs
                // start and end.
                top = top < 0 ? i / w : top;
                bottom = i / w;
            }
        }
        // A blank row above and below the text shows no glyph was cut off at the bitmap's edge.
        assertTrue("text cut off: " + top + ".." + bottom, top > 0 && bottom < h - 1);
        // The delete control: the top-left corner of the sticker (centred, at most 3/4 of the frame)
        float scale = Math.min(1f, 0.75f * Math.min((float) sticker.getWidth() / w, (float) sticker.getHeight() / h));
        touch(sticker, MotionEvent.ACTION_DOWN, (sticker.getWidth() - w * scale) / 2, (sticker.getHeight() - h * scale) / 2);
        // A single press on that corner removes the sticker from the frame.
        assertEquals(-1, ed.editFrame.indexOfChild(sticker));
    }
}
