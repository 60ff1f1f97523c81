/*
 * Message hint for a puzzle with too few givens that also serves as an image entry and marker,
 * with a rating of 0, the too-few-givens URI, its class name as name and a size of 1.
 */
package com.a.a.analysis;

import android.net.Uri;

import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.Marker;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;

// Hint for a puzzle with too few givens.
//
public class TooFewGivensHint extends MessageHint implements ImageInfo, Marker {
	private static final long serialVersionUID = -4698787095380102249L;

	public TooFewGivensHint(Board puzzle, Cell cell, HintType technique, int total, int filledCellCount) {
		// The minimum and the actual count become the message arguments, in that order, and no
		// cell is passed on.
		super(puzzle, null, technique, total, filledCellCount);
	}

	@Override
	public double getRating() {
		return 0;
	}

	@Override
	public Uri getUri() {
		return HintType.TOO_FEW_GIVENS.getUrl();
	}

	@Override
	public String getName() {
		return TooFewGivensHint.class.getSimpleName();
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public Board getPuzzle() {
		// Returns the puzzle given to the constructor unchanged.
		return puzzle;
	}
}
