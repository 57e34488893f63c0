/*
 * Tests saving a slideshow as a video, from the save dialog in SlideMakerActivity through the
 * frame-rendering ImageCreatorService to StoryCreateActivity's ffmpeg encoding. Three solid-colour
 * 400x300 photos go into AppUtils.selectedImageList before each test, and StatFs reports enough
 * free space. saveAs() names the video and starts the rendering service by hand, and
 * waitFinished() advances the main looper until the creation screen closes. The end-to-end test
 * reads the result back from MediaStore and checks it with an ffprobe process on the host. Other
 * tests check the ffmpeg arguments built by startEncoding and the refusals of the save dialog.
 */
package ph.talrolor.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ph.talrolor.lovevideomaker.Service.ImageCreatorService;
import ph.talrolor.lovevideomaker.e.SelectedMusic;
import ph.talrolor.lovevideomaker.utils.AppUtils;
import ph.talrolor.lovevideomaker.utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveVideoTest {
    ExApplication app;

    @Before
    public void setUp() throws Exception {
        this.app = TestSupport.setUp();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Uri uri = TestSupport.addPhoto("p" + i + ".jpg", 400, 300, colors[i], 100 + i);
            // The photo's MediaStore id is the last segment of its content URI.
            AppUtils.selectedImageList.add(new SelectedMusic(Long.parseLong(uri.getLastPathSegment()),
                    new File(this.app.getFilesDir(), "DCIM/p" + i + ".jpg").getAbsolutePath()));
        }
        // 1 GiB free on the data partition
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
    }

    // Saves the slideshow under the name and opens the creation screen while its frames render
    StoryCreateActivity saveAs(String name) {
        SlideMakerActivity slides = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
        // Captures the service intent that SlideMakerActivity sends during setup. Robolectric only
        // records it, so it is started below with buildService.
        Intent render = shadowOf(this.app).getNextStartedService();
        slides.findViewById(R.id.btnSave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(slides.isFinishing());
        // Starts the service only after Save, so StoryCreateActivity exists to follow the frames.
        Robolectric.buildService(ImageCreatorService.class, render).create().startCommand(0, 1);
        return TestSupport.next(slides, StoryCreateActivity.class);
    }

    static void waitFinished(StoryCreateActivity story) throws InterruptedException {
        // Each round advances the main looper by 1 s of virtual time and sleeps 50 ms of real time
        // so that background encoding can progress. It stops when the screen finishes or after 120
        // s of wall-clock time.
        for (long end = System.currentTimeMillis() + 120000; !story.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void savedSlideshowIsSixSecondMp4InMediaStoreAndOpensPreview() throws Exception {
        StoryCreateActivity story = saveAs("Our day");
        List<Integer> shown = new ArrayList<>();
        ((TextView) story.findViewById(R.id.perTxt)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Each shown value is text such as "42 %", which is stored as 42.
                shown.add(Integer.parseInt(s.toString().replace(" %", "")));
            }
        });
        story.onBackPressed();
        // Back is refused while creating: a toast shows and the screen stays open.
        assertEquals("Wait untill your video will be complete", ShadowToast.getTextOfLatestToast());
        assertFalse(story.isFinishing());
        waitFinished(story);
        // ffmpeg's output time (microseconds) is shown as a growing share of the 6 s that ends near
        // 100 %, not as the fallback 99 % alone
        for (int i = 1; i < shown.size(); i++) {
            // Percentages never go down from one update to the next.
            assertTrue(shown.toString(), shown.get(i) >= shown.get(i - 1));
        }
        int last = shown.get(shown.size() - 1);
        assertTrue(shown.toString(), shown.get(0) < last && last >= 90 && last <= 100);
        Intent preview = shadowOf(story).getNextStartedActivity();
        assertNotNull("no video was made", preview);
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(AppUtils.videoUri.toString(), preview.getStringExtra("videopath"));
        String path;
        try (Cursor c = this.app.getContentResolver().query(AppUtils.videoUri, new String[]{"_data", "bucket_display_name", "_display_name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            path = c.getString(0);
            // The video is filed in the "Love Video Maker" bucket under the chosen name plus
            // ".mp4".
            assertEquals("Love Video Maker", c.getString(1));
            assertEquals("Our day.mp4", c.getString(2));
        }
        int size = AppUtils.getVideoSize(this.app);
        // Runs ffprobe on the host, which must be on the PATH, to read the stream's width and
        // height and the file's duration.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height:format=duration",
                "-of", "default=nw=1", path).redirectErrorStream(true).start();
        String out = new String(probe.getInputStream().readAllBytes());
        assertEquals(0, probe.waitFor());
        // Width and height both equal AppUtils.getVideoSize, so the video is square.
        assertTrue(out, out.contains("width=" + size + "\nheight=" + size + "\n"));
        double seconds = Double.parseDouble(out.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        // The movie length is 6 s, and a 0.2 s tolerance allows for frame rounding.
        assertEquals(6.0, seconds, 0.2);
        // After success, the temp and output directories are empty and the selected list and
        // ffmpeg arguments are cleared.
        assertEquals(0, StorageUtils.tempDir.list().length);
        assertTrue(AppUtils.selectedImageList.isEmpty());
        assertNull(AppUtils.ffmpegArgs);
        assertEquals(0, StorageUtils.outputDir.list().length);
    }

    @Test
    public void aNameFfmpegCannotWriteEndsOnHomeWithAMessage() throws Exception {
        // the slash names a folder that is not there
        StoryCreateActivity story = saveAs("Our/day");
        waitFinished(story);
        assertEquals("Video creation failed!", ShadowToast.getTextOfLatestToast());
        TestSupport.next(story, HomeScreen.class);
    }

    @Test
    public void aScreenClosedWhileFramesRenderNeverEncodes() {
        // The creation screen is destroyed before the frames are marked complete.
        Robolectric.buildActivity(StoryCreateActivity.class).setup().destroy();
        ImageCreatorService.isImageComplete = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // video.txt is the concat list passed to ffmpeg as input, so its absence shows that no
        // encode began.
        assertFalse(new File(StorageUtils.tempDir, "video.txt").exists());
    }

    String args(SlideMakerActivity slides, boolean music, boolean frame, int musicLength, int start) {
        slides.hasMusic = music;
        slides.hasFrame = frame;
        slides.totalDuration = musicLength;
        slides.startPosition = start;
        slides.framePath = "/f.png";
        AppUtils.musicPath = "/m.mp3";
        AppUtils.videoPath = "/v.mp4";
        // startEncoding clears AppUtils.musicPath after it builds AppUtils.ffmpegArgs, and the
        // arguments are joined with spaces for comparison.
        slides.startEncoding();
        assertNull(AppUtils.musicPath);
        return String.join(" ", AppUtils.ffmpegArgs);
    }

    @Test
    public void encodingArgumentsFollowMusicAndFrame() {
        SlideMakerActivity slides = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
        assertEquals(6, slides.movieLength);
        String list = new File(StorageUtils.tempDir, "video.txt").getAbsolutePath();
        // The frames are read as a concat list at 15 frames per second and encoded at 30.
        String in = "-y -r 15.0 -f concat -safe 0 -i " + list;
        String x264 = " -vcodec libx264 -r 30 -pix_fmt yuv420p ";
        // Without music or a frame, only the frame list and the x264 options remain.
        assertEquals(in + x264 + "-preset ultrafast /v.mp4", args(slides, false, false, 0, 0));
        // A frame becomes a second input laid over the video at 0,0.
        assertEquals(in + " -i /f.png -filter_complex overlay=0:0" + x264 + "-preset ultrafast /v.mp4", args(slides, false, true, 0, 0));
        // 5.999 s of music left for a 6 s movie: the video keeps its length
        assertEquals(in + " -ss 4 -i /m.mp3 -map 0:0 -map 1:0 -vcodec libx264 -acodec aac -r 30 -pix_fmt yuv420p -strict experimental -preset ultrafast /v.mp4",
                args(slides, true, false, 9999, 4000));
        // With both a frame and music, the frame is input 1 and the music is input 2, offset by
        // -ss 4 from a start of 4000 ms. Here 10000 − 4000 leaves 6 s of music, and -shortest is
        // added.
        assertEquals(in + " -i /f.png -filter_complex overlay=0:0 -ss 4 -i /m.mp3 -map 0:0 -map 1:0 -map 2:0 -vcodec libx264 -acodec aac -r 30 -pix_fmt yuv420p -strict experimental -shortest -preset ultrafast /v.mp4",
                args(slides, true, true, 10000, 4000));
    }

    @Test
    public void saveRefusesEmptyNameAndLowStorage() {
        SlideMakerActivity slides = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
        slides.findViewById(R.id.btnSave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edtInput);
        TextView count = dialog.findViewById(R.id.txtCharCount);
        name.setText("Our day");
        // The counter pads the length to two digits out of 30, so 7 characters read "07/30".
        assertEquals("07/30", count.getText().toString());
        name.setText("");
        assertEquals("00/30", count.getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(dialog.isShowing());
        // OK with an empty name turns the hint red and keeps the dialog open, and no encoding
        // arguments are built.
        assertEquals(Color.RED, name.getCurrentHintTextColor());
        assertFalse(slides.isFinishing());
        assertNull(AppUtils.ffmpegArgs);
        dialog.dismiss();
        // exactly 100 MiB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 25600, 25600);
        slides.findViewById(R.id.btnSave).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // 100 MiB free counts as not enough space, so Save shows a message instead of the name
        // dialog.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("not have enough space"));
    }
}
