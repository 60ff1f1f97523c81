package com.soltevik.app.hint;

import com.dravorio.app.solver.PuzzleTask;

/**
 * A task that an analysis applies on its first pass only.
 */
public interface SinglePassTask extends PuzzleTask {
    // Just a marker interface.
}
