/*
 * Records one ALS-XZ deduction for an AlsPair. x is a restricted common candidate, and y is
 * another common candidate that gets removed from every cell seeing all y cells of both sets. The
 * constructor passes the eliminations to the superclass, takes the cells and houses of the two
 * sets, and splits each cell's candidates into x marks, y marks and the remaining candidates.
 * Those maps are returned only at HINT level, the combined cell set only at BIG_CLUE, and null at
 * other levels.
 */
package com.soltevik.app.locked;

import android.net.Uri;
import android.support.v4.media.session.MediaSessionCompat;

import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.a.a.sudoku.Region;
import com.soltevik.util.TextUtil;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The CandidateTracker implementation for Almost Locked Set XZ.
 */
public class AlsXzWing extends CandidateTracker implements ImageInfo
{
	private static final long serialVersionUID = -3087062061987696929L;
	
	private final int candX, candY;
	private final Region houseA, houseB;
	/**
	 * One or two regions, since the TreeSet drops a house the two sets have in common.
	 */
	private final Region[] houses;
	private final Set<Cell> cellsA;
	private final Set<Cell> cellsB;
	

	// all cells of both ALS
	private final Set<Cell> cells = new TreeSet<Cell>();

	private final Map<Cell, BitSet> fullCandidates = new HashMap<Cell, BitSet>();
	/**
	 * Per cell, the candidates other than x and y. Cells left with none have no entry.
	 */
	private final Map<Cell, BitSet> otherCandidates = new HashMap<Cell, BitSet>();
	/**
	 * The x mark for each cell holding x. Every entry shares xCheck.
	 */
	private final Map<Cell, BitSet> hintCandidates = new HashMap<Cell, BitSet>();
	/**
	 * The y mark for each cell holding y. Every entry shares yCheck.
	 */
	private final Map<Cell, BitSet> sCandidates = new HashMap<Cell, BitSet>();


	/**
	 * Record the necessary information about an ALS-XZ elimination for later
	 * presentation.
	 * 
	 * @param pair
	 * @param x
	 * @param y
	 * @param eliminations
	 */
	public AlsXzWing(final AlsPair pair, final int x, final int y, final Map<Cell, BitSet> eliminations)
	{
		super(eliminations);
		final LockedCandidateSet first = pair.getAls1();
		final LockedCandidateSet second = pair.getAls2();
		
		this.cellsA = first.getCells();
		this.cellsB = second.getCells();
		this.houseA = first.getHouse();
		this.houseB = second.getHouse();
		
		final int val1 = this.candX = x;
		final int val2 = this.candY = y;
		
		final TreeSet<Region> regions = new TreeSet<Region>();
		regions.add(this.houseA);
		regions.add(this.houseB);
		this.houses = regions.toArray(new Region[regions.size()]);
		
		// The TreeSet lists a cell once even if it sits in both sets.
		this.cells.addAll(pair.getAls1().getCells());
		this.cells.addAll(pair.getAls2().getCells());
		
		final BitSet xCheck = MediaSessionCompat.digitSet(val1);
		final BitSet yCheck = MediaSessionCompat.digitSet(val2);
		
		for (final Cell cand : this.cells)
		{
			final BitSet candidates = cand.getCandidates();
			this.fullCandidates.put(cand, candidates);
			
			// With x=3 and y=6, the cell {3,6,8} maps to {8}, while {3,6} gets no entry.
			final BitSet curCands = (BitSet) candidates.clone();
			curCands.clear(val1);
			curCands.clear(val2);
			if (!curCands.isEmpty())
			{
				this.otherCandidates.put(cand, curCands);
			}
			
			if (candidates.get(x))
			{
				this.hintCandidates.put(cand, xCheck);
			}
			
			if (candidates.get(y))
			{
				this.sCandidates.put(cand, yCheck);
			}
		}
	}


	@Override
	public Map<CellSnapshot, BitSet> getKeyedCandidates(final HintLevel hintLevel)
	{
		if (hintLevel == HintLevel.HINT) { return super.getKeyedCandidates(hintLevel); }
		return null;
	}


	@Override
	public Uri getUri()
	{
		return HintType.ALMOST_LOCKED_SET_XZ.getUrl();
	}

	@Override
	public String getName()
	{
		return HintType.ALMOST_LOCKED_SET_XZ.getName();
	}

	@Override
	public Map<Cell, BitSet> getCandidateMap(final HintLevel hintLevel, final int slide)
	{
		if (hintLevel == HintLevel.HINT)
		{
			return this.hintCandidates;
		}
		return null;
	}

	@Override
	public String getLabel(final HintLevel hintLevel)
	{
		// The template receives two cell lists, two house descriptions, then x and y, in that
		// order.
		return TextUtil.format(TextUtil.readResource(HintType.ALMOST_LOCKED_SET_XZ.getStepPagePath(hintLevel)),
				Cell.describeCollection(this.cellsA), Cell.describeCollection(this.cellsB), this.houseA.describe(),
				this.houseB.describe(), this.candX, this.candY);
	}

	@Override
	public Region[] getBoards(final HintLevel hintLevel)
	{
		return this.houses;
	}

	@Override
	public Map<Cell, BitSet> getCellMarks(final HintLevel hintLevel, final int slide)
	{
		if (hintLevel == HintLevel.HINT)
		{
			return this.sCandidates;
		}
		return null;
	}

	@Override
	public Collection<Cell> getCells(final HintLevel hintLevel)
	{
		return (hintLevel == HintLevel.BIG_CLUE) ? this.cells : null;
	}

	@Override
	public String toString()
	{
		final String houseAstr = this.houseA.describe() + "\n";
		final String cellAstr = this.cellsA.toString() + "\n";
		final String houseBstr = this.houseB.describe() + "\n";
		final String cellBstr = this.cellsB.toString() + "\n";
		final String valuesStr = this.candX + "/" + this.candY;
		return this.getName() + ": " + houseAstr + cellAstr + houseBstr + cellBstr + " on values " + valuesStr;
	}

	@Override
	public Map<Cell, BitSet> getCandidates(final HintLevel hintLevel, final int slide)
	{
		if (hintLevel == HintLevel.HINT)
		{
			return this.otherCandidates;
		}
		return null;
	}

	@Override
	public double getRating()
	{
		// A fixed rating, set below AlsXyWing's 8.0.
		return 7.5;
	}


	public int getLevel()
	{
		return 0x3;
	}
}
