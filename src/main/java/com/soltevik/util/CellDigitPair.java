package com.soltevik.util;

import com.a.a.sudoku.Cell;

import java.io.Serializable;

/**
 * A simple data class holding a first cell with a digit and a second cell
 * with a digit.
 */
public class CellDigitPair implements Serializable {
	
	/**
	 * Changing this breaks reading back instances that were serialized earlier.
	 */
	private static final long serialVersionUID = -352975665830784092L;
	
	private final Cell cell1;
	private final Cell cell2;
	private final int digit1;
	private final int digit2;
	
	/**
	 * Each cell comes before its digit; the cells are held by reference.
	 */
	public CellDigitPair(Cell d1Cell, int dig1, Cell d2Cell, int dig2) {
		super();
		cell1 = d1Cell;
		digit1 = dig1;
		cell2 = d2Cell;
		digit2 = dig2;
	}

	public int getSecondDigit() {
		return digit2;
	}

	public int getSecondRow() {
		return cell2.getRow();
	}

	public int getSecondCol() {
		return cell2.getColumn();
	}

	public int getFirstDigit() {
		return digit1;
	}

	public int getFirstRow() {
		return cell1.getRow();
	}

	public int getFirstCol() {
		return cell1.getColumn();
	}
}
