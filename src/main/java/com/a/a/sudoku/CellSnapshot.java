package com.a.a.sudoku;

import java.util.BitSet;

/** A snapshot of a cell. The int and BitSet
 * fields are copies of those in the snapshotted cell, not references
 * to those fields. 
 */
public final class CellSnapshot extends Cell {
    
	private static final long serialVersionUID = -1816689941460139277L;

	/** Create a snapshot.
     * @param c the cell to snapshot
     */
    public CellSnapshot(final Cell c) {
        super(c.board, c.column, c.row);
        this.value = c.value;
        // Cloning keeps later candidate changes on the live cell out of the snapshot. A cell with
        // null candidates gives a snapshot with null candidates.
        this.candidates = c.candidates == null
                ? null
                : (BitSet)c.candidates.clone();
    }
    
    /** Two snapshots are equal if and only if they represent the same
     * column and row with the same value. 
     * @param object the other object
     * @return true if equal, false otherwise
     */
    @Override
    public boolean equals(final Object object) {
        // Candidates and board are not compared. Two snapshots with the same position and value
        // are equal even if their candidate sets differ.
        if (!(object instanceof CellSnapshot)) return false;
        final CellSnapshot cs = (CellSnapshot)object;
        return cs.column == column && cs.row == row && cs.value == value;
    }
    
    /** {@inheritDoc} <p>This implementation does nothing; snapshots are read-only. 
     * @param candidate The value to remove.
     */
    @Override
    public void removeCandidate(final int candidate) {
    }

    /** {@inheritDoc} <p>This implementation does nothing; snapshots are read-only. 
     * @param candidates The values to remove, as a BitSet.
     */
    @Override
    public void removeCandidates(final BitSet candidates) {
    }

    /** {@inheritDoc} <p>This implementation does nothing; snapshots are read-only. 
     * @param candidate The value to add.
     */
    @Override
    public void addCandidate(final int candidate) {
    }
    
    /** {@inheritDoc} <p>This implementation does nothing; snapshots are read-only. 
     */
    @Override
    public void clearCandidates() {
    }
}
