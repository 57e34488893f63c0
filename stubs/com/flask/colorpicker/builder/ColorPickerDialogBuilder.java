// Stand-in for the colorpicker library (com.flask.colorpicker), which no registry serves: instead of
// a colour wheel, the dialog offers the initial colour plus `density` hues around the wheel as swatches.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an AlertDialog of tappable swatches: build() fills colors with the initial colour and
 * then density full-saturation hues spaced evenly round the wheel, lays them out six per row, and
 * starts with index 0 outlined. For example, density 10 gives hues at 0, 36 and so on up to 324
 * degrees, so 11 swatches in rows of 6 and 5. Each tap stores that colour, redraws every outline
 * and calls the colour listener. The positive button later hands on that stored colour and a copy
 * of colors.
 */
public class ColorPickerDialogBuilder {
    private static final int PER_ROW = 6;

    private final Context context;
    private final AlertDialog.Builder dialogBuilder;
    private int initialColor = Color.WHITE;
    private int density = 10;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private OnColorSelectedListener colorSelectedListener;
    private int selectedColor;
    private Integer[] colors;
    private final List<View> swatches = new ArrayList<>();

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.dialogBuilder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.dialogBuilder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        this.initialColor = color;
        return this;
    }

    /** Kept for the caller; the swatches look the same for every type. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        this.wheelType = type;
        return this;
    }

    /** How many hues are offered (besides the initial colour). */
    public ColorPickerDialogBuilder density(int density) {
        this.density = Math.max(1, density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorSelectedListener = listener;
        return this;
    }

    /** The button hands on the selected colour and all swatch colours. */
    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        this.dialogBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, ColorPickerDialogBuilder.this.selectedColor,
                            ColorPickerDialogBuilder.this.colors.clone());
                }
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.dialogBuilder.setNegativeButton(text, listener);
        return this;
    }

    /** A framework AlertDialog showing the swatches; the initial colour starts selected. */
    public AlertDialog build() {
        this.colors = new Integer[this.density + 1];
        this.colors[0] = this.initialColor;
        for (int i = 0; i < this.density; i++) {
            this.colors[i + 1] = Color.HSVToColor(new float[]{360f * i / this.density, 1f, 1f});
        }
        this.selectedColor = this.initialColor;
        this.swatches.clear();

        float dp = this.context.getResources().getDisplayMetrics().density;
        int size = Math.round(40 * dp);
        int margin = Math.round(4 * dp);
        LinearLayout grid = new LinearLayout(this.context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        LinearLayout row = null;
        for (int i = 0; i < this.colors.length; i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(this.context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final int index = i;
            View swatch = new View(this.context);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(swatch, lp);
            this.swatches.add(swatch);
        }
        markSelected(0);
        this.dialogBuilder.setView(grid);
        return this.dialogBuilder.create();
    }

    private void select(int index) {
        this.selectedColor = this.colors[index];
        markSelected(index);
        if (this.colorSelectedListener != null) {
            this.colorSelectedListener.onColorSelected(this.selectedColor);
        }
    }

    /** Outlines the swatch at this index. */
    private void markSelected(int index) {
        float dp = this.context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < this.swatches.size(); i++) {
            View swatch = this.swatches.get(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(this.colors[i]);
            shape.setCornerRadius(4 * dp);
            shape.setStroke(Math.round((i == index ? 3 : 1) * dp), i == index ? Color.BLACK : Color.LTGRAY);
            swatch.setBackground(shape);
            swatch.setSelected(i == index);
        }
    }
}
