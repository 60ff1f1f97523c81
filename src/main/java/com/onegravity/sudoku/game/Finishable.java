package com.onegravity.sudoku.game;

/**
 * Lets callers check whether play on an object has ended.
 */
public interface Finishable {

    /**
     * @return Whether the object has finished playing.
     */
    boolean isFinished();
    
}
