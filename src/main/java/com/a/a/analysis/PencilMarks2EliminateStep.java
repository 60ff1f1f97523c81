package com.a.a.analysis;

import com.a.a.sudoku.Board;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;

/**
 * Detects pencil marks that can be deleted without affecting the
 * solution to the puzzle.
 */

public class PencilMarks2EliminateStep extends CandidateHint
{
    /**
     * Constructs an instance.
     * @param   solution         The board containing the solution
     */ 

    public PencilMarks2EliminateStep(Board solution)
    {
        super(solution);
    }

    /**
     * Detects cells with pencil marks that should be eliminated.
     *
     * @param   puzzle              The puzzle to update
     * @param   hintSink            The caller of the instance
     */

    @Override
    public void solve(Board puzzle, HintSink hintSink) throws GenerationException
    {
        // A true result from computeCandidates is left to MissingPencilMarksStep. Eliminations are
        // reported only on false and when the map is non-empty.
        if (computeCandidates(puzzle))
            return;

        // Report if there are cells with too many pencil marks

        if (eliminatedCandidates.size() > 0)
            hintSink.report(new PencilMarks2EliminateHint(eliminatedCandidates));
    }
}
