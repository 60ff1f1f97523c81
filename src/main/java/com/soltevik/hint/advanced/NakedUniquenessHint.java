/*
 * Holds one naked-subset uniqueness-test result over a loop of cells and turns it into display
 * data for the hint screens. The loop cells, two digits and cell map go to AbstractLoopHint, while
 * this class keeps first, second, values, a house, the subset cells and the subset digits in
 * indexes. getCellMarks limits each subset cell to the digits in indexes and first and second to
 * values. getLabel fills a resource template, and several getters return null except at particular
 * hint levels.
 */
package com.soltevik.hint.advanced;

import android.support.v4.media.session.MediaSessionCompat;

import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.a.a.sudoku.Region;
import com.soltevik.app.text.StringUtils;
import com.soltevik.util.TextUtil;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NakedUniquenessHint extends AbstractLoopHint {
    private static final long serialVersionUID = -1411059090250667665L;

    private final Cell first;
    private final Cell second;
    /**
     * Digits that first and second are narrowed to in getCellMarks; also joined with the localized
     * "or" in the label.
     */
    private final int[] values;

    /**
     * Subset digits: getCellMarks sets them as bits, and their count picks the HINT_KEYS word and
     * raises the rating.
     */
    private final int[] indexes;

    private final Region house;
    /**
     * Cells of the naked subset, compared in order in equals and each narrowed to the indexes
     * digits for display.
     */
    private final Cell[] subsetCells;

    public NakedUniquenessHint(List<Cell> cells, int digitA, int digitB, Map<Cell, BitSet> cellMap, Cell first, Cell second, int[] values, Region house, Cell[] subsetCells, int[] indexes) {
        super(cells, digitA, digitB, cellMap);
        this.first = first;
        this.second = second;
        this.values = values;
        this.house = house;
        this.subsetCells = subsetCells;
        this.indexes = indexes;
    }

    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
        return level == HintLevel.HINT ? super.getKeyedCandidates(level) : null;
    }

    @Override
    protected String describe() {
        // Builds " (naked <word>)" with HINT_KEYS[indexes.length - 2]; a two-digit subset picks
        // HINT_KEYS[0].
        return StringUtils.builder(" (")
            .append(HintType.getFormattedString(R.string.hint_naked))
            .append(" ").append(HintType.getFormattedString(AbstractLoopHint.HINT_KEYS[indexes.length - 2]))
            .append(")").toString();
    }

    @Override
    protected HintType getType() {
        return HintType.UNIQUENESS_TEST_3_NAKED;
    }

    @Override
    public double getRating() {
        // Each subset digit after the first adds 0.1: two digits give (2 - 1) * 0.1 = 0.1 above
        // the base rating.
        double augend = (indexes.length - 1) * 0.1;
        return super.getRating() + augend;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NakedUniquenessHint)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // house, indexes and subsetCells are compared element by element and in order. values, first
        // and second are not compared in this class.
        NakedUniquenessHint other = (NakedUniquenessHint) obj;
        if (!house.equals(other.house)) {
            return false;
        }
        if (indexes.length != other.indexes.length) {
            return false;
        }
        for (int i = 0; i < indexes.length; ++i) {
            if (indexes[i] != other.indexes[i]) {
                return false;
            }
        }
        for (int i = 0; i < subsetCells.length; ++i) {
            if (!subsetCells[i].equals(other.subsetCells[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getLabel(HintLevel level) {
        String and = HintType.getFormattedString(R.string.and);
        String or = HintType.getFormattedString(R.string.or);
        String resource = HintType.UNIQUENESS_TEST_3_NAKED.getStepPagePath(level);
        String template = TextUtil.readResource(resource);
        String shapeName = getShapeName();
        Cell[] cellArray = new Cell[cells.size()];
        cells.toArray(cellArray);
        String shape = Cell.joinCellNames(cellArray);
        String firstName = first.toString();
        String secondName = second.toString();
        String valueString = MediaSessionCompat.joinValues(values, " " + or + " ");
        // The quantifier uses the subset size, not a mask cardinality.
        String quantifier = HintType.getFormattedString(AbstractLoopHint.HINT_KEYS[indexes.length - 2]);
        String nakedCells = MediaSessionCompat.join(subsetCells, StringUtils.concat(" ", and, " "));
        // The subset digits are listed joined with the localized "and".
        String boardStates = MediaSessionCompat.joinValues(indexes, " " + and + " ");
        String boardChange = house.describe();
        // The template receives the arguments in this order, ending with the number of loop cells.
        return TextUtil.format(template, shapeName, digitA, digitB, shape, firstName, secondName, valueString, quantifier, nakedCells, boardStates, boardChange, cells.size());
    }

    @Override
    public Region[] getBoards(HintLevel level) {
        return level == HintLevel.HINT ? new Region[]{house} : null;
    }

    @Override
    public Map<Cell, BitSet> getCellMarks(HintLevel level, int previewScale) {
        Map<Cell, BitSet> cellMap = new HashMap<Cell, BitSet>();
        // The size of 10 is only an initial capacity; BitSet grows if a larger digit is set.
        BitSet stateSet = new BitSet(10);

        for (int index : indexes) {
            stateSet.set(index);
        }

        // values becomes a bit set so it can be intersected with each cell's candidates.
        BitSet valueSet = new BitSet(10);
        for (int value : values) {
            valueSet.set(value);
        }

        // Each cell of subsetCells keeps only the candidates numbered in indexes. Cloning leaves the
        // cells' own candidates unchanged.
        for (Cell cell : subsetCells) {
            BitSet cellSet = (BitSet) cell.getCandidates().clone();
            cellSet.and(stateSet);
            cellMap.put(cell, cellSet);
        }

        // If first is also in subsetCells, its entry already carries the indexes restriction, and
        // values narrows it further to candidates in both. Otherwise the entry starts from a fresh
        // clone.
        BitSet set = cellMap.get(first);
        if (set == null) {
            set = (BitSet) first.getCandidates().clone();
        }
        set.and(valueSet);
        cellMap.put(first, set);

        // second follows the same rule as first; if second equals first, its entry is intersected
        // with values again, which changes nothing.
        set = cellMap.get(second);
        if (set == null) {
            set = (BitSet) second.getCandidates().clone();
        }
        set.and(valueSet);
        cellMap.put(second, set);

        // The map is built at every level, but SMALL_CLUE gets null.
        return level == HintLevel.SMALL_CLUE ? null : cellMap;
    }

    @Override
    public Collection<Cell> getCells(HintLevel level) {
        // Only the level with ordinal 0 shows the loop cells.
        if (level.ordinal() != 0) {
            return null;
        }
        return super.getCells(level);
    }

    @Override
    public Map<Cell, BitSet> getCandidates(HintLevel level, int previewScale) {
        return level == HintLevel.SMALL_CLUE ? null : super.getCandidates(level, previewScale);
    }

    @Override
    protected int getVariant() {
        return 3;
    }
}
