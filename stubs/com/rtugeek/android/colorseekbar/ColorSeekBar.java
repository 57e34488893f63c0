// Stand-in for the ColorSeekBar library, which no registry serves: a SeekBar over the colours of
// an array resource that reports the colour under the thumb. It reads no custom attributes.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorSeekBar extends SeekBar {
    private int[] colors = new int[]{Color.BLACK};
    private OnColorChangeListener colorChangeListener;

    public ColorSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                OnColorChangeListener listener = ColorSeekBar.this.colorChangeListener;
                if (listener != null) {
                    listener.onColorChangeListener(progress, 255, getColor());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Takes the colours of an <array> (literal colours or @color/ references) or an
     * <integer-array>: one step per colour, drawn as a gradient behind the thumb.
     */
    public void setColorSeeds(int arrayResId) {
        TypedArray array = getContext().getResources().obtainTypedArray(arrayResId);
        int[] read = new int[array.length()];
        for (int i = 0; i < read.length; i++) {
            try {
                read[i] = array.getColor(i, Color.BLACK);
            } catch (RuntimeException e) {
                // A colour written as a string, e.g. in a <string-array>.
                read[i] = Color.parseColor(array.getString(i));
            }
        }
        array.recycle();
        setColorSeeds(read);
    }

    /** Uses these colours directly. */
    private void setColorSeeds(int[] seeds) {
        if (seeds == null || seeds.length == 0) {
            seeds = new int[]{Color.BLACK};
        }
        this.colors = seeds.clone();
        setProgress(0);
        setMax(this.colors.length - 1);
        // A gradient needs two colours at least.
        int[] shown = this.colors.length > 1 ? this.colors : new int[]{this.colors[0], this.colors[0]};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shown);
        float radius = 4 * getResources().getDisplayMetrics().density;
        gradient.setCornerRadius(radius);
        setProgressDrawable(gradient);
    }

    /** The colour under the thumb. */
    public int getColor() {
        int index = Math.max(0, Math.min(getProgress(), this.colors.length - 1));
        return this.colors[index];
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }
}
