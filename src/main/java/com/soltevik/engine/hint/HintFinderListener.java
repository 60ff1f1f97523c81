package com.soltevik.engine.hint;

import com.dravorio.app.solver.PuzzleTask;
import com.dravorio.app.solver.PuzzleTracker;

/**
 * Callbacks from the hint finder; they are called on the finder's thread.
 */
public interface HintFinderListener {

    /**
     * A clue was found.
     */
    void onClueChanged(PuzzleTracker clue);

    /**
     * The task is about to run; its name tells the progress.
     */
    void onTaskStarted(PuzzleTask worker);
}
