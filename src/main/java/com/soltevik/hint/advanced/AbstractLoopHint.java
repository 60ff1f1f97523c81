/*
 * Base for hints built from a list of cells and two digits. The name comes from the subclass's
 * HintType plus an optional suffix, and the rating comes from a subclass variant. Every cell of
 * the loop shows the same two digits, while the eliminations go to the superclass. Equality
 * ignores cell order and compares the digits and the base candidates.
 */
package com.soltevik.hint.advanced;

import android.net.Uri;

import com.a.a.sudoku.Cell;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Base of the uniqueness hints: a loop of cells that would hold only two digits, which a unique
 * puzzle cannot have.
 */
public abstract class AbstractLoopHint extends CandidateTracker implements ImageInfo {
    private static final long serialVersionUID = 1L;

    /**
     * The words for subsets of 2 to 7 cells.
     */
    static final int[] HINT_KEYS = { R.string.hint_pair, R.string.hint_triple, R.string.hint_quad,
            R.string.hint_quint, R.string.hint_sext, R.string.hint_sept };

    protected final List<Cell> cells;
    protected final int digitA;
    protected final int digitB;

    public AbstractLoopHint(List<Cell> cells, int digitA, int digitB, Map<Cell, BitSet> eliminations) {
        super(eliminations);
        this.cells = cells;
        this.digitA = digitA;
        this.digitB = digitB;
    }

    protected abstract HintType getType();

    /**
     * Added to the rating in tenths.
     */
    protected abstract int getVariant();

    /**
     * @return A suffix for the name, empty by default.
     */
    protected String describe() {
        return "";
    }

    @Override
    public String getName() {
        return getType().getName() + describe();
    }

    @Override
    public Uri getUri() {
        return getType().getUrl();
    }

    @Override
    public double getRating() {
        // For example, variant 2 rates 4.4 + 0.2 = 4.6.
        return 4.4 + getVariant() * 0.1;
    }

    /**
     * @return "rectangle" for four cells, else "loop".
     */
    protected String getShapeName() {
        // Only the count is checked: exactly four cells is a rectangle, and any other size is a
        // loop.
        return HintType.getFormattedString(cells.size() == 4 ? R.string.hint_rectangle : R.string.hint_loop);
    }

    @Override
    public Collection<Cell> getCells(HintLevel level) {
        // Returns the live list at every level.
        return cells;
    }

    @Override
    public Map<Cell, BitSet> getCandidates(HintLevel level, int step) {
        // One BitSet is shared by all map entries, so changing one cell's entry changes them all.
        final BitSet digits = new BitSet(10);
        digits.set(digitA);
        digits.set(digitB);
        final Map<Cell, BitSet> result = new HashMap<>();
        for (Cell cell : cells) {
            result.put(cell, digits);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AbstractLoopHint)) {
            return false;
        }
        final AbstractLoopHint other = (AbstractLoopHint) obj;
        // The concrete subclass is not compared. digitA and digitB must match in order, while the
        // cells are compared as sets.
        return digitA == other.digitA && digitB == other.digitB
                && new HashSet<>(cells).equals(new HashSet<>(other.cells))
                && getBaseCandidates().equals(other.getBaseCandidates());
    }

    @Override
    public int hashCode() {
        // Uses the same cell set and digits as equals, so equal hints hash alike; digits 3 and 7
        // are folded in as 37 by XOR.
        return new HashSet<>(cells).hashCode() ^ (digitA * 10 + digitB);
    }

    @Override
    public String toString() {
        final Cell[] list = new Cell[cells.size()];
        // The array is sized to the list so that toArray fills it in place.
        return getName() + ": " + Cell.joinCellNames(cells.toArray(list)) + " on " + digitA + ", " + digitB;
    }
}
