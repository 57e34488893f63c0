/*
 * Lowers contrast to 0.75 and saturation to 0.6, both below the neutral 1.0, then adds 0.08
 * brightness, applied in that order.
 */
package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

// Faded: flat, pale and lighter
public class PresetFilter6 extends PresetFilterGroup {
    public PresetFilter6(Context context) {
        super(new GPUImageContrastFilter(0.75f), new GPUImageSaturationFilter(0.6f), new GPUImageBrightnessFilter(0.08f));
    }
}
