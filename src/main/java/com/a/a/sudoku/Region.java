/*
 * Holds shared logic for one nine-cell unit of the grid. Subclasses supply getCell and the names,
 * and this class caches the cells in a vector and answers candidate queries over positions 0-8.
 * Some methods read cells through getCell and others through the cached vector, so both must list
 * the same cells in the same order. That holds once initCells has run. Results come as counts, a
 * first index, a list of shared cells, or BitSets whose bit i stands for position i, so callers
 * can compare where a digit fits in different regions.
 */
package com.a.a.sudoku;

import com.soltevik.util.DigitSet;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** Base class to avoid redundant code in Row, Column, and Block. */
public abstract class Region implements Serializable, Cloneable, Comparable<Region> {
    
	/**
	 * An explicit value, so serialized regions do not depend on a computed default UID.
	 */
	private static final long serialVersionUID = 4431722447466726096L;

	/** The cells in the region, built by a call
     * to {@link #initCells}.
     */
    private Vector<Cell> cells;
    
    /** Initialize the cell vector. */
    protected void initCells() {
        // Calls getCell for 0-8, so a subclass must set the fields getCell uses before calling
        // this.
        cells = new Vector<Cell>();
        for (int i = 0; i < 9; i++) cells.add(getCell(i));
    }
    
    /** Compute the cells shared with another region.
     * @param other the other region to search
     * @return a list of the Cell objects that are common to both
     * regions; may be empty
     */
    public List<Cell> commonCells(final Region other) {
        // Cloning keeps retainAll from shrinking this region's own vector. The result keeps this
        // region's order and matches cells by Cell.equals.
        final Vector<Cell> result = (Vector<Cell>)cells.clone();
        result.retainAll(other.cells);
        return result;
    }
    
    /** Compute the cells possibly holding a specified value.
     * @param candidate the value to search for
     * @return a BitSet representing which cells in the region maybe
     * hold the given value. The bits are numbered 0-8, with 0
     * representing the upper or leftmost cell. 
     */
    public BitSet candidateCells(final int candidate) {
        // set(i, false) clears the positions that cannot hold the candidate, so only bits 0-8 can
        // ever be set. Example: if only positions 2 and 6 list the digit, the result is {2, 6}.
        final BitSet result = new BitSet();
        for (int i = 0; i < 9; i++) {
            result.set(i, getCell(i).candidates.get(candidate));
        }
        return result;
    }
    
    /** Test another region for containing common cells.
     * @param other the other region to test
     * @return true if the two regions have at least one cell in common
     */
    public boolean overlaps(final Region other) {
        // Cloned for the same reason as in commonCells. The raw Vector only affects typing.
        final Vector v = (Vector)cells.clone();
        v.retainAll(other.cells);
        return !v.isEmpty();
    }
    
    /** Provide direct access to a region's cells.
     * @return a reference to the internal cell vector
     */
    public List<Cell> getCells() { return cells; }
    
    /** Create a shallow copy of a region's cells.
     * @return a copy of the internal cell vector
     */
    public List<Cell> copyCells() { return (List<Cell>)cells.clone(); }
    
    /** Count unsolved cells.
     * @return a count of cells that are not yet solved.
     */
    public int countUnsolved() {
        // Counts the cells for which Cell.isEmpty holds. Candidate sets play no part in this
        // count.
        int count = 0;
        for (int i = 0; i < 9; i++) {
            if (getCell(i).isEmpty()) count++;
        }
        return count;
    }
    
    /** Count unsolved cells possibly holding a value.
     * @param candidate The value to search for.
     * @return a count of the cells for which this value
     * is a possibility
     */
    public int countCandidates(final int candidate) {
        // cells is null until initCells runs, so calling this earlier throws NullPointerException.
        // Only the candidate bit is tested, and whether the cell already has a value is not
        // checked here.
        int count = 0;
        for (final Iterator<Cell> i = cells.iterator(); i.hasNext(); ) {
            // Uses the cell vector rather than getCell. Both give the same cells once initCells
            // has run.
            if (i.next().candidates.get(candidate)) count++;
        }
        return count;
    }
    
    /** Find the first cell in the region that can hold a specified value.
     * @param candidate the value to search for
     * @return The index (0-8) of the cell in the region that can hold the
     * given value, or -1 if none can
     */
    public int indexOfCandidate(final int candidate) {
        // i is advanced in step with the iterator, so the returned index matches getCell order.
        // Example: a candidate present only at positions 3 and 7 returns 3.
        int i = 0;
        for (final Iterator<Cell> j = cells.iterator(); j.hasNext(); i++) {
            if (j.next().candidates.get(candidate)) return i;
        }
        return -1;
    }
    
    /** Fill a given BitSet to correspond to the cells that can hold a
     * specified value. 
     * @param set the BitSet to fill
     * @param candidate The value to search for
     */
    public void fillCandidates(BitSet set, final int candidate) {
        // Only bits 0-8 are written. Any higher bits already in set are left as they were.
        for (int i = 0; i < 9; i++) {
            set.set(i, getCell(i).candidates.get(candidate));
        }
    }
    
    /** Create a BitSet for cells that can hold a specified value.
     * @param candidate the value to search for
     * @return A BitSet as follows: each cell that can hold the value
     * has its corresponding index set, and cells that have a known
     * value, or that cannot, hold it have indices not set.
     */
    public BitSet candidateBitSet(final int candidate) {
        // Same bit layout as candidateCells, but returned as a DigitSet.
        final BitSet result = new DigitSet();
        // Unrolled equivalent of the loop in candidateCells, writing each of positions 0-8 once.
        result.set(0, getCell(0).candidates.get(candidate));
        result.set(1, getCell(1).candidates.get(candidate));
        result.set(2, getCell(2).candidates.get(candidate));
        result.set(3, getCell(3).candidates.get(candidate));
        result.set(4, getCell(4).candidates.get(candidate));
        result.set(5, getCell(5).candidates.get(candidate));
        result.set(6, getCell(6).candidates.get(candidate));
        result.set(7, getCell(7).candidates.get(candidate));
        result.set(8, getCell(8).candidates.get(candidate));
        return result;
    }
    
    /** Find the index of the cell within the region.
     * @param cell the Cell object to seach for
     * @return the index of the cell among the cells in this region (0-8),
     * or -1 if it is not found
     */
    public int indexOf(final Cell cell) {
        for (int i = 0; i < 9; i++) {
            // Linear search using Cell.equals. Subclasses such as RowRegion replace it with a
            // direct lookup.
            if (getCell(i).equals(cell)) return i;
        }
        return -1;
    }
    
    /** Get the Cell at a specified index.
     * @param index 0-8, the index of the desired cell
     * @return the corresponding Cell object.
     */
    public abstract Cell getCell(int index);
    
    /** Produce a human-readable description of the region. The
     * description should be in the form "Name i", where "Name" is
     * the kind of region ("Row", "Column", or "Block") and "i" is a
     * visible index (1-9).
     * @return the description of this object as described above
     */
    public abstract String describe();
    
    /** Produce a human-readable name for the region type.
     * @return the name for the region type.
     */
    public abstract String toString();
}
