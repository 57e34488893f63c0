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
                    // The alpha position is always 255 here, since this stub has no alpha bar; the
                    // real bar reports its alpha bar.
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
     * Takes the colours of an <array> of colours: one step per colour, drawn as a gradient
     * behind the thumb.
     */
    public void setColorSeeds(int arrayResId) {
        TypedArray array = getContext().getResources().obtainTypedArray(arrayResId);
        this.colors = new int[array.length()];
        for (int i = 0; i < this.colors.length; i++) {
            this.colors[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
        setProgress(0);
        // One step per colour, with no blending; the real bar mixes neighbouring colours.
        setMax(this.colors.length - 1);
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.colors);
        float radius = 4 * getResources().getDisplayMetrics().density;
        gradient.setCornerRadius(radius);
        setProgressDrawable(gradient);
    }

    /** The colour under the thumb. */
    public int getColor() {
        return this.colors[getProgress()];
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }
}
