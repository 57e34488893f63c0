/*
 * Turns the image grey first, then raises its contrast to 1.3, so the contrast acts on grey values
 * alone.
 */
package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

// Black and white with strong contrast
public class PresetFilter2 extends PresetFilterGroup {
    public PresetFilter2(Context context) {
        super(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.3f));
    }
}
