package com.a.a.analysis;

import com.a.a.sudoku.Board;
import com.dravorio.app.solver.Marker;
import com.soltevik.app.hint.HintType;

/**
 * Represents a hint indicating the puzzle has multiple solutions.
 */

public class MultipleSolutionsHint extends MessageHint implements Marker
{
    /**
     * Constructs an instance.
     * @param   puzzle             The puzzle to update
     */

    public MultipleSolutionsHint(Board puzzle)
    {
        super(puzzle, null, HintType.MULTIPLE_SOLUTIONS);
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
    private static final long serialVersionUID = 5827815890039644212L;		
}
