/*
 * Keeps one hint across repeated add calls and replaces it only when a new hint has a strictly
 * lower priority value.
 */
package com.soltevik.app.sink;

import com.dravorio.app.solver.PuzzleTracker;

/**
 * A sink that keeps one hint: the first one, or a later one of a higher priority.
 */
public class HintBuffer implements HintSink {
    private PuzzleTracker hint;

    @Override
    public void add(PuzzleTracker hint) {
        // The first hint is always taken; on equal priority the earlier hint stays.
        if (this.hint == null || hint.getPriority() < this.hint.getPriority()) {
            this.hint = hint;
        }
    }

    public PuzzleTracker getHint() {
        return hint;
    }
}
