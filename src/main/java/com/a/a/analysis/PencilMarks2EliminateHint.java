package com.a.a.analysis;

import android.net.Uri;

import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.Marker;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.BitSetIterator;
import com.soltevik.util.TextUtil;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a hint indicating that unused pencil marks can be deleted without 
 * affecting the solution to the puzzle.
 */

public class PencilMarks2EliminateHint extends CandidateTracker implements ImageInfo, Marker
{
    /**
     * Constructs an instance.
     * @param   markMap            The map of cells and eliminated pencil marks.
     */

    public PencilMarks2EliminateHint(Map<Cell, BitSet> markMap)
    {
        super(markMap);

        // A null map becomes an empty map so that getPuzzle, toString and getLabel work with no
        // cells.
        marks = (markMap == null) ? new HashMap<Cell, BitSet>() : markMap;
        // This map is filled only by getPuzzle, so getKeyedCandidates returns it empty until the
        // hint is applied.
        eliminations = new HashMap<CellSnapshot, BitSet>();
    }

    /**
     * Gets the URI for a help page on the hint type.
     */

    @Override
    public Uri getUri()
    {
        return HintType.PENCIL_MARKS_2_ELIMINATE.getUrl();
    }

    /**
     * Gets the name of the hint.
     */

    @Override
    public String getName()
    {
        return HintType.PENCIL_MARKS_2_ELIMINATE.getName();
    }

    /**
     * Performs the action for this step.
     * <p>
     * Deletes the invalid pencil marks.
     *
     * @return The puzzle to which the action was applied.
     */

    @Override
    public Board getPuzzle()
    {
        Board board = null;
        BitSetIterator bsi = new BitSetIterator();

        for (Cell cell: marks.keySet())
        {
            if (board == null)
                board = cell.getBoard();

            // Record the digits that can be deleted

            BitSet bs = marks.get(cell);
            // The snapshot is taken before removal, so the display still shows the marks being
            // deleted.
            CellSnapshot cs = new CellSnapshot(cell);
            eliminations.put(cs, bs);

            // Remove the digits from the cell
            bsi.reset(bs);

            while (bsi.hasNext())
                cell.removeCandidate(bsi.next());
        }

        // Returns null when the map is empty, since the board comes from the first cell.
        return board;
    }

    /**
     * Gets a list of cells and digits to use for a fancy display of the puzzle state 
     * to explain the step.
     *
     * @param   level          The level of the hint
     */

    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level)
    {
        return level == HintLevel.BIG_CLUE ? eliminations : null;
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

        String templateName = HintType.PENCIL_MARKS_2_ELIMINATE.getStepPagePath(level);
        String template = TextUtil.readResource(templateName);

        // For example, cells with {3,8} and {8} give 3 eliminations across 2 cells.
        int eliminationCount = 0;
        for (BitSet bs: marks.values())
            eliminationCount += bs.cardinality();

        return TextUtil.format(template, marks.size(), eliminationCount);
    }

    /**
     * Gets the rating of just the step. 
     * <p>
     * It is not dependent on the puzzle.
     */

    @Override
    public double getRating()
    {
        return 0.0;
    }

    /**
     * Gets a brief textual description of the step.
     */

    @Override
    public String toString()
    {
        String cellName = Cell.joinCellNames(marks.keySet().toArray(new Cell[marks.size()]));

        return HintType.PENCIL_MARKS_2_ELIMINATE.getDescription(cellName);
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

    /** Map from cells with bad pencil marks and the digits being eliminated */ 
    private Map<Cell, BitSet> marks;
    /** Map of cell snapshots with bad pencil marks and the digits being eliminated */ 
    private Map<CellSnapshot, BitSet> eliminations;

    /** Serial version identifier */
    private static final long serialVersionUID = -751308926949158899L;	
}
