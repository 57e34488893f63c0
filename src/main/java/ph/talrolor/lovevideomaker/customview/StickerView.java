/*
 * Shows one bitmap through a Matrix that maps bitmap pixels to view pixels, and draws a frame and
 * a delete icon on it while in edit. A touch first tests the delete control, then whether it lands
 * on the bitmap. A hit calls the listener's onEdit and onTop and brings the view to the front.
 * Each gesture copies the matrix into savedMatrix at its start, and every move rebuilds the matrix
 * from that copy: one finger translates it, two fingers scale and rotate it about their starting
 * midpoint. setOperationListener must be called before the first touch that reaches the delete
 * control or the bitmap, because the listener is used without a null check.
 */
package ph.talrolor.lovevideomaker.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import ph.talrolor.lovevideomaker.R;

// A bitmap over the photo: one finger moves it, two fingers zoom and rotate it.
// While in edit it shows its frame and a delete control on its top-left corner.
public class StickerView extends View {
    private Bitmap bitmap;
    private final Bitmap deleteIcon;
    private final Matrix matrix = new Matrix();
    /**
     * Copy of matrix taken when a gesture starts; each move applies the total change since then to
     * it, so the steps of a gesture do not pile up.
     */
    private final Matrix savedMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteSize;
    private boolean inEdit = false;
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger zoom and rotate.
     */
    private int touchMode = 0;
    private final PointF lastPoint = new PointF();
    private final PointF midPoint = new PointF();
    private float oldDistance = 1.0f;
    private float oldRotation = 0.0f;
    private StickerOperationListener operationListener;

    public interface StickerOperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // 32 dp. The icon is drawn with half of this as its radius, but a touch counts as a tap on
        // it anywhere within the full size of the corner, so the area that takes the tap is twice
        // as wide as the icon.
        this.deleteSize = 32 * density;
        this.deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.closeblack);
        this.framePaint.setColor(Color.WHITE);
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.operationListener = listener;
    }

    // First layout: centre the bitmap, shrunk to at most 3/4 of the view
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only on the first layout and only if a bitmap is already set. For example, a
        // 1000x500 bitmap in an 800x800 view gets min(0.8, 1.6) * 0.75 = 0.6. It becomes 600x300
        // and is shifted by (100, 250) to the centre.
        if (oldw == 0 && this.bitmap != null) {
            // The outer min with 1 keeps small bitmaps at their own size instead of enlarging
            // them.
            float scale = Math.min(1.0f, 0.75f * Math.min(
                    (float) w / this.bitmap.getWidth(), (float) h / this.bitmap.getHeight()));
            this.matrix.setScale(scale, scale);
            this.matrix.postTranslate((w - this.bitmap.getWidth() * scale) / 2.0f,
                    (h - this.bitmap.getHeight() * scale) / 2.0f);
        }
    }

    // The bitmap's corners on the view: top-left, top-right, bottom-right, bottom-left
    private float[] corners() {
        float w = this.bitmap.getWidth();
        float h = this.bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        this.matrix.mapPoints(points);
        return points;
    }

    /**
     * Maps the touch back into bitmap pixels through the inverse matrix, so the test follows the
     * bitmap's real outline even when it is rotated or scaled.
     */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0
                && point[0] <= this.bitmap.getWidth() && point[1] <= this.bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap == null) {
            return;
        }
        canvas.drawBitmap(this.bitmap, this.matrix, null);
        if (this.inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // The % 8 wraps the last corner back to the first, so four segments close the
                // frame.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], this.framePaint);
            }
            float r = this.deleteSize / 2;
            canvas.drawBitmap(this.deleteIcon, null, new RectF(c[0] - r, c[1] - r, c[0] + r, c[1] + r), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete control is tested before the hit test on the bitmap, so a tap on the
                // icon outside the bitmap still deletes.
                if (this.inEdit && Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= this.deleteSize) {
                    this.operationListener.onDelete();
                    return true;
                }
                // A touch beside the bitmap goes on to the views below
                if (!onBitmap(event.getX(), event.getY())) {
                    return false;
                }
                this.operationListener.onEdit(this);
                this.operationListener.onTop(this);
                bringToFront();
                // Snapshot plus the down point: a move sets the matrix to this copy translated by
                // the finger's total offset from lastPoint.
                this.savedMatrix.set(this.matrix);
                this.lastPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.oldDistance = spacing(event);
                // Fingers closer than 10 px start no zoom, which keeps the later division by
                // oldDistance away from tiny values; touchMode stays as it was.
                if (this.oldDistance > 10.0f) {
                    this.savedMatrix.set(this.matrix);
                    // The midpoint is fixed for the whole gesture, so zoom and rotation pivot
                    // where the fingers first met the screen.
                    this.midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    this.oldRotation = rotation(event);
                    this.touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == 1) {
                    this.matrix.set(this.savedMatrix);
                    this.matrix.postTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                } else if (this.touchMode == 2 && event.getPointerCount() >= 2) {
                    // Fingers 100 px apart at the start and 150 px now give a scale of 1.5 on the
                    // saved matrix.
                    float scale = spacing(event) / this.oldDistance;
                    this.matrix.set(this.savedMatrix);
                    this.matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    // Rotates by the change in the fingers' angle, in degrees, since the second
                    // finger went down.
                    this.matrix.postRotate(rotation(event) - this.oldRotation, this.midPoint.x, this.midPoint.y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Any finger lifting ends the gesture; with one finger left, further moves do
                // nothing until a new ACTION_DOWN.
                this.touchMode = 0;
                break;
        }
        // Returning true keeps the later events of a gesture that began on the bitmap coming to
        // this view.
        return true;
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float rotation(MotionEvent event) {
        // Angle in degrees of the line from pointer 1 to pointer 0, in the range -180 to 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
