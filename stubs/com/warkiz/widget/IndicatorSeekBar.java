// Stand-in for the IndicatorSeekBar library, which no registry serves: a plain SeekBar that
// reports through OnSeekChangeListener. It reads no custom attributes (use android:min/max/progress).
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Turns each SeekBar change into a SeekParams whose tickText is just the progress number and whose
 * thumbPosition is progress minus min; it keeps no ticks or indicator of its own.
 */
public class IndicatorSeekBar extends SeekBar {
    private OnSeekChangeListener seekChangeListener;

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Forwards this bar's changes to the listener (replaces any OnSeekBarChangeListener). */
    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.seekChangeListener = listener;
        if (listener == null) {
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                IndicatorSeekBar bar = IndicatorSeekBar.this;
                SeekParams params = new SeekParams(bar);
                params.progress = progress;
                params.progressFloat = progress;
                params.fromUser = fromUser;
                params.thumbPosition = progress - bar.getMin();
                params.tickText = String.valueOf(progress);
                bar.seekChangeListener.onSeeking(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                IndicatorSeekBar.this.seekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                IndicatorSeekBar.this.seekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
