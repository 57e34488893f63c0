// Stand-in for the colorpicker library (com.flask.colorpicker), which no registry serves.
package com.flask.colorpicker;

/** Hears each colour tapped in the picker. */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
