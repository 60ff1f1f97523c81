/*
 * Receives hints from puzzle tasks; an implementation may throw GenerationException from add to
 * stop the task that produces them.
 */
package com.soltevik.app.sink;

import com.dravorio.app.solver.PuzzleTracker;

/**
 * Receiver of the hints that a puzzle task generates.
 */
public interface HintSink {

    /**
     * Receives one hint.
     *
     * @param hint The hint found.
     * @throws GenerationException To stop the task early.
     */
    void add(PuzzleTracker hint) throws GenerationException;

    /**
     * report, addHint and accept are aliases that go straight to add, so an implementation only
     * needs to provide add.
     */
    default void report(PuzzleTracker hint) throws GenerationException {
        add(hint);
    }

    default void addHint(PuzzleTracker hint) throws GenerationException {
        add(hint);
    }

    default void accept(PuzzleTracker hint) throws GenerationException {
        add(hint);
    }
}
