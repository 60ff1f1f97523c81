package com.a.a.analysis;

import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.FixedCandidateTracker;
import com.a.a.sudoku.Board;
import com.soltevik.util.TextUtil;

// Auxiliary hint for puzzle solution.
//
public class SolutionHint extends FixedCandidateTracker {
	private static final long serialVersionUID = -7186860285089023645L;
	private final Board solution;

	public SolutionHint(Board puzzle, Board solution) {
		super(puzzle);
		this.solution = solution;
	}

	@Override
	public Board getPuzzle() {
		// The solution is copied into the puzzle given to the constructor before it is returned.
		solution.copyTo(puzzle);
		return puzzle;
	}

	@Override
	public String getLabel(HintLevel level) {
		// The level is ignored, so every level gets the same label.
		return TextUtil.format(TextUtil.readResource(HintType.SOLUTION.getHtmlPath()));
	}

	@Override
	public String toString() {
		return HintType.SOLUTION.toString();
	}
}
