package com.onegravity.sudoku.game;

/**
 * Root layout of the play screen, which tells whether it is the landscape one.
 */
public interface SudokuPlayLayout {

    /**
     * @return Whether this is the landscape layout.
     */
    boolean isLandscape();
    
}
