package com.dravorio.app.solver;

import com.soltevik.app.hint.HintLevel;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Region;
import com.soltevik.util.CellDigitPair;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * This class is used to add information to hints that can be
 * used for further processing.
 */
public abstract class PuzzleTracker implements Serializable {
    private static final long serialVersionUID = 3490871534281467404L;
    /**
     * Prefix for getKey; stays 0 until setSequence is called.
     */
    private long sequence = 0L;
    private int countPrimary = 0;
    private int countSecondary = 0;
    private int countTertiary = 0;

    /**
     * This returns the puzzle board for this step.
     *
     * @return The puzzle board.
     */
    public abstract Board getPuzzle();

    /**
     * This method returns a candidate map for a hint step.
     *
     * @return The candidate map, empty by default.
     */
    public Map<Cell, BitSet> getCandidateMap(HintLevel level, int step) {
        // The default maps and lists are immutable, so callers must not add to them.
        return (Collections.emptyMap());
    }

    /**
     * This method gets the number of times a hint has been returned
     * to the client.
     *
     * @return The number of returns.
     */
    public int getCount(HintLevel level) {
        int result = 0;
        // Counters are kept for the first three hint levels.
        switch (level.ordinal()) {
            case 0:
                result = countPrimary;
                break;
            case 1:
                result = countSecondary;
                break;
            case 2:
                result = countTertiary;
                break;
        }
        return (result);
    }

    /**
     * This method returns suggestions in each hint step.
     *
     * @return A collection with suggestions.
     */
    public Collection<CellDigitPair> getSuggestions(HintLevel level, int step) {
        return (Collections.emptyList());
    }

    /**
     * This method returns the cell marks of a hint step.
     *
     * @return A cell marking map.
     */
    public Map<Cell, BitSet> getCellMarks(HintLevel level, int step) {
        return (Collections.emptyMap());
    }

    /**
     * This method returns the label display value.
     *
     * @return The label text.
     */
    public abstract String getLabel(HintLevel level);

    /**
     * This method returns the cell that is an ending anchor
     * of this hint step.
     *
     * @return The hint cell or NULL.
     */
    public abstract Cell getCell(HintLevel level);

    /**
     * This method returns the list of cells to be highlighted.
     *
     * @return The list of cells to highlight.
     */
    public Collection<Cell> getCells(HintLevel level) {
        Cell[] cells = getCellArray();
        // A null array becomes an empty list; otherwise a fixed-size list backed by the array.
        return (cells == null ? Collections.emptyList() : Arrays.asList(cells));
    }

    /**
     * This is a helper method to return a cell array needed by
     * derived classes.
     *
     * @return The list of cells that should be highlighted.
     */
    protected Cell[] getCellArray() {
        return (null);
    }

    /**
     * This method returns an optional base board position
     * for the puzzle.
     * This value is set to NULL in the default implementation.
     *
     * @return The base puzzle layout or NULL.
     */
    public Region[] getBoards(HintLevel level) {
        // Default is null, not an empty array.
        return (null);
    }

    /**
     * This method returns the candidate set to be associated with
     * a conclusion.
     *
     * @return The list of possible candidates.
     */
    @SuppressWarnings("unused")
    public Map<Cell, BitSet> getCandidates(HintLevel level, int step) {
        return (Collections.emptyMap());
    }

    /**
     * This is a summary indicator for use as part of the step description.
     *
     * @return The summary information.
     */
    @Override
    public abstract String toString();

    public String getKey() {
        // Zero-padding to 8 digits makes keys sort by sequence as strings, e.g. 42 gives
        // "00000042" plus the summary. Above 99,999,999 the prefix grows longer, and negative
        // values give e.g. "-0000042".
        return (String.format("%08d", sequence) + this.toString());
    }

    /**
     * This sets the sequence number used in the key.
     *
     * @param sequence The sequence number.
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /**
     * This method is used to update the specific tier counters
     * as a hint is shown.
     *
     * @param level The hint level to count.
     */
    public void increment(HintLevel level) {
        // Uses the same ordinal mapping as getCount; other levels are not counted.
        switch (level.ordinal()) {
            case 0:
                countPrimary++;
                break;
            case 1:
                countSecondary++;
                break;
            case 2:
                countTertiary++;
                break;
        }
    }

    /**
     * This method returns the weight associated with a hint.
     *
     * @return A value that represents the hint weight.
     */
    public int getWeight(HintLevel level) {
        return (1);
    }

    /**
     * This method returns the size of the key step.
     *
     * @return The size value.
     */
    public int getSize() {
        return (3);
    }

    /**
     * This method returns the priority of the hint: 1 for messages about the whole puzzle,
     * 2 for corrections and 3 for the solving techniques.
     *
     * @return The priority, lower values first.
     */
    public int getPriority() {
        return (3);
    }
}
