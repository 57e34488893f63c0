/*
 * Builds one tone-curve filter. The composite curve pulls the quarter tones down to 0.18 and
 * pushes the three-quarter tones up to 0.85. The blue curve lifts black to 0.12 and caps white at
 * 0.9.
 */
package ph.talrolor.lovevideomaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

// Film: an S tone curve with blue lifted in the shadows
public class PresetFilter10 extends PresetFilterGroup {
    public PresetFilter10(Context context) {
        super(curve());
    }

    private static GPUImageToneCurveFilter curve() {
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        // The end points stay at 0 and 1, so on this curve pure black and pure white keep their
        // values.
        curve.setRgbCompositeControlPoints(new PointF[]{
                new PointF(0.0f, 0.0f), new PointF(0.25f, 0.18f), new PointF(0.75f, 0.85f), new PointF(1.0f, 1.0f)});
        curve.setBlueControlPoints(new PointF[]{
                new PointF(0.0f, 0.12f), new PointF(0.5f, 0.5f), new PointF(1.0f, 0.9f)});
        return curve;
    }
}
