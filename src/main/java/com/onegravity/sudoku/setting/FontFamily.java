/*
 * Maps each font family choice to the matching built-in Typeface constant, so a stored enum name
 * can be turned straight into a typeface.
 */
package com.onegravity.sudoku.setting;

import android.graphics.Typeface;

public enum FontFamily {

    SANS_SERIF,
    MONOSPACE,
    SERIF;

    public Typeface getTypeface() {
        switch (this) {
            case SANS_SERIF:
                return Typeface.SANS_SERIF;
            case MONOSPACE:
                return Typeface.MONOSPACE;
            case SERIF:
                return Typeface.SERIF;
            default:
                return Typeface.SANS_SERIF;
        }
    }
}
