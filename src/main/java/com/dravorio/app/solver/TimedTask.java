package com.dravorio.app.solver;

/**
 * A puzzle task.
 *
 */
public interface TimedTask extends PuzzleTask {
    // Just a marker interface.
}
