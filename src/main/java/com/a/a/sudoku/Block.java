package com.a.a.sudoku;

import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;

import java.util.BitSet;
import java.util.Vector;

/**
 * An implementation of <code>Region</code> that represents a block of a
 * Sudoku grid, as given by the block map.
 */
public class Block extends Region {

	private static final long serialVersionUID = -4784341611914434824L;

	private BitSet rows = new BitSet();

	private Board board;

	private int digit;

	private BitSet columns = new BitSet();

	private Vector<Point> points = new Vector<Point>();

	Block(Board board, int digit, byte[][] grid) {
		this.board = board;
		this.digit = digit;

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				// The first grid index is the column and the second is the row, since Point(j, i)
				// gets column j and row i. So rows collects the row indexes and columns the column
				// indexes, which is how overlaps reads them.
				if (grid[j][i] == digit) {
					points.add(new Point(j, i));
					rows.set(i);
					columns.set(j);
				}
			}
		}

		initCells();
	}

	public String describe() {
		// Digits here run from 0, so they are shown plus one.
		return toString() + " " + (digit + 1);
	}

	public boolean containsCell(Point cell) {
		return points.contains(cell);
	}

	public int getDigit() {
		return digit;
	}

	/**
	 * Blocks sort after rows and columns and before extra regions. Among blocks, they sort by
	 * digit.
	 */
	public int compareTo(Region other) {
		if (other instanceof RowRegion || other instanceof Column) {
			return 1;
		}
		else if (other instanceof ExtraRegion || digit < ((Block) other).digit) {
			return -1;
		} else {
			return digit == ((Block) other).digit ? 0 : 1;
		}
	}

	/**
	 * Equality uses the digit alone.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Block)) {
			return false;
		} else {
			return (digit == ((Block) obj).digit);
		}
	}

	public boolean overlaps(Region region) {
		if (region instanceof RowRegion) {
			return rows.get(((RowRegion) region).getIndex());
		} else if (region instanceof Column) {
			return columns.get(((Column) region).getColumn());
		} else if (region instanceof Block) {
			return digit == ((Block) region).digit;
		} else {
			return super.overlaps(region);
		}
	}

	@Override
	public Cell getCell(int index) {
		// Cells are listed row by row, because the constructor scans rows in the outer loop. The
		// index must be below the number of cells collected.
		Point cell = points.elementAt(index);
		return board.getCell(cell.getColumn(), cell.getRow());
	}

	@Override
	public String toString() {
		return HintType.getFormattedString(R.string.hint_region_block);
	}

}
