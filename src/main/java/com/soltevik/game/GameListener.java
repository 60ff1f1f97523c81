/*
 * Callbacks a game fires when its board turns solved or unsolved.
 */
package com.soltevik.game;

public interface GameListener {

    boolean onGameUpdated(SudokuGame game, boolean solved);

    void onGameUnsolved();

}
