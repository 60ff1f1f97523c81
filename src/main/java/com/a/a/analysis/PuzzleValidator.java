/*
 * Checks the number of givens in a puzzle before solving: a full board adds a solved message, a
 * board with fewer givens than the minimum adds a too-few-givens hint with both numbers, and any
 * other count adds nothing.
 */
package com.a.a.analysis;

import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.soltevik.app.hint.HintType;
import com.soltevik.app.solver.NamedTask;
import com.dravorio.app.solver.TimedTask;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;

// Validator for sudoku puzzles.
//
public class PuzzleValidator implements TimedTask, NamedTask {
	@Override
	public void solve(Board puzzle, HintSink hintSink) throws GenerationException {
		// Minimum is 14 when the puzzle has a grid, else 16 for a variant, else 17; a standard
		// puzzle with 16 givens gives a hint with 17 and 16.
		int minGivens = puzzle.hasGrid() ? 14 : (puzzle.isVariant() ? 16 : 17);
		int count = 0;
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				Cell cell = puzzle.getCell(c, r);
				if (!cell.isEmpty()) {
					count++;
				}
			}
		}
		// A full board is tested first, so it is reported as solved whatever the minimum.
		if (count == 81) {
			hintSink.add(new MessageHint(puzzle, null, HintType.SUDOKU_SOLVED));
		} else if (count < minGivens) {
			hintSink.add(new TooFewGivensHint(puzzle, null, HintType.TOO_FEW_GIVENS, minGivens, count));
		}
	}

	@Override
	public String getName() {
		return null;
	}
}
