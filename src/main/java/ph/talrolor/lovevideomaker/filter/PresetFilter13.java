/*
 * Raises exposure by 0.3, then applies gamma 0.85; in GPUImage a gamma below 1 lightens the mid
 * tones.
 */
package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;

// Bright: more exposure with lifted mid tones
public class PresetFilter13 extends PresetFilterGroup {
    public PresetFilter13(Context context) {
        super(new GPUImageExposureFilter(0.3f), new GPUImageGammaFilter(0.85f));
    }
}
