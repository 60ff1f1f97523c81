/*
 * Maps puzzle difficulty bands to rating ranges and Android string resource ids, in rising order
 * of rating, so a band's label can be looked up with getStringResId. Each rating bound has two
 * decimals, and each band starts 0.01 above the previous band's maximum.
 */
package com.dravorio.app.solver;

import com.onegravity.sudoku4ever.free.R;

/**
 * This enum keeps track of the various puzzle difficulties.
 */
public enum Difficulty {
	/**
	 * UNKNOWN has both bounds at zero, below VERY_EASY's minimum of 0.99.
	 */
	UNKNOWN(0d, 0d, R.string.sudoku_difficulty_unknown,0),
	VERY_EASY(0.99d, 1.25d, R.string.sudoku_difficulty_veryeasy,1),
	EASY(1.26d, 1.55d, R.string.sudoku_difficulty_easy,2),
	MODERATE(1.56d, 2.35d, R.string.sudoku_difficulty_moderate,3),
	ADVANCED(2.36d, 2.85d, R.string.sudoku_difficulty_advanced, 4),
	HARD(2.86d, 3.55d, R.string.sudoku_difficulty_hard, 5),
	VERY_HARD(3.56d, 4.45d, R.string.sudoku_difficulty_veryhard,6),
	FIENDISH(4.46d, 6.25d, R.string.sudoku_difficulty_fiendish,7),
	NIGHTMARE(6.26d, 10.05d, R.string.sudoku_difficulty_nightmare,8),
	BEYOND_NIGHTMARE(10.06d, 99.9d, R.string.sudoku_difficulty_beyond_nightmare,9);

	
	/**
	 * Constructor to add details to a difficulty rating.
	 */
	private Difficulty(double minRating, double maxRating, int stringResId, int level) {
		this.minRating = minRating;
		this.maxRating = maxRating;
		this.stringResId = stringResId;
	}

	/**
	 * Returns the string resource id for this band's display name.
	 */
	public int getStringResId() {
		return (stringResId);
	}

	private double minRating;
	private double maxRating;
	private int stringResId;
}
