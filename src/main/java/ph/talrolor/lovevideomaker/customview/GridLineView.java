/*
 * Draws two vertical and two horizontal lines that split the view into thirds, but only after
 * showGrid(true); showGrid stores the flag and invalidates the view so onDraw runs again.
 */
package ph.talrolor.lovevideomaker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// A 3x3 grid over the photo, shown while the photo is moved
public class GridLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showGrid = false;

    public GridLineView(Context context) {
        this(context, null);
    }

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour in ARGB, partly transparent white, so the photo stays visible under the lines.
        this.paint.setColor(0xAAFFFFFF);
        this.paint.setStrokeWidth(2.0f);
    }

    public void showGrid(boolean show) {
        this.showGrid = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.showGrid) {
            return;
        }
        for (int i = 1; i < 3; i++) {
            // For i = 1 and 2 the lines fall at one third and two thirds, so a 300-pixel-wide view
            // gets vertical lines at x = 100 and 200.
            float x = getWidth() * i / 3.0f;
            float y = getHeight() * i / 3.0f;
            canvas.drawLine(x, 0, x, getHeight(), this.paint);
            canvas.drawLine(0, y, getWidth(), y, this.paint);
        }
    }
}
