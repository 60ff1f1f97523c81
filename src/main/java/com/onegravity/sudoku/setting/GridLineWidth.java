/*
 * Five grid line presets, each pairing a width with a spacing; both shrink together from
 * VERY_THICK (4.0, 2.5) down to VERY_THIN (1.25, 0.5).
 */
package com.onegravity.sudoku.setting;

public enum GridLineWidth {

    VERY_THICK(4.00f, 2.5f),
    THICK(3.00f, 1.5f),
    REGULAR(2.50f, 1.0f),
    THIN(1.75f, 0.75f),
    VERY_THIN(1.25f, 0.50f);

    private float width;
    private float spacing;

    GridLineWidth(float width, float spacing) {
        this.width = width;
        this.spacing = spacing;
    }

    public float getSpacing() {
        return spacing;
    }

    public float getWidth() {
        return width;
    }
}
