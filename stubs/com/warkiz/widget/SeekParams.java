// Stand-in for the IndicatorSeekBar library, which no registry serves (its obfuscated field names kept).
package com.warkiz.widget;

/** One progress change of an IndicatorSeekBar. */
public class SeekParams {
    /** The bar. */
    public IndicatorSeekBar a;
    /** The progress. */
    public int b;
    /** The progress as a float. */
    public float c;
    /** Whether the user made the change. */
    public boolean d;
    /** The thumb's position index (progress minus the bar's min). */
    public int e;
    /** The tick text: the progress as text. */
    public String f;

    public SeekParams(IndicatorSeekBar bar) {
        this.a = bar;
    }
}
