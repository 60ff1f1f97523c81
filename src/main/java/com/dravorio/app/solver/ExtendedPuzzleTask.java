package com.dravorio.app.solver;

/**
 * A puzzle task.
 *
 */
public interface ExtendedPuzzleTask extends PuzzleTask {
    // Just a marker interface.
}
