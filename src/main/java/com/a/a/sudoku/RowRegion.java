package com.a.a.sudoku;

import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.FeatureFlags;

/** A Row on the board. */
public class RowRegion extends Region {

	private static final long serialVersionUID = -1543861175630858701L;

/** The board this row belongs to. */
  private Board board;
  
  /** The index for this row on the board. */
  private int index;
  
  /** Create a row of the board.
   * @param board the board
   * @param index the row number (0-8)
   */
  RowRegion(final Board board, final int index) {
    this.board = board;
    this.index = index;
    // board and index must be set first, because initCells calls getCell.
    initCells();
  }
  
  /** {@inheritDoc} <p>This implementation returns {@code toString()
   * + " " + (index + 1)}, with an "R" before the number when the
   * feature flag is enabled.
   */
  @Override
  public String describe() {
	  if (FeatureFlags.isEnabled())
		  return toString() + " R" + (index + 1);
	  else
		  return toString() + " " + (index + 1);
  }
  
  /** Access the index of this row.
   * @return the index
   */
  public int getIndex() { return index; }
  
  /** Compare rows, with all columns, blocks and extra regions
   * sorting greater.
   * @param other the other region to compare
   * @return 1 if {@code other} is a row whose index is not greater
   * than this row's index, -1 otherwise.
   */
  @Override
  public int compareTo(final Region other) {
    // Any other region that is not a Column, Block or ExtraRegion is cast to RowRegion, so other
    // Region types throw ClassCastException. Equal indices give 1, never 0.
    return !(other instanceof Column) &&
            !(other instanceof Block) &&
    		!(other instanceof ExtraRegion) &&
            index >= ((RowRegion)other).index
        ? 1
        : -1;
  }
    
  /** Equality for rows is straightforward.
   * @param anObject the object to compare
   * @return true if both objects represent the same row.
   */
  @Override
  public boolean equals(final Object anObject) {
    if (!(anObject instanceof RowRegion)) return false;
    // Only the index is compared, not the board.
    return index == ((RowRegion)anObject).index;
  }
  
  /** Test for overlap -- rows overlap blocks the same way columns do,
   * every column overlaps every row, but rows do not overlap other rows.
   * @param other the other region to test
   * @return true if the regions have cells in common
   */
  @Override
  public boolean overlaps(final Region other) {
      if (other instanceof Block) {
          return ((Block)other).overlaps(this);
      }
      else if (other instanceof Column) {
          // A row and a column always cross at exactly one cell.
          return true;
      }
      else return super.overlaps(other);
  }
  
  /** Access a Cell within this row.
   * @param index the cell's index within the row, from left to right
   * @return the cell so indexed
   */
  @Override
  public Cell getCell(final int index) {
    // Board.getCell takes the column first, then the row.
    return board.getCell(index, this.index);
  }
    
  /** Format for a row.
   * @return the formatted string corresponding to
   * R.string.hint_region_row
   */
  @Override
  public String toString() {
      return HintType.getFormattedString(R.string.hint_region_row);
  }
  
  /** Find the index of a cell in the row. This is similar to {@link
   * java.util.List#indexOf(Object)}.
   * 
   * @param cell the cell to find.
   * @return the index of the cell, or -1 if it's not there.
   */
  @Override
  public int indexOf(final Cell cell) {
      final int c = cell.column;
      // Cell c of a row lies in column c, so the cell's column is its position here. A cell from
      // another row fails the equals test and gives -1.
      if (!getCell(c).equals(cell)) return -1;
      return c;
  }
}
