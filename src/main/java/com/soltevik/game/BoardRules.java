/*
 * Callback interface that BoardBase calls on its owner and listeners after a board change.
 */
package com.soltevik.game;

/**
 * Told when the play board changed (the owning game checks for a solution, views redraw).
 */
public interface BoardRules {

    void onBoardChanged();

}
