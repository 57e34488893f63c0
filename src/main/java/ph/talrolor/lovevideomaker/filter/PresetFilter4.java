package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

// Cool: a bluer white balance, a little more contrast
public class PresetFilter4 extends PresetFilterGroup {
    public PresetFilter4(Context context) {
        // Temperature 4000 is below the neutral 5000, so bluer; contrast 1.1 is 10% up.
        super(new GPUImageWhiteBalanceFilter(4000.0f, 0.0f), new GPUImageContrastFilter(1.1f));
    }
}
