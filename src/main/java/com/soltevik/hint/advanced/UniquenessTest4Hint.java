/*
 * Holds one type-4 uniqueness-test result over a loop of cells and turns it into display data for
 * the hint screens. The loop cells, two digits and cell map go to AbstractLoopHint, while this
 * class keeps first, second, a house and its own copies of the two digits. getCellMarks shows
 * first and second with both digits removed, and getLabel fills the UNIQUENESS_TEST_4 template.
 * Several getters return null except at particular hint levels.
 */
package com.soltevik.hint.advanced;

import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.a.a.sudoku.Region;
import com.soltevik.util.TextUtil;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniquenessTest4Hint extends AbstractLoopHint {

    private static final long serialVersionUID = 8598736159523590693L;

    private final Cell first;
    private final Cell second;
    private final int valueA;
    private final int valueB;
    private final Region house;

    public UniquenessTest4Hint(List<Cell> cells, int digitA, int digitB, Map<Cell, BitSet> cellMap, Cell first, Cell second, Region house) {
        super(cells, digitA, digitB, cellMap);
        this.first = first;
        this.second = second;
        // valueA and valueB hold the same digits that were passed to the superclass constructor.
        this.valueA = digitA;
        this.valueB = digitB;
        this.house = house;
    }

    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
        return level == HintLevel.HINT ? super.getKeyedCandidates(level) : null;
    }

    @Override
    protected HintType getType() {
        return HintType.UNIQUENESS_TEST_4;
    }

    @Override
    public String getLabel(HintLevel level) {
        String resource = HintType.UNIQUENESS_TEST_4.getStepPagePath(level);
        String template = TextUtil.readResource(resource);
        String shapeName = getShapeName();
        Cell[] cellArray = new Cell[cells.size()];
        cells.toArray(cellArray);
        String shape = Cell.joinCellNames(cellArray);
        String firstName = first.toString();
        String secondName = second.toString();
        // The template receives the arguments in this order: shape name, both digits, loop cells,
        // first, second, house description, then the number of loop cells.
        return TextUtil.format(template, shapeName, valueA, valueB, shape, firstName, secondName, house.describe(), cells.size());
    }

    @Override
    public Region[] getBoards(HintLevel level) {
        return level == HintLevel.HINT ? new Region[]{house} : null;
    }

    @Override
    public Map<Cell, BitSet> getCellMarks(HintLevel level, int previewScale) {
        HashMap<Cell, BitSet> cellMap = new HashMap<Cell, BitSet>();
        // Cloning keeps the cell's own candidates unchanged; for candidates {1, 4, 7} with digits
        // 1 and 4 the mark is {7}.
        BitSet set = (BitSet) first.getCandidates().clone();
        set.clear(valueA);
        set.clear(valueB);
        cellMap.put(first, set);

        set = (BitSet) second.getCandidates().clone();
        set.clear(valueA);
        set.clear(valueB);
        cellMap.put(second, set);
        // Unlike the test-3 hints, marks are returned only at HINT; every other level gets null.
        return level == HintLevel.HINT ? cellMap : null;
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
        return 4;
    }
}
