/*
 * Chains a sepia tone at intensity 0.8 with a vignette whose darkening starts at 0.3 from the
 * centre.
 */
package ph.talrolor.lovevideomaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

// Vintage: sepia with dark corners
public class PresetFilter1 extends PresetFilterGroup {
    public PresetFilter1(Context context) {
        super(new GPUImageSepiaToneFilter(0.8f), vignette(0.3f));
    }
}
