package ph.talrolor.lovevideomaker.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * The slideshow themes, each one transition from a photo to the next. Mix stays at ordinal 1
 * (AppUtils.themeIndex starts at 1) and takes the other themes in turn, photo after photo.
 * draw paints "to" over "from" at progress 0..1 (1 shows only "to"); both are canvas-sized.
 */
public enum ProjectType {
    Fade {
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            canvas.drawBitmap(from, 0, 0, paint);
            // Alpha runs 0..255: at progress 0.5 "to" is drawn at 128.
            paint.setAlpha(Math.round(255 * progress));
            canvas.drawBitmap(to, 0, 0, paint);
            // Reset so the shared paint leaves the next draw opaque.
            paint.setAlpha(255);
        }
    },
    Mix {
        // Only reached when called directly; the renderer asks forTransition for the real one.
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            Fade.draw(canvas, from, to, progress, paint);
        }
    },
    SlideLeft {
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            // Both slide left by x: at 0.25 on a 1000 px canvas, "from" sits at -250 and "to" at
            // 750.
            float x = progress * canvas.getWidth();
            canvas.drawBitmap(from, -x, 0, paint);
            canvas.drawBitmap(to, canvas.getWidth() - x, 0, paint);
        }
    },
    SlideUp {
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            float y = progress * canvas.getHeight();
            canvas.drawBitmap(from, 0, -y, paint);
            canvas.drawBitmap(to, 0, canvas.getHeight() - y, paint);
        }
    },
    ZoomIn {
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            canvas.drawBitmap(from, 0, 0, paint);
            canvas.save();
            // "to" grows about the centre from nothing at progress 0; save and restore keep this
            // scale off later draws.
            canvas.scale(progress, progress, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.drawBitmap(to, 0, 0, paint);
            canvas.restore();
        }
    },
    Circle {
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            canvas.drawBitmap(from, 0, 0, paint);
            // The radius grows to half the diagonal, so at 1 the circle covers the corners.
            float w = canvas.getWidth(), h = canvas.getHeight();
            Path circle = new Path();
            // Example: on a 1000x600 canvas the final radius is about 583.
            circle.addCircle(w / 2, h / 2, progress * (float) Math.hypot(w, h) / 2, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            canvas.drawBitmap(to, 0, 0, paint);
            canvas.restore();
        }
    },
    Wipe {
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            canvas.drawBitmap(from, 0, 0, paint);
            // The same rect as source and destination shows the left part of "to" in place,
            // unscaled.
            Rect part = new Rect(0, 0, Math.round(progress * canvas.getWidth()), canvas.getHeight());
            canvas.drawBitmap(to, part, part, paint);
        }
    };

    /**
     * Implementations leave the paint's alpha and the canvas state as they found them.
     */
    public abstract void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint);

    /**
     * The theme of transition k (0 = first photo to second). Mix takes the other themes in turn:
     * Fade, SlideLeft, SlideUp, ZoomIn, Circle, Wipe, Fade, ...
     */
    public ProjectType forTransition(int k) {
        if (this != Mix) {
            return this;
        }
        // k must be 0 or more, or the remainder goes negative. With 7 themes k is taken mod 6: i =
        // 0 gives Fade, i >= 1 skips Mix, and k = 6 wraps back to Fade.
        int i = k % (values().length - 1);
        return values()[i < Mix.ordinal() ? i : i + 1];
    }
}
