/*
 * Three coloring states; isEnabled is false only for OFF.
 */
package com.app.core.game;

/**
 * Coloring Mode
 */
public enum ColoringMode {
    OFF,
    COLORS,
    DIGITS;
    public boolean isEnabled() {
        return this != OFF;
    }
}
