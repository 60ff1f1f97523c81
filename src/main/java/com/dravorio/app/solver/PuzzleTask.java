package com.dravorio.app.solver;

import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.a.a.sudoku.Board;

/**
 * This interface declares the behavior required for generating hints and summarizing
 * the difficulty of a puzzle.
 *
 */
public interface PuzzleTask {

    /**
     * Called to start the generation process.
     *
     * @param puzzle     Initial puzzle state.
     * @param responses Receiver of the generated hints.
     * @throws GenerationException Generation failed.
     * @throws InterruptedException Processing was interrupted.
     */
    void solve(Board puzzle, HintSink responses) throws GenerationException, InterruptedException;

    /**
     * This method will return the full name of the generator.
     *
     * @return The name of the generator.
     */
    String getName();
}
