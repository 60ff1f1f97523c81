package com.a.a.sudoku;

import com.soltevik.app.text.StringUtils;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.FeatureFlags;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * This class represents an individual cell within a Sudoku grid. It remembers
 * its position and value within the grid and whether it is a fixed "clue".
 */
public class Cell implements Serializable, Comparable {
	private static final long serialVersionUID = 1179407467368129995L;

	/**
	 * Returns a string describing the specified cells.
	 *
	 * @param cells
	 *            cell(s) to describe
	 * @return the string describing the cell(s)
	 */
	public static String describeCells(Cell... cells) {
		StringBuilder result = new StringBuilder();
		// One cell gets the singular label, and any other count gets the plural. An empty call
		// yields only the label.
		result.append( HintType.getFormattedString(cells.length == 1 ? R.string.hint_cell : R.string.hint_cells)  + " ");
		for (int i = 0; i < cells.length; i++) {
			if (i > 0) {
				result.append(", ");
			}
			Cell c = cells[i];
			result.append(cellName(c.column, c.row));
		}
		return result.toString();
	}

	private static String cellName(int col, int row) {
		// With the flag on, column 4 and row 2 give "R3C5". Otherwise they give the column letter
		// and the row number, "E3", since 65 is 'A'.
		return FeatureFlags.isEnabled() ?
				StringUtils.builder("R").append(row+1).append("C").append(col+1).toString() :
				StringUtils.builder("").append((char)(col+65)).append(row+1).toString();
	}

	public static String describeCollection(Collection<Cell> cells) {
		// Unlike describeCells, no label is prepended.
		return joinCellNames(cells.toArray(new Cell[cells.size()]));
	}

	public static String joinCellNames(Cell... cells) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < cells.length; i++) {
			if (i > 0)
				sb.append(", ");

			Cell c = cells[i];
			sb.append(cellName(c.column, c.row));
		}
		return sb.toString();
	}

	protected boolean fixed;
	/*
	 * This is protected (package visible), since the puzzle itself will need
	 * this to be directly accessible.
	 */
	protected BitSet candidates = new BitSet(9);
	protected final int column;
	protected final Board board;

	protected final int row;
	/**
	 * A value of 0 means the cell is empty.
	 */
	protected int value = 0;

	/**
	 * Creates a new cell (with undetermined value) within the specified
	 * position in the grid.
	 *
	 * @param board
	 *            the parent board
	 * @param col
	 *            the column of the cell in the parent board
	 * @param row
	 *            the row of the cell in the parent board
	 */
	public Cell(Board board, int col, int row) {
		super();
		this.board = board;
		this.column = col;
		this.row = row;
	}

	/**
	 * Present some candidates as allowed in this cell
	 *
	 * @param digit
	 *            candidate to add
	 */
	public void addCandidate(int digit) {
		// Digits 1 to 9 are used as bit indexes, so bit 0 stays unused.
		candidates.set(digit, true);
	}

	public void clearCandidates() {
		candidates.clear();
	}

	@Override
	public int compareTo(Object obj) {
		Cell other = (Cell) obj;
		// This orders by position, row by row, because hashCode is the cell index. Distinct
		// positions never tie.
		return new Integer(hashCode()).compareTo(other.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Cell)) {
			return false;
		} else {
			Cell other = (Cell) obj;
			// Equality uses position only. Value, candidates and board are ignored.
			return (other.column == column && other.row == row);
		}
	}

	public BitSet getCandidates() {
		return candidates;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public int hashCode() {
		// Same as getIndex; row 2, column 4 gives 22.
		return (row * 9) + column;
	}

	public boolean hasCandidate(int digit) {
		return candidates.get(digit);
	}

	public boolean isEmpty() {
		return (value == 0);
	}

	public boolean isFixed() {
		return fixed;
	}

	/**
	 * Removes some candidates as allowed in this cell
	 *
	 * @param digit
	 *            candidate to remove
	 */
	public void removeCandidate(int digit) {
		candidates.set(digit, false);
	}

	public void removeCandidates(BitSet candidates) {
		// Every digit set in the argument is removed. The argument itself is not changed.
		this.candidates.andNot(candidates);
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(int value, boolean fixed) {
		// Candidates are left untouched here, unlike in setValueAndEliminate.
		this.value = value;
		this.fixed = fixed;
	}

	/**
	 * Sets the value of the cell and removes the value from the candidates
	 * of all related cells
	 * @param value value to set
	 * @param fixed if it's a fixed or user value
	 */
	public void setValueAndEliminate(int value,boolean fixed) {
		this.value = value;
		this.fixed = fixed;
		// A solved cell holds no candidates.
		candidates.clear();
		// remove the value from the candidates of every cell in the same regions
		List<Region> regions = board.getRegionsContaining(this);
		for(Region region:regions){
			// Nine cells are read from every region, so each region must hold at least nine. The
			// loop also visits this cell, which is already cleared.
			for(int j=0;j<9;j++){
				region.getCell(j).removeCandidate(value);
			}
		}
	}

	/**
	 * Returns true if the other cell is one of this cell's peers
	 *
	 * @param other
	 *            the other cell
	 * @return true if the cells "see" each other
	 */

	public boolean sees(Cell other) {
		for(int i:Peers.neighborsAt(board, column, row)){
			// Matching goes through Cell.equals, so a cell at the same position on another board
			// also counts.
			if(board.getCellByIndex(i).equals(other)){
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return cellName(column, row);
	}

	public int getValue() {
		return value;
	}

	public Board getBoard() {
		return board;
	}

	public List<Cell> getPeers() {
		// A new list is built on each call.
		Vector<Cell> result = new Vector<Cell>();
		for(int i:Peers.neighborsAt(board, column, row)){
			result.add(board.getCellByIndex(i));
		}
		return result;
	}

	public int getRow() {
		return row;
	}

	public int getIndex() {
		// Row-major index from 0 to 80, as read by Board.getCellByIndex.
		return 9 * row + column;
	}

}
