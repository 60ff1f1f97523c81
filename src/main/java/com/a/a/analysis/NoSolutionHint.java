package com.a.a.analysis;

import com.a.a.sudoku.Board;
import com.dravorio.app.solver.Marker;
import com.soltevik.app.hint.HintType;

/**
 * Represents a step indicating the puzzle cannot be solved.
 */

public class NoSolutionHint extends MessageHint implements Marker
{
    /**
     * Constructs an instance.
     * @param   puzzle             The puzzle to mark as having no solution
     */

    public NoSolutionHint(Board puzzle)
    {
        super(puzzle, null, HintType.NO_SOLUTION);
    }

    /**
     * Gets the constant priority of this step.
     */

    @Override
    public int getPriority() 
    { 
        // Priority 1 matches the other whole-puzzle messages, while hints that change cells or
        // pencil marks use 2.
        return 1;
    }

    /** Serial version identifier */
    private static final long serialVersionUID = -2504580839188579957L;	
}
