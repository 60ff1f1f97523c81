package com.soltevik.app.locked;

import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Region;
import com.soltevik.util.BitSetIterator;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * A set of {@link Cell} items from one board segment whose
 * potentials together make up a locked set.
 */
public class LockedCandidateSet implements Comparable<LockedCandidateSet> {

    /**
     * Reusable iterator object which iterates
     * across potentials. Used to help us group
     * cells by each of its contained potentials.
     */
    private static final BitSetIterator<Integer> valueIterator = new BitSetIterator<>();

    /**
     * Shared empty group list.
     */
    private static final List<AlsPair> emptyGroups = Collections.emptyList();

    /**
     * Holds the index of every cell in the set; sharesRegion tests it.
     */
    private final CandidateMask regionMask = new CandidateMask();

    /**
     * Maps each value of potentials to the cells of the set that hold it as a candidate.
     */
    private final Map<Integer, List<Cell>> cellsByValue = new HashMap<>();

    private final Region house;

    /**
     * Groups added to this set.
     */
    private List<AlsPair> groups = null;
    /**
     * Index of this set.
     */
    private final int index;
    /**
     * Number of values in the locked set.
     */
    private final int degree;

    /**
     * All potentials from the range.
     */
    private final BitSet potentials;

    // Cells of the locked set
    private final SortedSet<Cell> cells;
    /**
     * Constructs an instance.
     *
     * @param index
     *         value from {@link #index}
     * @param degree
     *         value from {@link #degree}
     * @param cells
     *         sorted set of cells
     * @param potentials
     *         set representation of potentials
     * @param house
     *         the board segment from which the locked candidate is constructed
     */
    LockedCandidateSet(int index, int degree, SortedSet cells, BitSet potentials, Region house) {
        this.index = index;
        this.degree = degree;
        this.cells = cells;
        this.potentials = potentials;
        this.house = house;
        // The raw SortedSet is cast here, so its elements must be Cell or a ClassCastException is
        // thrown.
        for (Cell cell : (SortedSet<Cell>) cells) {
            regionMask.add(cell.getIndex());
        }

        // The iterator is one static object shared by all instances, so construction on several
        // threads is serialised on it.
        synchronized (valueIterator) {

            valueIterator.reset(potentials);

            while (valueIterator.hasNext()) {
                Integer value = valueIterator.next();
                List<Cell> matchers = new ArrayList<>();

                for (Cell cell : (SortedSet<Cell>) cells) {
                    if (cell.hasCandidate(value)) {
                        matchers.add(cell);
                    }
                }

                cellsByValue.put(value, matchers);
            }
        }
    }



    /**
     * Checks if the incoming object is a <code>LockedCandidateSet</code>
     * and compares equal to this one by {@link #compareTo}.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof LockedCandidateSet
                && compareTo((LockedCandidateSet) other) == 0;
    }

    /**
     * Adds analysis result by appending it to the list.
     *
     * @param group
     *         analysis result
     */
    void addGroup(AlsPair group) {
        // The list is created only when the first group is added; until then getGroups returns the
        // shared empty list.
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.add(group);
    }

    /**
     * Orders sets by degree; sets of the same degree compare equal
     * when this set contains all cells of the other one.
     */
    @Override
    public int compareTo(LockedCandidateSet other) {
        // distinguish between sets of different degrees
        if (this.degree != other.degree) {
            // The lower degree sorts first.
            return this.degree < other.degree ? -1 : 1;
        }

        if (this.cells.containsAll(other.cells)) {
            return 0;
        }
        // Otherwise the first differing cell in board order decides, the same in either direction.
        Iterator<Cell> mine = this.cells.iterator(), theirs = other.cells.iterator();
        while (mine.hasNext() && theirs.hasNext()) {
            int order = mine.next().compareTo(theirs.next());
            if (order != 0) {
                return order;
            }
        }
        return mine.hasNext() ? 1 : -1;
    }

    List<Cell> getCellsFor(Integer value) {
        // Returns null for a value not in potentials, since the map holds only those values.
        return cellsByValue.get(value);
    }

    SortedSet<Cell> getCells() {
        return cells;
    }

    public List<AlsPair> getGroups() {
        // The shared empty list is immutable, so callers must not add to it.
        return groups == null ? emptyGroups : groups;
    }

    int getIndex() {
        return index;
    }

    /**
     * Returns reference to bitmap that holds
     * the potentials of the set.
     */
    BitSet getPotentials() {
        // This is the stored bitmap itself, so changing it changes this set.
        return potentials;
    }

    /**
     * Gets the board segment from which this locked candidate set
     * is constructed.
     *
     * @return the board segment
     */
    Region getHouse() {
        return house;
    }

    /**
     * Returns whether the potentials of both sets intersect.
     */
    boolean intersectsPotentials(LockedCandidateSet other) {
        return this.potentials.intersects(other.potentials);
    }

    boolean sharesRegion(LockedCandidateSet other) {
        // True when the two masks have a set bit in common in either the low word or the high
        // word.
        return  (this.regionMask.lowBits & other.regionMask.lowBits) != 0L
                || (this.regionMask.highBits & other.regionMask.highBits) != 0L;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("degree:     ").append(degree)
                .append("\ncells:      ").append(Cell.describeCells(cells.toArray(new Cell[cells.size()])))
                .append("\npotentials: ").append(potentials)
                .toString();
    }
}
