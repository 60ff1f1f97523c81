package com.dravorio.app.solver;

import com.soltevik.app.hint.HintLevel;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class keeps track of concluded and eliminated hint step
 * candidate digits.
 *
 */
public abstract class CandidateTracker extends PuzzleTracker {
    private static final long serialVersionUID = -1396467839990195945L;
    private final Map<Cell, BitSet> candidates;
    private final Map<CellSnapshot, BitSet> keyedCandidates;

    /**
     * Constructor to establish the candidate or conclusion data objects.
     *
     * @param candidates The candidate digit list.
     */
    protected CandidateTracker(Map<Cell, BitSet> candidates) {
        this.candidates = candidates;
        // Starts empty and is filled only by getPuzzle.
        this.keyedCandidates = new HashMap<>();
    }

    /**
     * This method returns the removed candidate digits keyed by cell snapshots.
     *
     * @param level The hint level.
     * @return The map of digits.
     */
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
        // Level is ignored; this is the live map, not a copy.
        return (keyedCandidates);
    }

    /**
     * This determines if any candidates are tracked.
     *
     * @return TRUE if we still have candidates.
     */
    public boolean hasCandidates() {
        return (!candidates.isEmpty());
    }

    /**
     * This override removes the candidate digits specified
     * for the hint from the current puzzle.
     *
     * @return The current puzzle Board.
     */
    public Board getPuzzle() {
        // Result stays null when there are no candidates; the board is taken from the first cell
        // visited.
        Board result = null;
        Set<Cell> cellList = candidates.keySet();
        for (Cell cell : cellList) {
            if (result == null) {
                result = cell.getBoard();
            }

            // The snapshot is created before the candidates are removed from the cell, so any
            // state it captures predates the removal.
            CellSnapshot cellIndex = new CellSnapshot(cell);

            // Remove each candidate from the target cell.
            BitSet digits = candidates.get(cell);
            // The same BitSet instance is stored as the one removed from the cell.
            keyedCandidates.put(cellIndex, digits);
            cell.removeCandidates(digits);
        }

        // If there is a primary hint we add the digit to the Board.
        if (getCell(HintLevel.HINT) != null) {
            Cell cell = getCell(HintLevel.HINT);
            cell.setValueAndEliminate(getStep(), cell.isFixed());
        }
        return (result);
    }

    /**
     * This method retrieves the candidate digits given to the constructor.
     *
     * @return The candidates digit list.
     */
    public Map<Cell, BitSet> getBaseCandidates() {
        return (candidates);
    }

    /**
     * This returns the primary hint step. Override this to
     * return a different value.
     *
     * @return Primary hint step
     */
    public int getStep() {
        return (0);
    }

    /**
     * This method returns the cell that is an ending anchor
     * of this hint step.
     * This value is set to NULL in the default implementation.
     *
     * @return The hint cell or NULL.
     */
    public Cell getCell(HintLevel level) {
        return (null);
    }
}
