/*
 * Applies contrast 1.4 and saturation 1.3, then a vignette that starts at 0.2 from the centre, the
 * earliest start of the vignettes used here.
 */
package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

// Lomo: hard contrast, saturated, dark corners
public class PresetFilter9 extends PresetFilterGroup {
    public PresetFilter9(Context context) {
        super(new GPUImageContrastFilter(1.4f), new GPUImageSaturationFilter(1.3f), vignette(0.2f));
    }
}
