/*
 * Raises saturation to 1.7, then contrast to 1.25; for both of these GPUImage filters 1.0 leaves
 * the image unchanged.
 */
package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

// Vivid: strong colours and contrast
public class PresetFilter5 extends PresetFilterGroup {
    public PresetFilter5(Context context) {
        super(new GPUImageSaturationFilter(1.7f), new GPUImageContrastFilter(1.25f));
    }
}
