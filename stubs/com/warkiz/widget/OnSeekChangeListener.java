// Stand-in for the IndicatorSeekBar library, which no registry serves (its obfuscated names k and l kept).
package com.warkiz.widget;

public interface OnSeekChangeListener {
    /** The progress changed. */
    void onSeeking(SeekParams params);

    /** The user started dragging the thumb. */
    void k(IndicatorSeekBar seekBar);

    /** The user stopped dragging the thumb. */
    void l(IndicatorSeekBar seekBar);
}
