/*
 * Scales red by 1.15, green by 0.92 and blue by 1.05, then adds 0.4 vibrance to the tinted result.
 */
package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;

// Rose: pink tint with livelier colours
public class PresetFilter7 extends PresetFilterGroup {
    public PresetFilter7(Context context) {
        super(new GPUImageRGBFilter(1.15f, 0.92f, 1.05f), new GPUImageVibranceFilter(0.4f));
    }
}
