// Stand-in for the IndicatorSeekBar library, which no registry serves.
package com.warkiz.widget;

/** One progress change of an IndicatorSeekBar. */
public class SeekParams {
    /** The bar. */
    public IndicatorSeekBar seekBar;
    /** The progress. */
    public int progress;
    /** The progress as a float. */
    public float progressFloat;
    /** Whether the user made the change. */
    public boolean fromUser;
    /** The thumb's position index (progress minus the bar's min). */
    public int thumbPosition;
    /** The tick text: the progress as text. */
    public String tickText;

    public SeekParams(IndicatorSeekBar bar) {
        this.seekBar = bar;
    }
}
