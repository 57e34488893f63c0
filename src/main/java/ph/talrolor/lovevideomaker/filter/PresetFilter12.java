/*
 * Applies a gold monochrome tint (RGB 1.0, 0.78, 0.36) at intensity 0.6, then adds 0.05
 * brightness.
 */
package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;

// Golden: a gold monochrome wash, slightly brighter
public class PresetFilter12 extends PresetFilterGroup {
    public PresetFilter12(Context context) {
        super(new GPUImageMonochromeFilter(0.6f, new float[]{1.0f, 0.78f, 0.36f, 1.0f}), new GPUImageBrightnessFilter(0.05f));
    }
}
