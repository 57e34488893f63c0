package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

// Instant photo: a colour matrix (one row per output channel) with stronger reds, softer blues
public class PresetFilter8 extends PresetFilterGroup {
    public PresetFilter8(Context context) {
        // Intensity 1.0 uses the matrix alone. Each of the first three rows sums to 1.0, so a grey
        // stays grey at its own level.
        super(new GPUImageColorMatrixFilter(1.0f, new float[]{
                1.2f, -0.1f, -0.1f, 0.0f,
                -0.05f, 1.1f, -0.05f, 0.0f,
                0.1f, 0.1f, 0.8f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f}));
    }
}
