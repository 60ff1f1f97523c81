/*
 * Searches a board for wing patterns of a chosen size and reports each elimination it finds as a
 * WingHint to a HintSink. For every cell whose candidate count equals the wing size, solve gathers
 * two-candidate peers that overlap it in the required number of digits. It tries every group of
 * minPairs of them through Combinations and derives a target digit from each group. Cells seen by
 * the chosen cells that still hold the target become the hint's targets. getName picks a string
 * resource by wing size.
 */
package com.soltevik.strategy;

import android.support.v4.media.session.MediaSessionCompat;

import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.TimedTask;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.soltevik.util.Combinations;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WingStrategy implements TimedTask {

	private final int wingSize;
	private final int minPairs;
	private final int unionSize;
	private final int overlapSize;
	
	/**
	 * Derives the pattern shape from the size: size 2 gives two pairs, each sharing one digit with
	 * the cell, and three digits in all; size 4 gives minPairs 3, unionSize 4 and overlapSize 2.
	 */
	public WingStrategy(int wingSize) {
		this.wingSize = wingSize;
		minPairs = wingSize == 2 ? 2 : wingSize - 1;
		unionSize = wingSize == 2 ? 3 : wingSize;
		overlapSize = wingSize == 2 ? 1 : 2;
	}
	
	@Override
	public void solve(Board board, HintSink sink) throws GenerationException, InterruptedException {

		if (wingSize < 2) return;

		for (int row = 0; row < 9; row ++) {
			for (int col = 0; col < 9; col ++) {
				// Thread.interrupted clears the flag as it reads it, and it is checked once per
				// cell.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				final Cell cell = board.getCell(col, row);
				if (cell.getCandidates().cardinality() == wingSize) {
					final List<Cell> cores = new ArrayList<>();
					final BitSet candidates = cell.getCandidates();
					// A core is a two-candidate peer that shares exactly overlapSize digits with
					// the cell.
					for (final Cell peer : cell.getPeers()) {
						final BitSet peer_candidates = peer.getCandidates();
						if (peer_candidates.cardinality() == 2) {
							final BitSet intersection = (BitSet) peer_candidates.clone();
							intersection.and(candidates);
							if (intersection.cardinality() == overlapSize) {
								cores.add(peer);
							}
						}
					}
					if (cores.size() >= minPairs) {
						// Yields every set of minPairs indices into cores as an ascending array.
						final Combinations combos = new Combinations(minPairs, cores.size());
						while(combos.advance()) {
							final int[] combination = combos.currentCombination();
							final int target;
							if (combination.length < minPairs) {
								target = -1;
							} else {
								final BitSet total = new BitSet();
								final BitSet shared = new BitSet();
								// shared starts as digits 1 to 9 and each pair narrows it to the
								// digits common to all pairs; bit 0 is never set, so value is -1
								// when nothing is common.
								shared.set(1, 10);
								for (final int index : combination) {
									final BitSet pair = cores.get(index).getCandidates();
									total.or(pair);
									shared.and(pair);
								}
								int value = shared.nextSetBit(0);
								// For size 2 the common digit must lie outside the cell: cell
								// {1,2} with pairs {1,3} and {2,3} gives shared {3} and total
								// {1,2,3}, so target is 3.
								if (value > 0 && wingSize == 2 && cell.getCandidates().get(value)) {
									value = -1;
								}
								if (value > 0 && total.cardinality() == unionSize) {
									target = value;
								} else {
									target = -1;
								}
							}
							if(target >= 1) {
								final List<Cell> pivots = new ArrayList<>();
								for (final int index : combination) {
									pivots.add(cores.get(index));
								}
								final Map<Cell, BitSet> targets = new HashMap<>();
								// For size 2 only the peers of both pairs are kept, not the
								// cell's; for larger sizes the cell's peers start the set, so
								// targets must see the cell too.
								final Cell firstpivot = wingSize == 2 ? pivots.get(0) : cell;
								Set<Cell> myPeers = new LinkedHashSet<>(firstpivot.getPeers());
								for (final Cell p : pivots) {
									myPeers.retainAll(p.getPeers());
									myPeers.remove(p);
								}
								for (final Cell p : myPeers) {
									if (p.hasCandidate(target)) {
										targets.put(p, MediaSessionCompat.digitSet(target));
									}
								}
								if (targets.keySet().size() > 0) {
									final CandidateTracker hint = new WingHint(
											targets,
											wingSize,
											cell,
											pivots,
											target,
											board.isVariant(),
											board.hasGrid());
									if (hint.hasCandidates()) {
										sink.add(hint);
									}
								}
							}
						}
					}
				}
			}
		}		
	}

	@Override
	public String getName() {
		// Size 2 and any size outside 3 to 9 keep the producer_xy_wings string.
		int producer = R.string.producer_xy_wings;
		switch (wingSize) {
			case 3: producer = R.string.producer_xyz_wings; break;
			case 4: producer = R.string.producer_wxyz_wings; break;
			case 5: producer = R.string.producer_vwxyz_wings; break;
			case 6: producer = R.string.producer_uvwxyz_wings; break;
			case 7: producer = R.string.producer_tuvwxyz_wings; break;
			case 8: producer = R.string.producer_stuvwxyz_wings; break;
			case 9: producer = R.string.producer_rstuvwxyz_wings; break;
		}
		return HintType.getFormattedString(producer);
	}
}
