package ph.talrolor.lovevideomaker.filter;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

// Base of the preset looks: the given GPUImage filters applied one after another
public class PresetFilterGroup extends GPUImageFilterGroup {
    public PresetFilterGroup(GPUImageFilter... filters) {
        // A growable copy, since the list from Arrays.asList cannot take more filters.
        super(new ArrayList<>(Arrays.asList(filters)));
    }

    // Black corners, fading in from start (0 = centre) to the edge (0.75)
    static GPUImageVignetteFilter vignette(float start) {
        // Centre (0.5, 0.5) of the image; the colour is RGB black.
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, start, 0.75f);
    }
}
