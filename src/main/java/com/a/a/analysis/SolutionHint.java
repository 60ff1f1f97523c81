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
	private final Board puzzle2;

	public SolutionHint(Board puzzle, Board solution) {
		super(puzzle);
		this.puzzle2 = puzzle;
		this.solution = solution;
	}

	@Override
	public Board getPuzzle() {
		// puzzle2 is the same Board given to the constructor and the superclass; the solution is
		// copied into it before it is returned.
		solution.copyTo(puzzle2);
		return puzzle2;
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
