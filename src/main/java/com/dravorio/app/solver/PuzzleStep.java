package com.dravorio.app.solver;

import com.soltevik.app.hint.HintLevel;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Region;

import java.util.BitSet;
import java.util.Collection;
import java.util.Map;

/**
 * This class keeps track of puzzle steps.
 *
 */
public abstract class PuzzleStep extends PuzzleTracker {
    private static final long serialVersionUID = 8771684843294700616L;
    private Region region;
    private Cell cell;
    private int index;
    private Collection<Cell> cells;
    private Map<Cell, BitSet> candidates;

    /**
     * Constructor to capture a puzzle hint state.
     */
    public PuzzleStep(Region region, Cell cell, int index, Collection<Cell> cells,
                      Map<Cell, BitSet> candidates) {
        // References are kept as given; cells and candidates are returned as these same objects,
        // so later changes by the caller show through.
        this.region = region;
        this.cell = cell;
        this.index = index;
        this.cells = cells;
        this.candidates = candidates;

    }

    /**
     * This override sets the step digit in the cell and then returns the puzzle board.
     */
    @Override
    public Board getPuzzle() {
        // This mutates the board: it sets digit index in the cell and eliminates, keeping the
        // cell's current fixed flag, and repeats on every call.
        cell.setValueAndEliminate(index, cell.isFixed());
        return (cell.getBoard());
    }

    /**
     * This override returns true if we have equal cells and digits.
     *
     * @param o The other object to compare to.
     * @return True if the two objects are the same.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PuzzleStep)) {
            return (false);
        }
        PuzzleStep step = (PuzzleStep) o;
        // Only cell and digit count; region, cells and candidates are ignored, so any two steps
        // with the same cell and digit are equal.
        return (cell.equals(step.cell) && (index == step.index));
    }

    /**
     * This override returns the cell of this step.
     */
    @Override
    public Cell getCell(HintLevel level) {
        return (cell);
    }

    /**
     * This returns a value created from the cell and the digit.
     */
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, e.g. cell hash 40 and index 3 give 40 ^ 3 = 43.
        return (cell.hashCode() ^ index);
    }

    /**
     * This returns the base region that we are working in.
     */
    @Override
    public Region[] getBoards(HintLevel level) {
        // Null rather than an empty array when there is no region; callers must check.
        Region[] result = null;
        if (region != null) {
            result = new Region[1];
            result[0] = region;
        }
        return (result);
    }

    @Override
    public Collection<Cell> getCells(HintLevel level) {
        return (cells);
    }

    /**
     * This returns the summary text that describes the steps.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // With no region the text starts with ": ".
        s.append(region == null ? "" : region.describe()).append(": ").append(cell.toString()).append(": ").append(index);
        return (s.toString());
    }

    /**
     * Return the candidates map given to the constructor.
     */
    @Override
    public Map<Cell, BitSet> getCandidates(HintLevel level, int anyIndex) {
        // Level and index are ignored; always the constructor's map.
        return (candidates);
    }

    /**
     * Return the digit that this step needs to set.
     *
     * @return The puzzle step digit.
     */
    public int getIndex() {
        return (index);
    }
}
