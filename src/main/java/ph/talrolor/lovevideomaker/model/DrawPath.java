package ph.talrolor.lovevideomaker.model;

import android.graphics.Paint;
import android.graphics.Path;

// One finger stroke of the DrawView with the paint it was drawn with
public class DrawPath {
    public Path path;
    public Paint paint;

    /**
     * Path and paint are held by reference, not copied.
     */
    public DrawPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
