/*
 * A region whose cells are the points of a RegionShape, each looked up on the owning board. It
 * also implements RegionShape by passing index and point calls through to that shape. Ordering,
 * equality and description use only the shape's index, so extra regions with the same index are
 * equal even on different boards.
 */
package com.a.a.sudoku;

import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;

import java.util.List;

/**
 * An implementation of <code>Region</code> that represents an extra region
 * of a variant Sudoku grid.
 */
public class ExtraRegion extends Region implements RegionShape {

	private static final long serialVersionUID = 2187244614919158042L;

	private RegionShape shape;

	private Board board;

	ExtraRegion(RegionShape shape, Board board) {
		this.shape = shape;
		this.board = board;

		initCells();
	}

	public String describe() {
		return toString() + " " + shape.getIndex();
	}

	/**
	 * Sorts before another extra region only when its shape index is lower. Against any other
	 * region type, or an equal or higher index, it returns 1.
	 */
	public int compareTo(Region other) {
		if (other instanceof ExtraRegion && shape.getIndex() < ((ExtraRegion) other).shape.getIndex())
			return -1;
		else
			return 1;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ExtraRegion)) {
			return false;
		} else {
			return (shape.getIndex() == ((ExtraRegion) obj).shape.getIndex());
		}
	}

	public int getIndex() {
		return shape.getIndex();
	}

	public Point getPoint(int index) {
		return shape.getPoint(index);
	}

	public List<Point> getPoints() {
		return shape.getPoints();
	}

	/**
	 * Index is a position in the shape's point list, not a board index. Point gives column then
	 * row, which is the order board.getCell expects.
	 */
	@Override
	public Cell getCell(int index) {
		Point cell = shape.getPoint(index);
		return board.getCell(cell.getColumn(), cell.getRow());
	}

	@Override
	public String toString() {
		return HintType.getFormattedString(R.string.hint_region_extraregion);
	}

}
