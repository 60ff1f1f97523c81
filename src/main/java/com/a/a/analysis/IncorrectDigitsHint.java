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
import com.soltevik.util.TextUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a hint indicating one or more cells have a different value than is in the solution.
 */

public class IncorrectDigitsHint extends FixedCandidateTracker implements ImageInfo, Marker 
{
    /**
     * Constructs an instance.
     * @param   board    The puzzle being solved
     * @param   digits   The list of bad cells.
     * @param   showDetails   True to show cell names.
     */

    public IncorrectDigitsHint(Board board, ArrayList<Cell> digits, boolean showDetails) 
    {
        super(board);

        this.digits = digits;
        this.showDetails = showDetails;
        // This list is filled only by getPuzzle, so the big clue snapshots are empty until the
        // hint has been applied.
        bigClueList = new ArrayList<CellSnapshot>();

        // Assemble a string listing the bad cells
        digitsText = Cell.joinCellNames(digits.toArray(new Cell[digits.size()]));
    }

    /**
     * Gets the snapshots of the cleared cells for the big clue level.
     *
     * @param   level          The level of the hint
     */

    @Override
    public Collection<CellSnapshot> getPendingKeys(HintLevel level)
    {
        // Levels other than BIG_CLUE get null rather than an empty list.
        return level == HintLevel.BIG_CLUE ? bigClueList : null;
    }

    /**
     * Gets the URI for a help page on the hint type.
     */

    @Override
    public Uri getUri()
    {
        // The singular type is used only for exactly one cell; any other count uses the plural
        // type.
        HintType hintType = digits.size() != 1 ? HintType.INCORRECT_DIGITS : HintType.INCORRECT_DIGIT;

        return hintType.getUrl();
    }

    /**
     * Gets the name of the hint.
     */

    @Override
    public String getName()
    {
        HintType hintType = digits.size() != 1 ? HintType.INCORRECT_DIGITS : HintType.INCORRECT_DIGIT;

        return hintType.getName();
    }

    /**
     * Performs the action for this hint.
     *
     * @return The puzzle to which the action was applied.
     */

    @Override
    public Board getPuzzle()
    {
        // Remove the bad digits from the puzzle, updating various data structures

        for (Cell cell: digits)
        {
            // The snapshot is taken before clearing, so it keeps the wrong digit for display.
            CellSnapshot cs = new CellSnapshot(cell);
            bigClueList.add(cs);

            // Clears the digit to 0 and passes the cell's own isFixed value along.
            cell.setValue(0, cell.isFixed());
        }

        // All cells share one board. The step reports only non-empty lists, so get(0) has an
        // element.
        return digits != null ? digits.get(0).getBoard() : null;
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
        // showDetails affects only the plural text; a single cell is always named.
        if (digits.size() != 1)
            return showDetails ? HintType.INCORRECT_DIGITS.getDescription(digitsText) : HintType.INCORRECT_DIGITS_NODETAILS.toString();
        else
            return HintType.INCORRECT_DIGIT.getDescription(digitsText);
    }

    /**
     * Gets a marked up description of the hint.
     *
     * @param   level               The level of the hint to generate advice on
     */

    @Override
    public String getLabel(HintLevel level)
    {
        HintType hintType = digits.size() != 1 ? 
            HintType.INCORRECT_DIGITS : HintType.INCORRECT_DIGIT;

        String templateName = hintType.getStepPagePath(level);
        String template = TextUtil.readResource(templateName);

        // The template arguments are the cell names, then the cell count.
        return TextUtil.format(template, digitsText, digits.size());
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

    private ArrayList<Cell> digits;
    private boolean showDetails;
    private ArrayList<CellSnapshot> bigClueList;
    private String digitsText;

    /** Serial version identifier */
    private static final long serialVersionUID = -4302698125420567427L;	
}
