package com.soltevik.app.locked;

import android.support.v4.media.session.MediaSessionCompat;

import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.TimedTask;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Peers;
import com.a.a.sudoku.Region;
import com.soltevik.util.Combinations;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Searches the board for {@link AlsXzWing} and {@link AlsXyWing}
 * eliminations.
 */
public class AlsWingFinder implements TimedTask
{
	// whether to search for ALS-XZ
	private boolean xzEnabled;
	
	// whether to search for ALS-XY-Wing
	private boolean xyWingEnabled;


	/**
	 * Either flag may be false; with both false findHints returns before doing any work.
	 */
	public AlsWingFinder(boolean doXz, boolean doXyWing)
	{
		this.xzEnabled = doXz;
		this.xyWingEnabled = doXyWing;
	}


	/**
	 * Collects all almost locked sets of the board, pairs them up and reports
	 * every ALS-XZ and ALS-XY-Wing elimination found to the hint sink.
	 */
	@Override
	public void solve(Board b, HintSink hintSink) throws GenerationException, InterruptedException
	{
		// nothing to do if both moves are disabled
		if (!this.xzEnabled && !this.xyWingEnabled)
		{
			return;
		}
		
		// neighbors of every cell, for quick lookup
		final CandidateMask[] cellNeighbors = new CandidateMask[81];
		// Peer masks are built once so the restricted-candidate test below is a single bit lookup
		// per cell pair rather than a walk over peer lists.
		for (int i = 0; i < cellNeighbors.length; ++i)
		{
			final CandidateMask g = new CandidateMask();
			for (final int peer : Peers.neighborsOf(b)[i])
			{
				g.add(peer);
			}
			cellNeighbors[i] = g;
		}
		
		// all ALS of the board
		final TreeSet<LockedCandidateSet> possibleAlss = new TreeSet<LockedCandidateSet>();
		
		// These buffers are reused for every region and combination, so anything kept past one
		// iteration must be copied first.
		final BitSet composite = new BitSet();
		final ArrayList<Cell> candidatesForRegion = new ArrayList<Cell>();
		final ArrayList<Cell> alsCells = new ArrayList<Cell>();
		
		// Each ALS gets a distinct, increasing index, which the pair keys below rely on.
		int nextAlsId = 0;
		for (final Class<? extends Region> style : b.getRegionTypes())
		{
			for (final Region region : b.getRegions(style))
			{
				if (Thread.interrupted()) { throw new InterruptedException(); }
				candidatesForRegion.clear();
				
				// collect the empty cells of the region
				for (final Cell in : region.getCells())
				{
					if (in.isEmpty())
					{
						candidatesForRegion.add(in);
					}
				}
				
				// alsSize counts candidates, and each combination picks alsSize - 1 cells. The
				// bound alsSize <= regionLength + 1 therefore never asks for more cells than the
				// region has empty. For example, alsSize 2 picks one cell with exactly two
				// candidates.
				final int regionLength = candidatesForRegion.size();
				
				// an ALS of n cells holds n + 1 candidates
				for (int alsSize = 2; alsSize <= 9 && alsSize <= regionLength + 1; ++alsSize)
				{
					if (Thread.interrupted()) { throw new InterruptedException(); }
					final Combinations alsCombos = new Combinations(alsSize - 1, regionLength);
					final int alsSizeDyn = alsSize; // copy value
					
					while (alsCombos.advance())
					{
						final int[] alsCombo = alsCombos.currentCombination();
						
						alsCells.clear();
						composite.clear();
						
						for (final int candNum : alsCombo)
						{
							final Cell c = candidatesForRegion.get(candNum);
							alsCells.add(c);
							composite.or(c.getCandidates());
							// Stopping early leaves alsCells partly filled, but the union then
							// exceeds alsSizeDyn, so the exact-size test fails and the partial
							// list is never stored.
							if (composite.cardinality() > alsSizeDyn)
							{
								break;
							}
						}
						
						// the cells hold exactly one candidate more than cells
						if (composite.cardinality() == alsSizeDyn)
						{
							// The second argument is the candidate count, which is one more than
							// the number of cells.
							possibleAlss.add(new LockedCandidateSet(
									nextAlsId++, alsSizeDyn, new TreeSet<Cell>(alsCells), // copied because alsCells is reused
									(BitSet) composite.clone(), region));
						}
					}
				}
			}
		}
		
		// now, for each pair (ALS1, ALS2) of the possible ALS, we track
		// pairs
		final ArrayList<AlsPair> pairs = new ArrayList<AlsPair>();
		// Each unordered pair is handled once, keyed by smaller index * 65536 + larger index. For
		// example, ALS 3 and 7 give 196615 in either order. Keys stay distinct while indices are
		// below 65536.
		final HashSet<Integer> visitedPairs = new HashSet<Integer>();
		for (final LockedCandidateSet aLs : possibleAlss)
		{
			for (final LockedCandidateSet bLs : possibleAlss)
			{
				if (Thread.interrupted()) { throw new InterruptedException(); }
				if (aLs.getIndex() < bLs.getIndex())
				{
					final Integer pairKey = aLs.getIndex() * 65536 + bLs.getIndex();
					if (visitedPairs.contains(pairKey))
					{
						continue;
					}
					visitedPairs.add(pairKey);
				} else
				{
					final Integer pairKey = bLs.getIndex() * 65536 + aLs.getIndex();
					if (visitedPairs.contains(pairKey))
					{
						continue;
					}
					visitedPairs.add(pairKey);
				}
				
				// Only pairs that share a candidate and pass the region test get registered
				// through addGroup; the XY-Wing loop walks those groups to reach a third ALS.
				if (aLs.intersectsPotentials(bLs))
				{
					if (aLs.sharesRegion(bLs))
					{
						continue;
					}
					
					final AlsPair curr = new AlsPair(aLs, bLs);
					if (curr.getCommonCount() < 1)
					{
						continue; // nothing in common
					}
					
					pairs.add(curr);
					
					aLs.addGroup(curr);
					bLs.addGroup(curr);
					
					// a common candidate is restricted when every cell of the
					// first ALS holding it sees every cell of the second ALS
					// holding it
					final CandidateMask common = curr.getCommonCandidates();
					
					for (int candidate = 1; candidate <= 9; ++candidate)
					{
						if (!common.contains(candidate))
						{
							continue;
						}
						
						final Collection<Cell> cellsAForCandidate = aLs.getCellsFor(candidate);
						final Collection<Cell> cellsBForCandidate = bLs.getCellsFor(candidate);
						
						// This starts true, so a common candidate counts as restricted unless some
						// A cell fails to see some B cell.
						boolean allSeeEachOther = true;
						
						for (final Cell aCand : cellsAForCandidate)
						{
							final CandidateMask aNeighbors = cellNeighbors[aCand.getIndex()];
							// one B cell out of sight is enough to stop
							for (final Cell bCand : cellsBForCandidate)
							{
								if (!aNeighbors.contains(bCand.getIndex()))
								{
									allSeeEachOther = false;
									break;
								}
							}
							
							if (!allSeeEachOther)
							{
								break;
							}
						}
						
						if (allSeeEachOther)
						{
							curr.restrict(candidate);
						}
					}
				}
			}
		}
		
		// Als-XZ loop
		if (this.xzEnabled)
		{
			for (final AlsPair pair : pairs)
			{
				if (Thread.interrupted()) { throw new InterruptedException(); }
				// ALS-XZ needs at least one restricted candidate X. Z is every other common
				// candidate, and one hint is reported per (X, Z) whose eliminations are non-empty.
				if (!pair.hasRestrictedCandidates())
				{
					continue;
				}
				
				// X is a restricted common candidate, Z any other common
				// candidate
				final CandidateMask restrictedCandidates = pair.getRestrictedCandidates();
				for (int x = 1; x <= 9; ++x)
				{
					if (!restrictedCandidates.contains(x))
					{
						continue;
					}
					final CandidateMask common = pair.getCommonCandidates();
					
					for (int y = 1; y <= 9; ++y)
					{
						if (y == x)
						{
							continue;
						}
						if (!common.contains(y))
						{
							continue;
						}
						final LockedCandidateSet als1 = pair.getAls1();
						final LockedCandidateSet als2 = pair.getAls2();
						// Z is removed from cells that see every Z cell of both ALS.
						final Map<Cell, BitSet> eliminations = this.buildEliminations(y, als1.getCellsFor(y),
								als2.getCellsFor(y));
						final CandidateTracker tracker = new AlsXzWing(pair, x, y, eliminations);
						
						if (tracker.hasCandidates())
						{
							hintSink.addHint(tracker);
						}
					}
				}
			}
		}
		
		
		// ALS-XY-WING loop
		if (this.xyWingEnabled)
		{
			for (final LockedCandidateSet link : possibleAlss)
			{
				if (Thread.interrupted()) { throw new InterruptedException(); }
				// link is the middle ALS; any two of its pairs that have restricted candidates
				// supply the two outer ALS.
				final List<AlsPair> alsGroups = link.getGroups();
				final int groupCount = alsGroups.size();
				if (groupCount < 2)
				{
					continue;
				}
				for (int i = 0; i < groupCount; ++i)
				{
					for (int j = i + 1; j < groupCount; ++j)
					{
						final AlsPair pairOne = alsGroups.get(i);
						if (!pairOne.hasRestrictedCandidates()) { continue; }
						
						final AlsPair pairTwo = alsGroups.get(j);
						if (!pairTwo.hasRestrictedCandidates()) { continue; }
						
						final CandidateMask pairOneTop = pairOne.getRestrictedCandidates();
						final CandidateMask pairTwoTop = pairTwo.getRestrictedCandidates();
						final LockedCandidateSet pairOneOther = pairOne.otherAls(link);
						final LockedCandidateSet pairTwoOther = pairTwo.otherAls(link);
						
						// loop for top candidates
						for (int topOne = 1; topOne <= 9; ++topOne)
						{
							if (!pairOneTop.contains(topOne))
							{
								continue;
							}
							
							// topOne must be restricted in the first pair and topTwo in the
							// second, and the two must differ.
							for (int topTwo = 1; topTwo <= 9; ++topTwo)
							{
								if (topTwo == topOne)
								{
									continue;
								}
								
								if (!pairTwoTop.contains(topTwo))
								{
									continue;
								}
								
								if (topTwo < topOne)
								{
									// the swapped combination was already
									// handled
									if (pairOneTop.contains(topTwo) && pairTwoTop.contains(topOne))
									{
										continue;
									}
								}
								
								if (Thread.interrupted()) { throw new InterruptedException(); }
								// Index 0 stays unused; only values 1 to 9 are set.
								final BitSet topSharedCands = new BitSet(10);
								topSharedCands.set(topOne);
								topSharedCands.set(topTwo);
								
								// common candidates of the two outer ALS,
								// without the top candidates
								TreeSet<Integer> bottomSharedCands = null;
								// This looks for a pair joining the two outer ALS. Without one,
								// bottomSharedCands stays null and this top combination yields no
								// hint.
								for (final AlsPair bottomPair : pairOneOther.getGroups())
								{
									if (bottomPair.otherAls(pairOneOther) == pairTwoOther)
									{
										final CandidateMask bottomCommon = bottomPair.getCommonCandidates();
										for (int bottom = 1; bottom <= 9; ++bottom)
										{
											if (!topSharedCands.get(bottom) && bottomCommon.contains(bottom))
											{
												if (bottomSharedCands == null)
												{
													bottomSharedCands = new TreeSet<Integer>();
												}
												bottomSharedCands.add(bottom);
											}
										}
									}
								}
								
								if (bottomSharedCands != null)
								{
									for (final Integer bottomCand : bottomSharedCands)
									{
										final List<Cell> pairOneBottoms = pairOneOther.getCellsFor(bottomCand);
										final List<Cell> pairTwoBottoms = pairTwoOther.getCellsFor(bottomCand);
										
										// The bottom candidate is removed from cells that see all
										// its cells in both outer ALS; only non-empty results are
										// reported.
										final Map<Cell, BitSet> eliminations = buildEliminations(bottomCand,
												pairOneBottoms, pairTwoBottoms);
										final CandidateTracker tracker = new AlsXyWing(pairOneOther, link, pairTwoOther,
												topOne, topTwo, bottomCand, eliminations);
										
										if (tracker.hasCandidates())
										{
											hintSink.addHint(tracker);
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
	
	// eliminates the value from all cells that see every given ALS cell
	private Map<Cell, BitSet> buildEliminations(final int eliminationValue, final Collection<Cell>... trackerLocations)
	{
		// Targets are returned in the cells' natural order.
		final TreeMap<Cell, BitSet> eliminations = new TreeMap<Cell, BitSet>();
		// This starts as the peers of the first ALS cell and is narrowed to the peers common to
		// every later cell. With no cells at all it stays empty, and so does the result.
		final Set<Cell> targets = new LinkedHashSet<Cell>();
		boolean firstSet = true;
		
		// all cells neighboring all ALS's cells
		for (final Collection<Cell> trackerLocation : trackerLocations)
		{
			for (final Cell als : trackerLocation)
			{
				if (firstSet)
				{
					// on first pass, add cells' peers
					targets.addAll(als.getPeers());
				} else
				{
					// afterwards keep only the common peers
					targets.retainAll(als.getPeers());
				}
				// The flag ignores collection boundaries, so an empty first collection just lets
				// the next collection's first cell seed the set.
				firstSet = false;
			}
		}
		
		// The same BitSet is stored for every target, so changing one entry changes all of them.
		final BitSet eliminate = MediaSessionCompat.digitSet(eliminationValue);
		for (final Cell cell : targets)
		{
			if (cell.hasCandidate(eliminationValue))
			{
				eliminations.put(cell, eliminate);
			}
		}
		return eliminations;
	}


	// strategy description method
	@Override
	public String getName()
	{
		return HintType.getFormattedString(R.string.producer_almost_locked_set);
	}
}
