package com.a.a.analysis;

import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.soltevik.app.hint.SinglePassTask;
import com.dravorio.app.solver.TimedTask;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;

import java.util.ArrayList;

/**
 * Implements the step to check if any values don't match the solution value.
 */

public class IncorrectDigitsStep implements TimedTask, SinglePassTask 
{
    /**
     * Constructs an instance.
     * @param   solution           The solution for the puzzles
     * @param   showDetails        True to show names in hint
     */

    public IncorrectDigitsStep(Board solution, boolean showDetails)
    {
        // A null solution makes solve return at once without reporting.
        this.solution = solution;
        this.showDetails = showDetails;
    }

    /**
     * Gets the name of the task suitable for presentation to the user.
     */

    @Override
    public String getName()
    {
        return null;
    }

    /**
     * Calculates hints contained in the puzzle.
     *
     * @param   puzzle              The puzzle to update
     * @param   hintSink            The caller of the instance
     */

    @Override
    public void solve(Board puzzle, HintSink hintSink) throws GenerationException
    {
        // Solution is not known, don't bother running the test

        if (solution == null)
            return;

        int value;
        ArrayList<Cell> cells = new ArrayList<Cell>();

        for (int i = 0; i < 9; i++)
        {
            for (int j = 0; j < 9; j++)
            {
                // Empty cells (value 0) are skipped, so only placed digits that differ from the
                // solution are collected.
                value = puzzle.getValue(j, i);

                if (value != 0 && value != solution.getValue(j, i))
                    cells.add(puzzle.getCell(j, i));			    
            }
        }

        // Nothing is reported when all placed digits agree, so the hint is always built with at
        // least one cell.
        if (cells.size() > 0)
            hintSink.report(new IncorrectDigitsHint(puzzle, cells, showDetails));
    }

    /* instance variables */

    /** solution for the puzzle */
    private Board solution;
    /** true to display names in hint, false to just list them */
    private boolean showDetails;
}
