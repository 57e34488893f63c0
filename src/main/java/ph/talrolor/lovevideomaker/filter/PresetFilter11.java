package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

// Drama: shadows opened, highlights held back, contrast and dark corners
public class PresetFilter11 extends PresetFilterGroup {
    public PresetFilter11(Context context) {
        // Shadows 0.6 and highlights 0.7 even the tones first, so the contrast then acts on the
        // evened image.
        super(new GPUImageHighlightShadowFilter(0.6f, 0.7f), new GPUImageContrastFilter(1.3f), vignette(0.25f));
    }
}
