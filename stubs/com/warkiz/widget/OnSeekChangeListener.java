// Stand-in for the IndicatorSeekBar library, which no registry serves.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    /** The progress changed. */
    void onSeeking(SeekParams params);

    /** The user started dragging the thumb. */
    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    /** The user stopped dragging the thumb. */
    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
