package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

// Warm: a warmer white balance, a little more colour
public class PresetFilter3 extends PresetFilterGroup {
    public PresetFilter3(Context context) {
        // Temperature 6500 is above the filter's neutral 5000, so warmer; tint 0 leaves
        // green-magenta alone.
        super(new GPUImageWhiteBalanceFilter(6500.0f, 0.0f), new GPUImageSaturationFilter(1.15f));
    }
}
