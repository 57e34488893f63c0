// Stand-in for the colorpicker library (com.flask.colorpicker), which no registry serves.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** The picker dialog's positive button: the chosen colour and all colours offered. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
