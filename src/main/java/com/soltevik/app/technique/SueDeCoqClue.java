/*
 * Describes one Sue De Coq pattern spanning two regions: a list of given cells plus one pivot cell
 * taken from each region. The constructor reads the cells' candidates once and derives every
 * candidate set and per-cell map that the hint accessors later return. At SMALL_CLUE only getCells
 * answers, with the given cells and both pivots. At other levels the three cell maps and both
 * regions are returned instead. getKeyedCandidates answers only at HINT.
 */
package com.soltevik.app.technique;

import android.net.Uri;

import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.a.a.sudoku.CellSnapshot;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Region;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.TextUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SueDeCoqClue extends CandidateTracker implements ImageInfo {

	private static final long serialVersionUID = 7692531675311227123L;

	private final Region regionA;

	private final Region regionB;

	private Cell pivotCellA;

	private Cell pivotCellB;

	private List<Cell> givenCells;

	/**
	 * Size of the union of the given cells' candidates, counted before the pivot candidates are
	 * removed from that union.
	 */
	private int candidateCount;

	/**
	 * The number of empty cells among the given cells
	 */
	private int sharedCellCount;

	/**
	 * Union of the given cells' candidates minus both pivots' candidates; getLabel shows only its
	 * smallest member.
	 */
	private BitSet candidatesOutside;

	private List<Cell> cellsInPlay;

	/**
	 * For each empty given cell, the candidates that neither pivot holds; an entry is kept even
	 * when that set is empty.
	 */
	private Map<Cell, BitSet> outsideCandidateMap;

	/**
	 * Holds pivot A's own candidates, plus the shared subset for each empty given cell that holds
	 * any of them. pivotBCandidateMap is built the same way for pivot B.
	 */
	private Map<Cell, BitSet> pivotACandidateMap;

	private BitSet pivotCandidatesA;

	private BitSet pivotCandidatesB;

	private Map<Cell, BitSet> pivotBCandidateMap;

	public SueDeCoqClue(List<Cell> givenCells, Cell pivotCellA, Cell pivotCellB,
			Region regionA, Region regionB, Map<Cell, BitSet> candidates) {
        super(candidates);
		this.givenCells = givenCells;
		this.pivotCellA = pivotCellA;
		this.pivotCellB = pivotCellB;
		this.regionA = regionA;
		this.regionB = regionB;

		// The list is copied, so adding the two pivots leaves the caller's givenCells list
		// unchanged.
		cellsInPlay = new ArrayList<Cell>(givenCells);
		cellsInPlay.add(pivotCellA);
		cellsInPlay.add(pivotCellB);

		candidatesOutside = new BitSet();
		for (Cell cell : givenCells) {
			candidatesOutside.or(cell.getCandidates());
		}
		// The pivot sets are cloned, so later changes to the pivot cells' candidates do not alter
		// the sets or maps stored in this clue.
		pivotCandidatesA = (BitSet) pivotCellA.getCandidates().clone();
		pivotCandidatesB = (BitSet) pivotCellB.getCandidates().clone();

		// Example: given cells with candidates {1,2} and {3,4,5} and pivots {1,2} and {3,4} give
		// candidateCount 5. After the two andNot calls, candidatesOutside shrinks to {5}.
		candidateCount = candidatesOutside.cardinality();
		candidatesOutside.andNot(pivotCandidatesA);
		candidatesOutside.andNot(pivotCandidatesB);

		pivotACandidateMap = new HashMap<Cell, BitSet>();
		pivotACandidateMap.put(pivotCellA, pivotCandidatesA);

		pivotBCandidateMap = new HashMap<Cell, BitSet>();
		pivotBCandidateMap.put(pivotCellB, pivotCandidatesB);

		outsideCandidateMap = new HashMap<Cell, BitSet>();
		BitSet tempBitSet;
		sharedCellCount = 0;
		for (Cell cell : givenCells) {
			// Filled given cells are skipped, so they add nothing to sharedCellCount or to any
			// map.
			if (!cell.isEmpty()) {
				continue;
			}
			sharedCellCount++;
			tempBitSet = (BitSet) cell.getCandidates().clone();
			tempBitSet.andNot(pivotCandidatesA);
			tempBitSet.andNot(pivotCandidatesB);
			outsideCandidateMap.put(cell, tempBitSet);

			tempBitSet = (BitSet) cell.getCandidates().clone();
			tempBitSet.and(pivotCandidatesA);
			if (!tempBitSet.isEmpty()) {
				pivotACandidateMap.put(cell, tempBitSet);
			}

			tempBitSet = (BitSet) cell.getCandidates().clone();
			tempBitSet.and(pivotCandidatesB);
			if (!tempBitSet.isEmpty()) {
				pivotBCandidateMap.put(cell, tempBitSet);
			}
		}
	}

    @Override
	public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
		if (level == HintLevel.HINT) {
			return super.getKeyedCandidates(level);
		} else {
			return null;
		}
	}

	@Override
	public Uri getUri() {
		return HintType.SUE_DE_COQ.getUrl();
	}

	@Override
	public String getName() {
		return HintType.SUE_DE_COQ.getName();
	}

	@Override
	public Map<Cell, BitSet> getCandidates(HintLevel level, int mode) {
		if (level == HintLevel.SMALL_CLUE) {
			return null;
		} else {
			return outsideCandidateMap;
		}
	}

	/**
	 * Two SueDeCoqClue objects are equal if they have the same given cells,
	 * pivot cells and regions. Their candidates are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		// givenCells is compared with List equality, which is order-sensitive. The same cells
		// listed in a different order make two clues unequal.
		if (!(obj instanceof SueDeCoqClue)) {
	        return false;
	    }
		SueDeCoqClue other = (SueDeCoqClue)obj;
		if (!this.givenCells.equals(other.givenCells)) {
			return false;
		}
		if (!this.pivotCellA.equals(other.pivotCellA)) {
			return false;
		}
		if (!this.pivotCellB.equals(other.pivotCellB)) {
			return false;
		}
		if (!this.regionA.equals(other.regionA)) {
			return false;
		}
		if (!this.regionB.equals(other.regionB)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
        // XOR of the same five fields that equals compares, so equal clues hash alike; candidates
        // are left out of both.
        return givenCells.hashCode() ^ pivotCellA.hashCode() ^ pivotCellB.hashCode()
                ^ regionA.hashCode() ^ regionB.hashCode();
	}

	@Override
	public double getRating() {
		return 5;
	}

	@Override
	public String getLabel(HintLevel level) {
		// A pivot with fewer than two candidates yields -1 from nextSetBit for each missing one,
		// and that -1 is passed into the text unchanged.
		int firstPivotA = pivotCandidatesA.nextSetBit(0);
		int secondPivotA = pivotCandidatesA.nextSetBit(firstPivotA + 1);

		int firstPivotB = pivotCandidatesB.nextSetBit(0);
		int secondPivotB = pivotCandidatesB.nextSetBit(firstPivotB + 1);

		int firstCandidate = candidatesOutside.nextSetBit(0);
		// Renders the smallest outside candidate followed by a comma and a space, or an empty
		// string when every candidate belongs to a pivot.
		String firstOutside = firstCandidate != -1 ? firstCandidate + ", "
				: "";


		String hintDescription = TextUtil.readResource(HintType.SUE_DE_COQ
				.getStepPagePath(level));

		return TextUtil.format(hintDescription, Cell.describeCollection(cellsInPlay),
                Cell.joinCellNames(pivotCellA), Cell.joinCellNames(pivotCellB), firstPivotA,
				secondPivotA, firstPivotB, secondPivotB, firstOutside,
				regionA.describe(), regionB.describe(), candidateCount,
				sharedCellCount);
	}

	@Override
	public Region[] getBoards(HintLevel level) {
		if (level == HintLevel.SMALL_CLUE) {
			return null;
		} else {
			return new Region[] { regionA, regionB };
		}
	}

	@Override
	public Map<Cell, BitSet> getCellMarks(HintLevel level, int mode) {
		if (level == HintLevel.SMALL_CLUE) {
			return null;
		} else {
			// Returns pivot B's map here, the counterpart of getCandidateMap, which returns pivot
			// A's map.
			return pivotBCandidateMap;
		}
	}

	@Override
	public Collection<Cell> getCells(HintLevel level) {
		if (level == HintLevel.SMALL_CLUE) {
			return cellsInPlay;
		} else {
			return null;
		}
	}

	public int getDifficulty() {
		return 3;
	}

	@Override
	public String toString() {
		return getName() + ": " + regionA.toString() + regionB.toString();
	}

	@Override
	public Map<Cell, BitSet> getCandidateMap(HintLevel level, int mode) {
		if (level == HintLevel.SMALL_CLUE) {
			return null;
		} else {
			return pivotACandidateMap;
		}
	}
}
