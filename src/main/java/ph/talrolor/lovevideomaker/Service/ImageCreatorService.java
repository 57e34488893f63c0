package ph.talrolor.lovevideomaker.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ph.talrolor.lovevideomaker.ExApplication;
import ph.talrolor.lovevideomaker.e.SelectedMusic;
import ph.talrolor.lovevideomaker.theme.ProjectType;
import ph.talrolor.lovevideomaker.utils.AppUtils;
import ph.talrolor.lovevideomaker.utils.StorageUtils;

/**
 * Renders the slideshow frames: 30 per photo of AppUtils.selectedImageList, square at
 * ExApplication.videoWidth x videoHeight, as JPEGs img_00000.jpg, ... in StorageUtils.tempDir.
 * Of each photo but the last, the last 10 frames show the theme's transition to the next photo.
 * Each path is appended to ExApplication.imagePaths once its file is written; isImageComplete
 * turns true when all are. Started again (a theme change), it drops the render in progress and
 * starts over with the new theme.
 */
public class ImageCreatorService extends Service {
    private static final String TAG = ImageCreatorService.class.getSimpleName();
    public static final int FRAMES_PER_PHOTO = 30;
    public static final int TRANSITION_FRAMES = 10;
    /**
     * Read by other threads to learn when the render has ended, hence volatile. It is set false
     * before each worker starts, and set true only by a render that reaches its end without being
     * stopped.
     */
    public static volatile boolean isImageComplete = false;
    private Thread worker;
    /**
     * Written on the main thread and read by the worker between frames. It is volatile so the
     * worker sees a stop request.
     */
    private volatile boolean stopped;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // This must come first. The old worker still appends to imagePaths, so it has to have
        // ended before the list is cleared below.
        stopRender();
        String name = intent != null ? intent.getStringExtra("selected_theme") : null;
        // With no extra, for example a null intent, the theme falls back to the application's
        // current one.
        final ProjectType theme = name != null ? ProjectType.valueOf(name) : ExApplication.getInstance().theme;
        // The paths are copied here on the main thread, so the worker never reads
        // AppUtils.selectedImageList itself.
        final ArrayList<String> photos = new ArrayList<>();
        for (SelectedMusic item : AppUtils.selectedImageList) {
            photos.add(item.path);
        }
        isImageComplete = false;
        ArrayList<String> paths = ExApplication.getInstance().imagePaths;
        // The same lock that render takes for each append.
        synchronized (paths) {
            paths.clear();
        }
        this.stopped = false;
        this.worker = new Thread(new Runnable() {
            public void run() {
                render(photos, theme);
            }
        }, "ImageCreator");
        this.worker.start();
        // The system does not restart the service after it kills it.
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        stopRender();
        super.onDestroy();
    }

    // Asks the running render to stop and waits until it has.
    private void stopRender() {
        if (this.worker == null) {
            return;
        }
        this.stopped = true;
        this.worker.interrupt();
        try {
            this.worker.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
        this.worker = null;
    }

    private void render(ArrayList<String> photos, ProjectType theme) {
        int w = ExApplication.videoWidth;
        int h = ExApplication.videoHeight;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        ArrayList<String> paths = ExApplication.getInstance().imagePaths;
        int n = 0;
        // null when there are no photos. The loop then does not run, and the render ends complete
        // with no frames.
        Bitmap current = photos.isEmpty() ? null : fit(photos.get(0), w, h);
        for (int i = 0; i < photos.size(); i++) {
            // Photos are decoded one ahead, so each photo is decoded once and at most two are held
            // at a time.
            Bitmap next = i + 1 < photos.size() ? fit(photos.get(i + 1), w, h) : null;
            ProjectType transition = theme.forTransition(i);
            for (int j = 0; j < FRAMES_PER_PHOTO; j++) {
                // Checked before every frame, so a stop takes effect within one frame. Paths
                // already listed stay in the list.
                if (this.stopped) {
                    return;
                }
                canvas.drawColor(Color.BLACK);
                // With 30 and 10, t is negative for the first 20 frames and runs 0..9 over the
                // last 10.
                int t = j - (FRAMES_PER_PHOTO - TRANSITION_FRAMES);
                if (next != null && t >= 0) {
                    // progress 0.1 .. 1.0: the last frame shows only the next photo
                    transition.draw(canvas, current, next, (t + 1) / (float) TRANSITION_FRAMES, paint);
                } else {
                    canvas.drawBitmap(current, 0, 0, paint);
                }
                // n keeps counting across photos: three photos give img_00000 .. img_00089.
                File file = new File(StorageUtils.tempDir, String.format("img_%05d.jpg", n++));
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "frame not written: " + file, e);
                }
                synchronized (paths) {
                    paths.add(file.getAbsolutePath());
                }
            }
            // No later frame draws this photo, since next takes its place.
            current.recycle();
            current = next;
        }
        frame.recycle();
        // A stopped render leaves isImageComplete false, as onStartCommand set it.
        if (!this.stopped) {
            isImageComplete = true;
        }
    }

    /**
     * Decodes the photo downsampled (powers of 2, never below the frame size) and centres it in a
     * w x h black bitmap, scaled to fit with its aspect kept. An unreadable photo gives black.
     */
    private static Bitmap fit(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        // Finds the largest power of 2 that keeps both sides at least w and h. A 4000x3000 photo
        // for 720x720 gets 4 (1000x750); 8 would give 500x375. An unreadable file leaves it at 1.
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap src = decode(path, options);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        if (src != null) {
            // Fits the photo inside by the smaller ratio. For example, 1000x750 into 720x720 gives
            // 0.72, drawn 720x540 starting 90 px from the top.
            float scale = Math.min(w / (float) src.getWidth(), h / (float) src.getHeight());
            float dw = src.getWidth() * scale, dh = src.getHeight() * scale;
            canvas.drawBitmap(src, null, new RectF((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
            src.recycle();
        }
        return out;
    }

    // decodeStream over our own stream rather than decodeFile: under Robolectric's native graphics
    // decodeFile's close needs java.io opened to reflection (--add-opens).
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
