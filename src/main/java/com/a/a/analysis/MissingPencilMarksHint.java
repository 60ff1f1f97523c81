package com.a.a.analysis;

import android.net.Uri;

import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.Marker;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.BitSetIterator;
import com.soltevik.util.CellDigitPair;
import com.soltevik.util.TextUtil;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a hint indicating one or more cells are missing pencil marks.
 *
 * @see Marker
 */

public class MissingPencilMarksHint extends CandidateTracker  implements ImageInfo, Marker 
{
    /**
     * Constructs an instance.
     * @param   markMap    The map of cells and missing marks they need.
     */

    public MissingPencilMarksHint(Map<Cell, BitSet> markMap) 
    {
        // A null map becomes an empty map here so that the description and counts still work.
        super(markMap);

        // Save the missing pencil marks
        marks = (markMap == null) ? new HashMap<Cell, BitSet>() : markMap;
    }

    /**
     * Gets the URI for a help page on the hint type.
     */

    @Override
    public Uri getUri()
    {
        return HintType.MISSING_PENCIL_MARKS.getUrl();
    }

    /**
     * Gets the name of the hint.
     */

    @Override
    public String getName()
    {
        return HintType.MISSING_PENCIL_MARKS.getName();
    }

    /**
     * Performs the action for this hint.
     *
     * @return The puzzle to which the action was applied.
     */

    @Override
    public Board getPuzzle()
    {
        // Apply the missing pencil marks to the puzzle.

        Board board = null;
        BitSetIterator bsi = new BitSetIterator();

        // Add the missing marks to the cells where present

        for (Cell cell: marks.keySet())
        {
            // The board is taken from the first cell, so an empty map returns null.
            if (board == null)
                board = cell.getBoard();

            // Go through the bit set and add the missing candidates

            bsi.reset(marks.get(cell));

            // This hint only adds marks and removes none.
            while (bsi.hasNext())
                cell.addCandidate(bsi.next());
        }

        return board;
    }

    /**
     * Gets the cells and missing pencil marks to display in the hint.
     */

    @Override
    public Map<Cell, BitSet> getCandidateMap(HintLevel level, int themeIndex)
    {
        // Only the BIG_CLUE level shows the cells and their marks; other levels get null.
        return level == HintLevel.BIG_CLUE ? marks : null;
    }

    /**
     * Gets the rating of just the hint.
     */

    @Override
    public double getRating()
    {
        return 0.0;
    }

    /**
     * Gets a textual description of the hint.
     */

    @Override
    public String toString()
    {
        String cellName = Cell.joinCellNames(marks.keySet().toArray(new Cell[marks.size()]));

        return HintType.MISSING_PENCIL_MARKS.getDescription(cellName);
    }

    /**
     * Gets a marked up description of the hint.
     *
     * @param   level               The level of the hint
     */

    @Override
    public String getLabel(HintLevel level)
    {
        // Read template 

        String templateName = HintType.MISSING_PENCIL_MARKS.getStepPagePath(level);
        String template = TextUtil.readResource(templateName);
        int missingCount = 0;
        
        // For example, two cells missing {2,4} and {9} give a missingCount of 3, formatted after
        // the cell count of 2.
        for (BitSet bs: marks.values())
            missingCount += bs.cardinality();

        return TextUtil.format(template, marks.size(), missingCount);
    }

    /**
     * Gets the suggestions for the hint; this hint has none.
     */

    @Override
    public Collection<CellDigitPair> getSuggestions(HintLevel level, int themeIndex)
    {
        // Returns null rather than an empty collection.
        return null;
    }

    /**
     * Gets the constant priority of this step.
     */

    @Override
    public int getPriority() 
    { 
        return 2;
    }

    /* instance variables */

    private Map<Cell, BitSet> marks;

    /** Serial version identifier */
    private static final long serialVersionUID = -4302698125420567427L;	
}
