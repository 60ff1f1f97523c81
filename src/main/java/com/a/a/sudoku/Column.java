/*
 * A region for one vertical column of the board. It holds no cells of its own: getCell asks the
 * board for (column, index), so index 0 to 8 runs down the rows. Comparison, equality and overlap
 * tests all use only the column index and the type of the other region.
 */
package com.a.a.sudoku;

import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.FeatureFlags;

/**
 * An implementation of <code>Region</code> that represents a vertical column in
 * a Sudoku grid.
 */
public class Column extends Region {

	private static final long serialVersionUID = -2263748613609757523L;

	private Board board;

	private int column;

	Column(Board board, int column) {
		this.board = board;
		this.column = column;

		initCells();
	}

	/**
	 * With the flag on, column index 2 reads as "C3"; otherwise it becomes the letter 65 + 2, that
	 * is 'C'.
	 */
	public String describe() {
		if( FeatureFlags.isEnabled())
			return toString() + " C" + (column + 1);
		else
			return toString() + " " + (char)(column + 65);
	}

	public int getColumn() {
		return column;
	}

	/**
	 * Rows sort before columns, and columns sort before blocks and extra regions; two columns are
	 * ordered by index.
	 */
	public int compareTo(Region other) {
		if (other instanceof RowRegion) {
			return 1;
		}
		else if (other instanceof Block || other instanceof ExtraRegion){
			return -1;
		}
		else if (column < ((Column) other).column) {
			return -1;
		} else {
			return 1;
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Column)) {
			return false;
		} else {
			return (column == ((Column) obj).column);
		}
	}

	/**
	 * A row and a column always share one cell. For a block, the check is passed to
	 * Block.overlaps, which looks this column up in the block's column set.
	 */
	public boolean overlaps(Region region) {
		if (region instanceof Block) {
			return ((Block) region).overlaps(this);
		} else if (region instanceof RowRegion) {
			return true;
		} else if (region instanceof Column) {
			return column == ((Column) region).column;
		} else {
			return super.overlaps(region);
		}
	}

	public Cell getCell(int index) {
		return board.getCell(column, index);
	}

	/**
	 * The cell at row r of this column is at index r. A cell from another column gives -1, because
	 * getCell(row) returns this column's cell and equality compares both coordinates.
	 */
	public int indexOf(Cell cell) {
		int row = cell.row;
		return getCell(row).equals(cell) ? row : -1;
	}

	public String toString() {
		return HintType.getFormattedString(R.string.hint_region_column);
	}

}
