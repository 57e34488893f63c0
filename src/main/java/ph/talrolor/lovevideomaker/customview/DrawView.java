package ph.talrolor.lovevideomaker.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import ph.talrolor.lovevideomaker.model.DrawPath;

// Finger drawing over the photo. The paths are drawn into a bitmap of their own,
// so the eraser (colour 0, PorterDuff CLEAR) clears only the drawing, not the photo below.
public class DrawView extends View {
    /**
     * Strokes are kept in drawing order. Replaying them in that order keeps each erase over only
     * the strokes before it.
     */
    private ArrayList<DrawPath> pathArr = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap bitmap;
    private final Canvas bitmapCanvas;
    private Path path;
    private int viewState;
    private int colorStroke = 10;
    private int eraserStroke = 30;
    private boolean erasing = false;

    // viewState 0: touches pass through, 1: a finger draws
    public DrawView(Context context, int viewState, int width, int height) {
        super(context);
        this.viewState = viewState;
        // The drawing bitmap keeps the size given here, not the view's measured size.
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.bitmapCanvas = new Canvas(this.bitmap);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(this.colorStroke);
        setBackgroundColor(Color.TRANSPARENT);
    }

    // 0 switches to the eraser
    public void setPaintColor(int color) {
        // The pen colour stays set while erasing; CLEAR ignores it.
        this.erasing = color == 0;
        if (this.erasing) {
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.paint.setStrokeWidth(this.eraserStroke);
        } else {
            this.paint.setXfermode(null);
            this.paint.setColor(color);
            this.paint.setStrokeWidth(this.colorStroke);
        }
    }

    // The stroke of the current tool (pen or eraser), kept for that tool
    public void setStroke(int stroke) {
        if (this.erasing) {
            this.eraserStroke = stroke;
        } else {
            this.colorStroke = stroke;
        }
        this.paint.setStrokeWidth(stroke);
    }

    public int getColorStroke() {
        return this.colorStroke;
    }

    public int getEraserStroke() {
        return this.eraserStroke;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public void reset() {
        // A new list, so a list already handed out by getPathArr keeps its paths.
        this.pathArr = new ArrayList<>();
        this.path = null;
        redraw();
    }

    /**
     * Returns the live list, not a copy as setPathArr makes.
     */
    public ArrayList<DrawPath> getPathArr() {
        return this.pathArr;
    }

    // Takes a copy of the list, so drawing on does not change the caller's list
    public void setPathArr(ArrayList<DrawPath> pathArr) {
        this.pathArr = new ArrayList<>(pathArr);
        redraw();
    }

    // Draws every path again, in order, into the drawing bitmap
    private void redraw() {
        // Cleared first, so erased strokes stay erased when the paths are replayed.
        this.bitmap.eraseColor(Color.TRANSPARENT);
        for (DrawPath drawPath : this.pathArr) {
            this.bitmapCanvas.drawPath(drawPath.path, drawPath.paint);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views below.
        if (this.viewState == 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each touch starts a path with its own copy of the paint, so later colour or stroke
            // changes leave it as drawn.
            this.path = new Path();
            this.path.moveTo(x, y);
            this.pathArr.add(new DrawPath(this.path, new Paint(this.paint)));
        }
        // Moves and the up event extend the path; events before any down are ignored. Each event
        // replays every path.
        if (this.path != null) {
            this.path.lineTo(x, y);
            redraw();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.bitmap, 0, 0, null);
    }
}
