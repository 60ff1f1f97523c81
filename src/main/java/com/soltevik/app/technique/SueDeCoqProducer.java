package com.soltevik.app.technique;

import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.a.a.sudoku.Block;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Column;
import com.a.a.sudoku.Region;
import com.a.a.sudoku.RowRegion;
import com.dravorio.app.solver.TimedTask;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches for Sue De Coq patterns where a block crosses a column or a row.
 */
public class SueDeCoqProducer implements TimedTask {

	/**
	 * Looks for Sue De Coq patterns at the intersections of regions of the
	 * two given types. Each pattern found whose clue has candidates is passed
	 * to the sink.
	 *
	 * @param puzzle
	 *            the puzzle to search for patterns in
	 * @param class1
	 *            one of the types of regions to check
	 * @param class2
	 *            the other type of region to check
	 * @param sink
	 *            the HintSink to which any Sue De Coq patterns found are passed
	 */
	private void findPatterns(Board puzzle,
            Class<? extends Region> class1,
            Class<? extends Region> class2, HintSink sink)
			throws GenerationException, InterruptedException {
		List<Cell> cellList, outsideList, inPlay;
		Region[] regions1 = puzzle.getRegions(class1);
        Region[] regions2 = puzzle.getRegions(class2);
		BitSet inPlayCandidates = new BitSet();
		BitSet pivotCandidates = new BitSet();
		BitSet outsideCandidates = new BitSet();
		BitSet chainCandidates = new BitSet();
		Map<Cell, BitSet> candidateMap;
		Map<Cell, BitSet> tempMap;
		Region pivotRegionA;
		Region pivotRegionB;
		Cell pivotCellA;
		Cell pivotCellB;
		List<Cell> chainCellsA;
		List<Cell> chainCellsB;
		int inPlayCount;
		SueDeCoqClue sueDe;

		for (Region block : regions1) {
			for (Region row : regions2) {
                // Thread.interrupted clears the flag. It is checked once for each region pair, so
                // a long search can be cancelled.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
				if (block.overlaps(row)) {
					inPlay = block.commonCells(row);
					inPlayCount = 0;
					inPlayCandidates.clear();
					for (Cell cell : inPlay) {
						if (cell.isEmpty()) {
							inPlayCount++;
							inPlayCandidates.or(cell.getCandidates());
						}
					}
					// && binds tighter than ||, so the test is (2 empty cells with 4 candidates)
					// or (3 empty cells with 5 candidates). In both cases there are two more
					// candidates than empty cells.
					if (inPlayCount == 2 && inPlayCandidates.cardinality() == 4
							|| inPlayCount == 3
							&& inPlayCandidates.cardinality() == 5) {
						// Found a possible Sue De Coq pattern candidate

						// The cells of the first region
						chainCellsA = block.getCells();
						// The cells of the second region
						chainCellsB = row.getCells();

						// The cells of the first region outside the
						// intersection
						outsideList = block.copyCells();
						// Takes out the second region's cells, leaving the first region's cells
						// outside the intersection.
						outsideList.removeAll(chainCellsB);

						// The cells of the second region outside the
						// intersection
						cellList = row.copyCells();
						cellList.removeAll(chainCellsA);

						for (Cell chainCellA : outsideList) {
							if (chainCellA.isEmpty()) {
								pivotCandidates = (BitSet) chainCellA.getCandidates().clone();
								if (pivotCandidates.cardinality() != 2) {
									continue;
								}
								// Pivot A must have exactly two candidates, and both must also be
								// candidates of the intersection.
								pivotCandidates.and(inPlayCandidates);
								if (pivotCandidates.cardinality() != 2) {
									continue;
								}
							} else {
								continue;
							}
							for (Cell chainCellB : cellList) {
								if (chainCellB.isEmpty()) {
									outsideCandidates = (BitSet) chainCellB.getCandidates().clone();
									// Pivot B must also have two candidates, share none with pivot
									// A, and have both in the intersection.
									if (outsideCandidates.cardinality() == 2
											&& !outsideCandidates.intersects(pivotCandidates)) {
										outsideCandidates.and(inPlayCandidates);
										if (outsideCandidates.cardinality() == 2) {
											chainCandidates = (BitSet) inPlayCandidates.clone();
											pivotRegionA = block;
											pivotRegionB = row;
											pivotCellA = chainCellA;
											pivotCellB = chainCellB;

											// Example: intersection {1,2,3,4,5}, pivot A {1,2},
											// pivot B {3,4}. Block cells may lose {1,2,5}. After
											// the next two steps, row cells may lose {3,4,5}.
											chainCandidates.andNot(outsideCandidates);
											tempMap = buildCandidateMap(outsideList, chainCandidates, pivotCellA);

											chainCandidates.andNot(pivotCandidates);
											chainCandidates.or(outsideCandidates);
											candidateMap = buildCandidateMap(cellList, chainCandidates, pivotCellB);
											// The two lists lie on opposite sides of the
											// intersection and share no cell, so putAll overwrites
											// no entry.
											candidateMap.putAll(tempMap);
											sueDe = new SueDeCoqClue(inPlay, pivotCellA,
													pivotCellB, pivotRegionA, pivotRegionB, candidateMap);

											if (sueDe.hasCandidates()) {
												sink.accept(sueDe);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Maps each cell except pivotCell to its candidates that are also in the given set. Cells with
	 * no such candidate are left out.
	 */
	private Map<Cell, BitSet> buildCandidateMap(Collection<Cell> cells,
			BitSet candidates, Cell pivotCell) {
		Map<Cell, BitSet> candidateMap = new HashMap<Cell, BitSet>();
		BitSet tempBitSet;
		for (Cell chainCell : cells) {
			if (pivotCell.equals(chainCell)) {
				continue;
			}
			tempBitSet = (BitSet) chainCell.getCandidates().clone();
			tempBitSet.and(candidates);
			if (tempBitSet.cardinality() > 0) {
				candidateMap.put(chainCell, tempBitSet);
			}
		}
		return candidateMap;
	}

	@Override
	public void solve(Board puzzle, HintSink sink)
			throws GenerationException, InterruptedException {
		// Blocks are paired with columns, then with rows. Row and column pairs are never searched.
		findPatterns(puzzle, Block.class, Column.class, sink);
		findPatterns(puzzle, Block.class, RowRegion.class, sink);
	}

	@Override
	public String getName() {
		return HintType.getFormattedString(R.string.producer_sue_de_coq);
	}

}
