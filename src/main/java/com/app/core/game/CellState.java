/*
 * The modes of the check function, read from GameState by showResult.
 */
package com.app.core.game;

/**
 * Check function mode: off, peer conflicts (ILLOGICAL) or comparison with the solution (INCORRECT).
 */
public enum CellState {
    DISABLED,
    ILLOGICAL,
    INCORRECT
}
