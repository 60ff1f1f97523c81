/*
 * Maps each font style the app offers to its android.graphics.Typeface style constant, which
 * getStyle returns unchanged.
 */
package com.onegravity.sudoku.setting;

import android.graphics.Typeface;

public enum FontStyle {

    REGULAR(Typeface.NORMAL),
    BOLD(Typeface.BOLD),
    ITALIC(Typeface.ITALIC),
    BOLD_ITALIC(Typeface.BOLD_ITALIC);

    private int style;

    FontStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
