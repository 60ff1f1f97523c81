/*
 * Forwards the first hint it receives to the target sink and ends every add call with a
 * GenerationException, so the task feeding it stops at its first hint. Afterwards the caller can
 * ask whether a hint arrived and whether that hint is a Marker.
 */
package com.soltevik.app.sink;

import com.dravorio.app.solver.Marker;
import com.dravorio.app.solver.PuzzleTracker;

/**
 * The sink handed to the analysis steps: it passes the first hint on to its target and then
 * stops the pass.
 */
public class HintCollector implements HintSink {
    private final HintSink target;
    private PuzzleTracker hint;

    public HintCollector(HintSink target) {
        this.target = target;
    }

    @Override
    public void add(PuzzleTracker hint) throws GenerationException {
        if (this.hint == null) {
            this.hint = hint;
            target.add(hint);
        }
        // Thrown on every call, including the first one after forwarding, so a second hint never
        // reaches the target.
        throw new GenerationException();
    }

    public boolean hasResult() {
        return hint != null;
    }

    /**
     * @return TRUE if the hint reports a wrong or invalid puzzle.
     */
    public boolean hasConflict() {
        return hint instanceof Marker;
    }
}
