package com.a.a.analysis;

import com.a.a.sudoku.Board;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;

/**
 * Detects missing pencil marks in cells.
 *
 * @see MissingPencilMarksHint
 */

public class MissingPencilMarksStep extends CandidateHint
{
    /**
     * Constructs an instance.
     * @param   solution         The board of solved values
     */

    public MissingPencilMarksStep(Board solution)
    {
        super(solution);
    }

    /**
     * Detects cells with missing pencil marks.
     *
     * @param   puzzle              The puzzle to update
     * @param   hintSink            The caller of the instance
     */

    @Override
    public void solve(Board puzzle, HintSink hintSink) throws GenerationException
    {
        // Reports only when computeCandidates returns true and some allowed candidates are
        // missing. The false case belongs to IncorrectPencilMarksStep.
        if (computeCandidates(puzzle))
            if (allowedCandidates.size() > 0)
                hintSink.report(new MissingPencilMarksHint(allowedCandidates));
    }
}
