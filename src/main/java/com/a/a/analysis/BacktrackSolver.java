/*
 * Solves a 9x9 sudoku by depth-first search with constraint propagation, stopping once two
 * solutions are found, then reports no solution, the unique solution (only when includeSolution is
 * set) or multiple solutions to the hint sink. solve resets the counters and builds a SearchState
 * from the puzzle. search then repeatedly propagates hidden singles, branches on the first empty
 * cell, and restores a cloned snapshot when a branch fails. SearchState.setValue removes each
 * placed value from its peers' candidates and cascades forced cells, marking the state invalid on
 * any conflict. Counters and results live in instance fields that each solve call overwrites.
 */
package com.a.a.analysis;

import com.soltevik.app.text.StringUtils;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.dravorio.app.solver.FixedCandidateTracker;
import com.soltevik.app.solver.NamedTask;
import com.dravorio.app.solver.TimedTask;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Peers;

import java.util.BitSet;
import java.util.Random;

// Sudoku solver that uses backtracking.
//
public class BacktrackSolver implements TimedTask, NamedTask {
	// Solution and puzzle details.
	private int maxSteps;
	/**
	 * Kept so the first solution can copy each cell's fixed flag from it.
	 */
	private Board puzzle;
	/**
	 * Set only when the first solution is found, so it stays null when there is none.
	 */
	private Board solution;
	/**
	 * solve sets this to 2, which is enough to tell a unique solution from several.
	 */
	private int solutionLimit;
	private boolean includeSolution;

	// Solver statistics.
	private int stepCount;
	private int solutionCount;

	public BacktrackSolver(boolean includeSolution) {
		this.includeSolution = includeSolution;
	}

	// Returns true if recursion is to be terminated.
	private boolean search(SearchState state, Random random) throws InterruptedException {
		// Checked at every step so that interrupting the thread cancels a long search;
		// Thread.interrupted also clears the flag.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		stepCount++;
		// With solve's Integer.MAX_VALUE limit this never fires, because an int cannot exceed it.
		if (stepCount > maxSteps) {
			return false;
		}
		// Propagation runs before the checks because its placements can complete the grid or
		// expose a conflict.
		state.propagateSingles();
		if (!SearchState.isValid(state)) {
			return false;
		} else if (SearchState.isSolved(state)) {
			solutionCount++;
			if (solutionCount == 1) {
				// Only the first solution is recorded; the board is copied from the puzzle and
				// every value overwritten while keeping the puzzle's fixed flags, so givens stay
				// distinguishable.
				solution = new Board(puzzle);
				for (int r = 0; r < 9; r++) {
					for (int c = 0; c < 9; c++) {
						int value = SearchState.valueAt(state, c, r);
						boolean fixed = puzzle.getCell(c, r).isFixed();
						solution.setCell(c, r, value, fixed);
					}
				}
			}
			// With the limit of 2, the first solution returns false so the search goes on looking
			// for a second; the second returns true and stops everything.
			if (solutionCount >= solutionLimit) {
				return true;
			}
			// Pop one back on recursion stack.
			return false;
		}
		// Find the first empty cell.
		int pos = 0;
		// Plain row-major scan; no fewest-candidates choice is made.
		while (pos < 81) {
			if (SearchState.isEmptyAt(state, pos)) {
				break;
			} else {
				pos++;
			}
		}
		// Try the candidates, starting after a random value.
		BitSet candidates = (BitSet) state.candidatesAt(pos).clone();
		// start is incremented before first use, so the first value tried is one past it: a random
		// draw of 5 gives start 6 and the order 7, 8, 9, 1, 2 up to 6; with a null Random the
		// order is 2 to 9 then 1.
		int start = random == null ? 1 : random.nextInt(9) + 1;
		for (int i = 1; i <= 9; i++) {
			if (++start == 9 + 1) {
				// 0 value means not assigned.
				start = 1;
			}
			if (candidates.get(start)) {
				// setValue and the recursive search change state in place, so a snapshot is needed
				// to undo a failed branch.
				SearchState oldState = state.clone();
				// A false from setValue means the placement caused a contradiction, and
				// short-circuiting skips the recursion.
				if (state.setValue(pos, start) && search(state, random)) {
					return true;
				}
				// Roll back.
				SearchState.copyFrom(state, oldState);
			}
		}
		// Need to backtrack. Pop one back on recursion 
		// stack.
		return false;
	}

	// Finds the solutions of the specified grid and reports the result to the hint sink.
	@Override
	public void solve(Board puzzle, HintSink hintSink) throws GenerationException, InterruptedException {
		solutionLimit = 2;
		maxSteps = Integer.MAX_VALUE;
		stepCount = 0;
		solutionCount = 0;
		this.puzzle = puzzle;
		solution = null;
		SearchState searchState = new SearchState(puzzle);
		// A fresh Random each call varies the branch order; because the search is exhaustive up to
		// two solutions, the resulting count does not depend on that order.
		search(searchState, new Random());
		FixedCandidateTracker hint = null;
		// solutionCount can only be 0, 1 or 2 here, since search stops at the limit of 2.
		if (solutionCount == 0) {
			hint = new NoSolutionHint(puzzle);
		} else if (solutionCount == 1) {
			if (includeSolution) {
				hint = new SolutionHint(puzzle, solution);
			}
		} else {
			hint = new MultipleSolutionsHint(puzzle);
		}
		// hint is null when the solution is unique and includeSolution is false, so nothing is
		// reported.
		if (hint != null) {
			hintSink.add(hint);
		}
	}

	// Current state of the solver.
	static class SearchState implements Cloneable {
		/**
		 * Created lazily: a null entry stands for all of 1 to 9 and becomes a real set on first
		 * access; bit 0 is never used.
		 */
		private BitSet[] candidates;
		/**
		 * Row-major, position r * 9 + c; 0 means empty.
		 */
		private int[] values;
		/**
		 * Once false it stays false until copyFrom or clone brings in another state's flag.
		 */
		private boolean valid;
		private int filledCount;
		/**
		 * All peers drive elimination in setValue; the row, column and box tables feed the
		 * hidden-single checks, with boxes taken from the puzzle's grid.
		 */
		private int[][] peers;
		private int[][] rowPeers;
		private int[][] colPeers;
		private int[][] boxPeers;

		SearchState(Board puzzle) {
			candidates = new BitSet[81];
			valid = true;
			filledCount = 0;
			peers = Peers.neighborsOf(puzzle);
			rowPeers = Peers.rowNeighbors();
			colPeers = Peers.columnNeighbors();
			boxPeers = Peers.boxNeighbors(puzzle.getGrid());
			values = new int[81];
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					Cell cell = puzzle.getCell(c, r);
					if (!cell.isEmpty()) {
						// Givens go through setValue, so their peer eliminations and forced
						// cascades already happen here and conflicting givens leave the state
						// invalid.
						setValue(r * 9 + c, cell.getValue());
					}
				}
			}
		}

		static int valueAt(SearchState searchState, int x, int y) {
			return searchState.values[y * 9 + x];
		}

		static boolean isValid(SearchState searchState) {
			return searchState.valid;
		}

		static boolean isSolved(SearchState searchState) {
			return searchState.filledCount == 81 && searchState.valid;
		}

		static boolean isEmptyAt(SearchState searchState, int pos) {
			return searchState.values[pos] == 0;
		}

		/**
		 * Overwrites dst's existing 81-slot candidate array element by element with copies; peer
		 * tables are left shared.
		 */
		static void copyFrom(SearchState dst, SearchState src) {
			dst.values = src.values.clone();
			int i = 0;
			for (BitSet candidateBits : src.candidates) {
				dst.candidates[i++] = candidateBits == null ? null : (BitSet) candidateBits.clone();
			}
			dst.valid = src.valid;
			dst.filledCount = src.filledCount;
		}

		// Places hidden singles in rows, columns and boxes until none is left.
		private void propagateSingles() {
			// After any placement it recurses and restarts from the first cell, so every
			// placement's effects are seen before the next scan.
			for (int pos = 0; pos < 81; pos++) {
				if (isEmptyCell(pos)) {
					BitSet candidateBits = candidatesAt(pos);
					// nextSetBit returns -1 once no bits remain, which ends the loop.
					for (int i = candidateBits.nextSetBit(0); i > 0; i = candidateBits.nextSetBit(i + 1)) {
						boolean isHiddenSingle = true;
						for (int p : rowPeers[pos]) {
							// A value is a hidden single in this row when no other empty cell of
							// the row still holds it.
							if (isEmptyCell(p) && candidatesAt(p).get(i)) {
								isHiddenSingle = false;
								break;
							}
						}
						if (isHiddenSingle) {
							setValue(pos, i);
							propagateSingles();
							return;
						}
						isHiddenSingle = true;
						for (int p : colPeers[pos]) {
							if (isEmptyCell(p) && candidatesAt(p).get(i)) {
								isHiddenSingle = false;
								break;
							}
						}
						if (isHiddenSingle) {
							setValue(pos, i);
							propagateSingles();
							return;
						}
						isHiddenSingle = true;
						for (int p : boxPeers[pos]) {
							if (isEmptyCell(p) && candidatesAt(p).get(i)) {
								isHiddenSingle = false;
								break;
							}
						}
						if (isHiddenSingle) {
							setValue(pos, i);
							propagateSingles();
							return;
						}
					}
				}
			}
		}

		private BitSet candidatesAt(int location) {
			if (candidates[location] == null) {
				candidates[location] = new BitSet();
				candidates[location].set(1, 9 + 1);
			}
			return candidates[location];
		}

		private boolean isEmptyCell(int pos) {
			return values[pos] == 0;
		}

		/**
		 * Returns the overall valid flag, so an earlier conflict also makes it false. filledCount
		 * rises only when an empty cell gets a positive value.
		 */
		private boolean setValue(int pos, int value) {
			boolean isEmptyCell = isEmptyCell(pos);
			if (isEmptyCell && value > 0) {
				filledCount++;
			}
			values[pos] = value;
			candidatesAt(pos).clear();
			for (int p : peers[pos]) {
				isEmptyCell = isEmptyCell(p);
				if (isEmptyCell) {
					BitSet candidates = candidatesAt(p);
					candidates.clear(value);
					int cardinality = candidates.cardinality();
					if (cardinality == 0) {
						// No candidates available for this cell.
						valid = false;
					} else if (cardinality == 1) {
						// Forced cell cascade: a peer with candidates {3, 7} losing 3 keeps only
						// 7, so 7 is placed there recursively.
						setValue(p, candidates.nextSetBit(0));
					}
				} else if (values[p] == value) {
					valid = false;
				}
			}
			return valid;
		}

		@Override
		public SearchState clone() {
			// Uses the private constructor to skip peer computation; peer tables are shared, while
			// values and candidate sets are copied.
			SearchState clone = new SearchState();
			clone.values = values.clone();
			clone.candidates = new BitSet[81];
			int i = 0;
			for (BitSet candidate : candidates) {
				clone.candidates[i++] = candidate == null ? null : (BitSet) candidate.clone();
			}
			clone.valid = valid;
			clone.filledCount = filledCount;
			clone.peers = peers;
			clone.rowPeers = rowPeers;
			clone.colPeers = colPeers;
			clone.boxPeers = boxPeers;
			return clone;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// Prints the digits with '.' for empties, then each cell's candidates as nine
			// characters with digit i at index i - 1. Calling candidatesAt here creates any null
			// candidate sets, so printing changes the state.
			builder.append(StringUtils.builderOf("isValid: ").append(valid).append("\n\n").toString());
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					int value = values[r * 9 + c];
					builder.append(value < 1 || value > 9 ? "." : StringUtils.formatInt("", value));
				}
				builder.append('\n');
			}
			builder.append('\n');
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					BitSet cands = candidatesAt(r * 9 + c);
					StringBuffer sb = new StringBuffer("---------");
					for (int i = cands.nextSetBit(0); i > 0; i = cands.nextSetBit(i + 1)) {
						sb.setCharAt(i - 1, (char) ('0' + i));
					}
					builder.append(sb).append(c < 9 - 1 ? "|" : "");
				}
				builder.append('\n');
			}
			return builder.toString();
		}

		private SearchState() {
		}
	}

	@Override
	public String getName() {
		return null;
	}
}
