/*
 * Five pencil mark font sizes whose float values, from 0.98 down to 0.50, getSize returns.
 */
package com.onegravity.sudoku.setting;

public enum PencilMarkFontSize {

    VERY_LARGE(0.98f),
    LARGE(0.90f),
    REGULAR(0.80f),
    SMALL(0.65f),
    VERY_SMALL(0.50f);

    private float size;

    PencilMarkFontSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }
}
