/*
 * Hint that only carries a message: its label is the technique's HTML resource formatted with the
 * stored arguments, and toString gives the technique's description built from the same arguments.
 */
package com.a.a.analysis;

import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.FixedCandidateTracker;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.soltevik.util.TextUtil;

// Auxiliary hint for message output.
//
public class MessageHint extends FixedCandidateTracker {
	private static final long serialVersionUID = -1783310658414990623L;
	private final HintType technique;
	/**
	 * Positional values for the message text, for example the minimum and the actual number of
	 * givens passed by TooFewGivensHint.
	 */
	private final Object[] args;

	public MessageHint(Board puzzle, Cell currentCell, HintType technique, Object... args) {
		super(puzzle);
		this.technique = technique;
		this.args = args;
	}

	@Override
	public String getLabel(HintLevel level) {
		return TextUtil.format(TextUtil.readResource(technique.getHtmlPath()), args);
	}

	@Override
	public String toString() {
		return technique.getDescription(args);
	}
}
