/*
 * Carries uniqueness test 1: a loop in which a single cell holds candidates beyond the two loop
 * digits, so that cell loses both loop digits. UniquenessProducer supplies the loop cells, the
 * digits, that elimination and the cell. The overrides choose per HintLevel what is shown: at HINT
 * the cell, its extra candidates marked and the removal keyed to a snapshot of it; at BIG_CLUE the
 * base class's cells; and at SMALL_CLUE no eliminations.
 */
package com.soltevik.hint.advanced;

import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.soltevik.util.TextUtil;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hint for uniqueness test 1: a loop with a single cell that has extra candidates.
 */
public class UniquenessType1Hint extends AbstractLoopHint {
    private static final long serialVersionUID = -648249216852226811L;

    /**
     * The loop's only cell with extra candidates.
     */
    private final Cell cell;

    public UniquenessType1Hint(List<Cell> cells, int digitA, int digitB,
                               Map<Cell, BitSet> eliminations, Cell cell) {
        super(cells, digitA, digitB, eliminations);

        this.cell = cell;
    }

    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
        Map<CellSnapshot, BitSet> snaps = null;

        // The two loop digits are the ones removed from the cell; they are keyed to a snapshot of
        // it only at HINT, and other levels get null.
        final BitSet candidates = new BitSet(10);
        candidates.set(digitA);
        candidates.set(digitB);
        if (level == HintLevel.HINT) {
            snaps = Collections.singletonMap(new CellSnapshot(cell), candidates);
        }

        return snaps;
    }

    @Override
    protected HintType getType() {
        return HintType.UNIQUENESS_TEST_1;
    }

    @Override
    public String getLabel(HintLevel level) {
        // The template depends on the level, and its placeholders are filled in the argument order
        // below, so that order must match it.
        final String template = TextUtil.readResource(HintType.UNIQUENESS_TEST_1.getStepPagePath(level));
        final String shapeStr = getShapeName();
        final String openDigitStr = cell.toString();
        final Cell[] list = new Cell[cells.size()];
        cells.toArray(list);
        final String cellsStr = Cell.joinCellNames(list);
        final String label = TextUtil.format(template,
                shapeStr, // String shape
                digitA, // int digitA
                digitB, // int digitB
                cellsStr, // String region
                openDigitStr, // String openDigit
                cells.size());
        return label;
    }

    @Override
    public Map<Cell, BitSet> getCellMarks(HintLevel level, int step) {
        final HashMap<Cell, BitSet> groupMap = new HashMap<Cell, BitSet>();

        // The marks are the cell's candidates other than the loop digits; the clear calls act on a
        // clone, leaving the set from getCandidates untouched. The map is returned only at HINT.
        final BitSet groupMarks = (BitSet) cell.getCandidates().clone();
        groupMarks.clear(digitA);
        groupMarks.clear(digitB);
        groupMap.put(cell, groupMarks);

        if (level != HintLevel.HINT) {
            return null;
        }
        return groupMap;
    }

    @Override
    public Collection<Cell> getCells(HintLevel level) {
        Collection<Cell> cells = null;

        // Levels other than HINT and BIG_CLUE fall to the default and return null.
        switch (level) {
            case HINT: {
                cells = Collections.singletonList(this.cell);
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

    @Override
    protected int getVariant() {
        // When ratings tie, the producer sorts by this number, so test 1 comes ahead of variants 2
        // and 5.
        return 1;
    }
}
