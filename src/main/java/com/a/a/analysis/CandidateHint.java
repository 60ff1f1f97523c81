package com.a.a.analysis;

import android.support.v4.media.session.MediaSessionCompat;

import com.soltevik.app.solver.NamedTask;
import com.dravorio.app.solver.TimedTask;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.soltevik.util.BitSetIterator;
import com.soltevik.util.CandidateGrid;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

// Base for solver tasks that compare the candidates marked in a puzzle with its solution.
//
public abstract class CandidateHint implements TimedTask, NamedTask {
	// Puzzle and solution details.
	private Board solution;
	private Board puzzle;
	private CandidateGrid candidateFinder;

	// Candidates for each cell.
	protected Map<Cell, BitSet> allowedCandidates;
	protected Map<Cell, BitSet> eliminatedCandidates;

	public CandidateHint(Board solution) {
		this.solution = solution;
		allowedCandidates = new HashMap<Cell, BitSet>();
		eliminatedCandidates = new HashMap<Cell, BitSet>();
	}

	// allowedCandidates receives, for each empty cell, the candidates it should have:
	// all possible values where no candidates are marked, else the solution value if
	// it is not marked. eliminatedCandidates receives the marked candidates that are
	// not possible. Cells are indexed in row major order. Returns true if no empty
	// cell has candidates marked.
	protected boolean computeCandidates(Board puzzle) {
		// Returns before the maps are cleared, so results from an earlier call stay in place.
		if (solution == null || puzzle == null) {
			return true;
		}
		this.puzzle = puzzle;
		candidateFinder = new CandidateGrid(puzzle);
		allowedCandidates.clear();
		eliminatedCandidates.clear();
		boolean allUnmarked = true;
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				boolean isUnmarked = true;
				// getCell takes the column first, then the row.
				Cell cell = this.puzzle.getCell(c, r);
				if (cell.isEmpty()) {
					BitSet puzzleCandidates = cell.getCandidates();
					if (puzzleCandidates.cardinality() == 0) {
						// Row-major index: column 2 of row 1 is 2 + 1 * 9 = 11.
						allowedCandidates.put(cell, candidateFinder.getCandidates(c + r * 9));
					} else {
						Cell solvedCell = solution.getCell(c, r);
						int solvedValue = solvedCell.getValue();
						if (!cell.hasCandidate(solvedValue)) {
							// A cell whose marks already include the solution value gets no
							// allowed entry.
							allowedCandidates.put(cell, MediaSessionCompat.digitSet(solvedValue));
						}
						BitSet eliminateFromCandidates = null;
						BitSetIterator<Integer> iterator = new BitSetIterator<>(puzzleCandidates);
						while (iterator.hasNext()) {
							int i = iterator.next();
							int pos = r * 9 + c;
							if (!candidateFinder.getCandidates(pos).get(i)) {
								// The set is created on the first impossible mark, so only cells
								// with one get an entry.
								if (eliminateFromCandidates == null) {
									eliminateFromCandidates = new BitSet();
									eliminatedCandidates.put(cell, eliminateFromCandidates);
								}
								eliminateFromCandidates.set(i);
							}
						}
						// Any empty cell with marks makes the result false.
						isUnmarked = false;
					}
				}
				allUnmarked &= isUnmarked;
			}
		}
		return allUnmarked;
	}

	@Override
	public String getName() {
		return null;
	}
}
