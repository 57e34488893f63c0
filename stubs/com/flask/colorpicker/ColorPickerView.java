// Stand-in for the colorpicker library (com.flask.colorpicker), which no registry serves: only
// the wheel types the dialog builder takes.
package com.flask.colorpicker;

public class ColorPickerView {
    private ColorPickerView() {
    }

    /** How the colour wheel is drawn; the stand-in shows swatches either way. */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
