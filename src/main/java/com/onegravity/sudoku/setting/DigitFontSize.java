/*
 * Five digit font sizes, largest first, each holding a float from 0.95 down to 0.45.
 */
package com.onegravity.sudoku.setting;

public enum DigitFontSize {

    VERY_LARGE(0.95f),
    LARGE(0.75f),
    REGULAR(0.65f),
    SMALL(0.55f),
    VERY_SMALL(0.45f);

    private float size;

    DigitFontSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }
}
