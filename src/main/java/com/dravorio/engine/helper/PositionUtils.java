/*
 * Computes a scaled offset plus two additions, used for placing cells when the board is drawn.
 */
package com.dravorio.engine.helper;

/**
 * Position helper for the board drawing.
 */
public class PositionUtils {

    /**
     * Returns a * b + c + d, e.g. the left edge of cell i: cellWidth * i + padding + margin.
     */
    public static float gridPosition(float a, float b, float c, float d) {
        return a * b + c + d;
    }

}
