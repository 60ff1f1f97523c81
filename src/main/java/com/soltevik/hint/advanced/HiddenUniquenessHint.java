/*
 * Holds one hidden-subset uniqueness-test result over a loop of cells and turns it into display
 * data for the hint screens. The loop cells, two digits and cell map go to AbstractLoopHint, while
 * this class keeps first, second, values, a digit mask, a house and positions inside that house.
 * getCellMarks narrows the house cells and first and second to the mask through restrict. getLabel
 * fills a text template read from a resource, and several getters return null except at particular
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

public class HiddenUniquenessHint extends AbstractLoopHint {

    private static final long serialVersionUID = 4647273495766975098L;

    private final Cell first;
    private final Cell second;
    private final int[] values;
    /**
     * Digits the marked cells are narrowed to; its cardinality minus two also selects the
     * HINT_KEYS word, so it must hold at least two digits.
     */
    private final BitSet mask;
    private final Region house;
    /**
     * Positions inside house, turned into cells with house.getCell; their count also raises the
     * rating.
     */
    private final int[] indexes;

    public HiddenUniquenessHint(List<Cell> cells, int digitA, int digitB, Map<Cell, BitSet> cellMap, Cell first, Cell second,
                                int[] values, BitSet mask, Region house, int[] indexes) {
        super(cells, digitA, digitB, cellMap);
        this.first = first;
        this.second = second;
        this.values = values;
        this.mask = mask;
        this.house = house;
        this.indexes = indexes;
    }

    /**
     * Creates the cell's entry on first use as a clone of its candidates, so the cell itself is
     * not altered, then intersects it with mask. A second call for the same cell narrows the
     * existing entry again, which changes nothing because mask is the same.
     */
    private void restrict(Map<Cell, BitSet> cellMap, Cell cell) {
        BitSet set = cellMap.get(cell);
        if (set == null) {
            set = (BitSet) cell.getCandidates().clone();
            cellMap.put(cell, set);
        }
        set.and(mask);
    }

    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
        return level == HintLevel.HINT ? super.getKeyedCandidates(level) : null;
    }

    @Override
    protected String describe() {
        // Builds " (hidden <word>)" with HINT_KEYS[mask.cardinality() - 2]; a three-digit mask
        // picks HINT_KEYS[1].
        return StringUtils.builder(" (")
            .append(HintType.getFormattedString(R.string.hint_hidden))
            .append(" ").append(HintType.getFormattedString(AbstractLoopHint.HINT_KEYS[mask.cardinality() - 2]))
            .append(")").toString();
    }

    @Override
    protected HintType getType() {
        return HintType.UNIQUENESS_TEST_3_HIDDEN;
    }

    @Override
    public double getRating() {
        // Each position after the first adds 0.1: three indexes give (3 - 1) * 0.1 = 0.2 above the
        // base rating.
        double augend = (indexes.length - 1) * 0.1;
        return super.getRating() + augend;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HiddenUniquenessHint)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        HiddenUniquenessHint other = (HiddenUniquenessHint) obj;
        // Beyond the superclass checks, house, mask and the indexes in order must match; first,
        // second and values are not compared.
        if (!house.equals(other.house)) {
            return false;
        }
        if (!mask.equals(other.mask)) {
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
        return true;
    }

    @Override
    public String getLabel(HintLevel level) {
        String and = HintType.getFormattedString(R.string.and);
        String or = HintType.getFormattedString(R.string.or);
        String resource = HintType.UNIQUENESS_TEST_3_HIDDEN.getStepPagePath(level);
        String template = TextUtil.readResource(resource);
        String shapeName = getShapeName();
        Cell[] cellArray = new Cell[cells.size()];
        cells.toArray(cellArray);
        String shape = Cell.joinCellNames(cellArray);
        String firstName = first.toString();
        String secondName = second.toString();
        String valueString = MediaSessionCompat.joinValues(values, " " + or + " ");
        String quantifier = HintType.getFormattedString(AbstractLoopHint.HINT_KEYS[mask.cardinality() - 2]);

        // Maps each position to its cell in house, keeping the order of indexes.
        Cell[] floatingCellArray = new Cell[indexes.length];
        for (int i = 0; i < floatingCellArray.length; ++i) {
            floatingCellArray[i] = house.getCell(indexes[i]);
        }
        String floatingCells = MediaSessionCompat.join(floatingCellArray, StringUtils.concat(" ", and, " "));
        String maskString = MediaSessionCompat.joinBits(mask, " "+and+" ");
        String boardChange = house.toString();
        // The template receives the arguments in this order, ending with the number of loop cells.
        return TextUtil.format(template, shapeName, this.digitA, this.digitB, shape,
            firstName, secondName, valueString, quantifier, floatingCells, maskString, boardChange, cells.size());
    }

    @Override
    public Region[] getBoards(HintLevel level) {
        return level == HintLevel.HINT ? new Region[]{house} : null;
    }

    @Override
    public Map<Cell, BitSet> getCellMarks(HintLevel level, int previewScale) {
        HashMap<Cell, BitSet> map = new HashMap<Cell, BitSet>();
        // House cells are narrowed before first and second; a cell in both groups ends with the
        // same mask intersection.
        for (int index : indexes) {
            Cell cell = house.getCell(index);
            restrict(map, cell);
        }

        restrict(map, first);
        restrict(map, second);

        // The map is built at every level, but SMALL_CLUE gets null.
        return level == HintLevel.SMALL_CLUE ? null : map;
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
