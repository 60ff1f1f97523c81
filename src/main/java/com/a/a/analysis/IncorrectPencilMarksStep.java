package com.a.a.analysis;

import com.a.a.sudoku.Board;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;

/**
 * Detects pencil marks shown in cells that are incorrect or missing.
 */

public class IncorrectPencilMarksStep extends CandidateHint
{
    /**
     * Constructs an instance.
     * @param   solution         The board of solved values
     */

    public IncorrectPencilMarksStep(Board solution)
    {
        super(solution);
    }

    /**
     * Scans for incorrect pencil marks.
     *
     * @param   puzzle              The puzzle to update
     * @param   hintSink            The caller of the instance
     */

    @Override
    public void solve(Board puzzle, HintSink hintSink) throws GenerationException
    {
        // This step acts only when computeCandidates returns false, and reports if either
        // candidate map is non-empty. MissingPencilMarksStep handles the true case.
        if (!computeCandidates(puzzle))
            if (allowedCandidates.size() > 0 || eliminatedCandidates.size() > 0)
                hintSink.report(new IncorrectPencilMarksHint(puzzle, allowedCandidates, eliminatedCandidates));
    }
}
