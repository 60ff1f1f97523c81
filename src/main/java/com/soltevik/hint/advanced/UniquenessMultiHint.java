/*
 * Carries a uniqueness loop in which two or more cells hold one shared extra digit; that digit is
 * removed from every cell that sees all of those open cells, and fiveCandidate selects test 5 over
 * test 2. UniquenessProducer builds it in buildHint and hands the loop cells, loop digits and
 * eliminations to the base class. The overrides then decide, per HintLevel, what is shown: the
 * open cells marked with the extra digit at HINT, the base class's cells at BIG_CLUE, and no
 * eliminations at SMALL_CLUE.
 */
package com.soltevik.hint.advanced;

import android.net.Uri;
import android.support.v4.media.session.MediaSessionCompat;

import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.soltevik.app.text.StringUtils;
import com.soltevik.util.TextUtil;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents tests 2 and 5
 */
public class UniquenessMultiHint extends AbstractLoopHint {
    private static final long serialVersionUID = -3319373472323593543L;

    // Loop cells that hold the extra digit
    private final Cell[] openCells;
    // The extra digit shared by those cells
    private final int digit;
    // True for test 5, where the first two of those cells lie on a diagonal
    private final boolean fiveCandidate;

    public UniquenessMultiHint(List<Cell> cells, int digitA, int digitB,
                               Map<Cell, BitSet> eliminations, Cell[] openCells, int digit,
                               final boolean fiveCandidate) {
        super(cells, digitA, digitB, eliminations);

        // openCells is kept as passed, not copied, and getCells, getCellMarks and getLabel read it
        // directly.
        this.openCells = openCells;
        this.digit = digit;
        this.fiveCandidate = fiveCandidate;
    }

    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
        // Keyed candidates come from the base class only at HINT; any other level gets null.
        Map<CellSnapshot, BitSet> snaps = null;

        if (level == HintLevel.HINT) {
            snaps = super.getKeyedCandidates(level);
        }

        return snaps;
    }

    @Override
    protected HintType getType() {
        // fiveCandidate is true when the first two open cells share neither a row nor a column.
        return fiveCandidate ? HintType.UNIQUENESS_TEST_5 : HintType.UNIQUENESS_TEST_2;
    }

    @Override
    protected int getVariant() {
        // The producer breaks rating ties by this number, so at equal rating test 2 sorts before
        // test 5.
        return fiveCandidate ? 5 : 2;
    }

    @Override
    public Uri getUri() {
        final Uri uri = getType().getUrl();
        return uri;
    }

    @Override
    public String getLabel(HintLevel level) {
        // The template depends on type and level, and its placeholders are filled in the argument
        // order below, so that order must match the template.
        final String template = TextUtil.readResource(getType().getStepPagePath(level));
        final String shapeStr = getShapeName();
        final Cell[] cellArrayDigitsAB = new Cell[cells.size()];
        cells.toArray(cellArrayDigitsAB);
        final String cellsStr = Cell.joinCellNames(cellArrayDigitsAB);
        final String andStr = HintType.getFormattedString(R.string.and);
        final String orStr = HintType.getFormattedString(R.string.or);
        // The open cells are joined twice: with the localized "or" for openABStr and with "and"
        // for openDigitStr.
        final String openABStr = MediaSessionCompat.join(openCells,
                StringUtils.concat(" ", orStr, " "));
        final String openDigitStr = MediaSessionCompat.join(openCells,
                StringUtils.concat(" ", andStr, " "));
        final String label = TextUtil.format(template,
                shapeStr, // String shape
                digitA, // int digitA
                digitB, // int digitB
                cellsStr, // String region
                openABStr, // String openAB
                openDigitStr, // String openDigit
                digit, // int digit
                fiveCandidate ? "5" : "2", // String test
                cells.size(), // int chain size
                openCells.length // int number of open cells
        );
        return label;
    }

    @Override
    public Map<Cell, BitSet> getCellMarks(HintLevel level, int step) {
        // Every open cell is marked with the extra digit; the map is built at each level but is
        // returned only at HINT.
        final Map<Cell, BitSet> cellMarks = new HashMap<Cell, BitSet>();

        for (Cell cell : openCells) {
            cellMarks.put(cell, MediaSessionCompat.digitSet(digit));
        }

        if (level != HintLevel.HINT) {
            return null;
        }

        return cellMarks;
    }

    @Override
    public Collection<Cell> getCells(HintLevel level) {
        Collection<Cell> cells = null;

        switch (level) {
            case HINT: {
                // A null openCells yields an empty list at HINT; levels other than HINT and
                // BIG_CLUE fall to the default and return null.
                if (openCells == null) {
                    cells = Collections.emptyList();
                } else {
                    cells = Arrays.asList(openCells);
                }
                break;
            }
            case BIG_CLUE: {
                cells = super.getCells(level);
                break;
            }
            default:
                break;
        }

        return cells;
    }

    @Override
    public Map<Cell, BitSet> getCandidates(HintLevel level, int step) {
        if (level == HintLevel.SMALL_CLUE) {
            // No eliminations are shown at the small clue level
            return null;
        }

        return super.getCandidates(level, step);
    }
}
