/*
 * Bundles what one hint search reads: the enabled techniques, the board hints are found on, the
 * beyond-nightmare flag and an optional solved board, all fixed at construction.
 */
package com.soltevik.app.hint;

import android.content.Context;

import com.a.a.sudoku.Board;
import com.onegravity.sudoku.SudokuApplication;

/**
 * The data a hint search works on: the techniques, the hint grid and its solution.
 */
public class AppContext {

	private final SolvingTechniques techniques;
	private final Board board;
	private final boolean beyondNightmare;
	private final Board solution;

	public AppContext(SolvingTechniques techniques, Board board, boolean beyondNightmare, Board solution) {
		this.techniques = techniques;
		this.board = board;
		this.beyondNightmare = beyondNightmare;
		this.solution = solution;
	}

	/**
	 * @return The application context.
	 */
	public static Context getContext() {
		// This is static and reads no instance field, so it works without an AppContext; it
		// returns whatever SudokuApplication.getAppContext gives.
		return SudokuApplication.getAppContext();
	}

	public SolvingTechniques getSolvingTechniques() {
		return techniques;
	}

	/**
	 * @return The hint grid, on which the hints are found and applied.
	 */
	public Board getBoard() {
		return board;
	}

	public boolean isBeyondNightmare() {
		return beyondNightmare;
	}

	/**
	 * @return The solved grid, or null if it is not known.
	 */
	public Board getSolution() {
		return solution;
	}
}
