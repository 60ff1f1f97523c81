package com.a.a.analysis;

import android.net.Uri;

import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.dravorio.app.solver.FixedCandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.Marker;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.BitSetIterator;
import com.soltevik.util.TextUtil;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a hint indicating one or more cells have incorrect or missing pencil marks.
 *
 * @see Marker
 */

public class IncorrectPencilMarksHint extends FixedCandidateTracker  implements ImageInfo, Marker 
{
    /**
     * Constructs an instance.
     * @param   board    The puzzle being solved
     * @param   wrongMarks   The list of bad pencil marks.
     * @param   missingMarks   The list of missing pencil marks.
     */

    public IncorrectPencilMarksHint(Board board, Map<Cell, BitSet> wrongMarks, Map<Cell, BitSet> missingMarks) 
    {
        super(board);

        // Save the bad and missing pencil marks
        this.wrongMarks = (wrongMarks == null) ? new HashMap<Cell, BitSet>() : wrongMarks;
        // Null maps become empty maps so that the getters, toString and countMarks never see null.
        this.missingMarks = (missingMarks == null) ? new HashMap<Cell, BitSet>() : missingMarks;

        // This map is filled only by getPuzzle and stays empty until the hint is applied.
        cellMarks = new HashMap<CellSnapshot, BitSet>();
    }

    /**
     * Gets the snapshots of the cells with missing pencil marks and those marks.
     *
     * @param   level          The level of the hint
     */

    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level)
    {
        return level == HintLevel.BIG_CLUE ? cellMarks : null;
    }

    /** 
     * Counts the pencil marks in all the bit sets.
     */

    private int countMarks(Collection<BitSet> marks)
    {
        int count = 0;

        // For example, two cells with marks {1,5} and {7} give a count of 3.
        for (BitSet bs: marks)      // values in map
            count += bs.cardinality();

        return count;
    }

    /**
     * Gets the URI for a help page on the hint type.
     */

    @Override
    public Uri getUri()
    {
        return HintType.INCORRECT_PENCIL_MARKS.getUrl();
    }

    /**
     * Gets the name of the hint.
     */

    @Override
    public String getName()
    {
        return HintType.INCORRECT_PENCIL_MARKS.getName();
    }

    /**
     * Performs the action for this hint.
     *
     * @return The puzzle to which the action was applied.
     */

    @Override
    public Board getPuzzle()
    {
        // Apply the incorrect and missing pencil marks to the puzzle.

        Board board = null;
        BitSetIterator bsi = new BitSetIterator();

        // Apply the incorrect marks to the cells where present

        for (Cell cell: wrongMarks.keySet())
        {
            // The board comes from the first cell seen in either map, so with both maps empty the
            // result is null.
            if (board == null)
                board = cell.getBoard();

            bsi.reset(wrongMarks.get(cell));

            while (bsi.hasNext())
                cell.addCandidate(bsi.next());
        }

        // Apply the missing marks to the cells where present

        for (Cell cell: missingMarks.keySet())
        {
            if (board == null)
                board = cell.getBoard();

            // Save the missing marks for display, then apply them to the cell.
            BitSet bs = missingMarks.get(cell);
            // Only missing marks are snapshotted for getKeyedCandidates; wrong marks are shown
            // through getCandidateMap.
            CellSnapshot cs = new CellSnapshot(cell);
            cellMarks.put(cs, bs);

            bsi.reset(bs);
            while (bsi.hasNext())
                cell.removeCandidate(bsi.next());
        }

        return board;
    }

    /**
     * Gets the cells and incorrect pencil marks to display in the hint.
     *
     * @param   level          The level for which to return the map
     */

    @Override
    public Map<Cell, BitSet> getCandidateMap(HintLevel level, int themeIndex)
    {
        return level == HintLevel.BIG_CLUE ? wrongMarks : null;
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
        String wrongMarkName = Cell.joinCellNames(wrongMarks.keySet().toArray(new Cell[wrongMarks.size()]));
        String missingMarkName = Cell.joinCellNames(missingMarks.keySet().toArray(new Cell[missingMarks.size()]));

        // Names the cells with wrong marks when there are any, otherwise the cells with missing
        // marks.
        return HintType.INCORRECT_PENCIL_MARKS.getDescription(wrongMarks.size() > 0 ?
            wrongMarkName : missingMarkName);
    }

    /**
     * Gets a marked up description of the hint.
     *
     * @param   level               The level of the hint
     */

    @Override
    public String getLabel(HintLevel level)
    {
        String templateName = HintType.INCORRECT_PENCIL_MARKS.getStepPagePath(level);
        String template = TextUtil.readResource(templateName);

        // The template arguments come in this order: wrong-mark cell count, wrong mark total,
        // missing-mark cell count, missing mark total.
        return TextUtil.format(template, wrongMarks.size(), 
            countMarks(wrongMarks.values()), missingMarks.size(), countMarks(missingMarks.values()));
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

    private Map<Cell, BitSet> wrongMarks;
    private Map<Cell, BitSet> missingMarks;
    private Map<CellSnapshot, BitSet> cellMarks;

    /** Serial version identifier */
    private static final long serialVersionUID = -4302698125420567427L;	
}
