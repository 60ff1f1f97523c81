/*
 * Records one ALS-XY-Wing as the finder builds it. x is restricted between the first set and the
 * link, y is restricted between the link and the second set, and z is removed from every cell that
 * sees all z cells of the two outer sets. The constructor passes the eliminations to the
 * superclass, gathers the cells and houses of the three sets, and splits each cell's candidates
 * into display maps. The getters hand these maps out only at HINT level, the full cell set only at
 * BIG_CLUE, and null at other levels.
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
 * The CandidateTracker implementation for Almost Locked Set XY-Wings.
 */
public class AlsXyWing extends CandidateTracker implements ImageInfo
{
	private static final long serialVersionUID = -3087062061987696929L;
	
	final private int candX, candY, candZ;
	private final Region houseA, houseB, houseC;
	/**
	 * Duplicate houses collapse in the TreeSet, so this array holds one to three regions in
	 * Region's sort order.
	 */
	private final Region[] houses;
	private final Set<Cell> cellsA, cellsB, cellsC;
	
	// all cells of the three ALS
	private final Set<Cell> cells = new TreeSet<Cell>();
	
	// all candidates of each cell
	private final Map<Cell, BitSet> fullCandidates = new HashMap<Cell, BitSet>();
	// candidates other than X, Y and Z
	private final Map<Cell, BitSet> otherCandidates = new HashMap<Cell, BitSet>();
	// the X and Y candidates
	private final Map<Cell, BitSet> hintCandidates = new HashMap<Cell, BitSet>();
	// the Z candidates
	private final Map<Cell, BitSet> sCandidates = new HashMap<Cell, BitSet>();


	/**
	 * als1 and als2 are the outer ALS and linkAls links them. x and y are the two restricted
	 * candidates, and z is the candidate removed by eliminations.
	 */
	public AlsXyWing(final LockedCandidateSet als1, final LockedCandidateSet linkAls,
			final LockedCandidateSet als2, final int x, final int y, final int z,
			final Map<Cell, BitSet> eliminations)
	{
		super(eliminations);
		this.cellsA = als1.getCells();
		this.cellsB = linkAls.getCells();
		this.cellsC = als2.getCells();
		this.houseA = als1.getHouse();
		this.houseB = linkAls.getHouse();
		this.houseC = als2.getHouse();
		// The chained assignment fills the field and a local copy in one step.
		final int val1 = this.candX = x;
		final int val2 = this.candY = y;
		final int elim = this.candZ = z;
		
		final TreeSet<Region> regions = new TreeSet<Region>();
		regions.add(this.houseA);
		regions.add(this.houseB);
		regions.add(this.houseC);
		this.houses = regions.toArray(new Region[regions.size()]);
		
		this.cells.addAll(als1.getCells());
		this.cells.addAll(linkAls.getCells());
		this.cells.addAll(als2.getCells());

		// This one BitSet object becomes the value of every entry in sCandidates.
		final BitSet elimSet = MediaSessionCompat.digitSet(z);

		final BitSet xAndYSet = new BitSet();
		xAndYSet.set(val1);
		xAndYSet.set(val2);
		
		for (final Cell cand : this.cells)
		{
			final BitSet candidates = cand.getCandidates();
			this.fullCandidates.put(cand, candidates);
			
			// Works on a clone, so clearing x, y and z never touches the BitSet that getCandidates
			// returned.
			final BitSet curCands = (BitSet) candidates.clone();
			curCands.clear(val1);
			curCands.clear(val2);
			curCands.clear(elim);
			// A cell that holds only x, y and z gets no entry. With x=2, y=5, z=7, the cell
			// {2,5,7} is skipped and {2,4,7} maps to {4}.
			if (!curCands.isEmpty())
			{
				this.otherCandidates.put(cand, curCands);
			}
			
			// Keeps only x and y. With x=2 and y=5, the cell {2,4} maps to {2}, and {4,7} gets no
			// entry.
			final BitSet curCandsAndHinted = (BitSet) candidates.clone();
			curCandsAndHinted.and(xAndYSet);
			if (!curCandsAndHinted.isEmpty())
			{
				this.hintCandidates.put(cand, curCandsAndHinted);
			}
			
			if (candidates.get(z))
			{
				this.sCandidates.put(cand, elimSet);
			}
		}
	}


	@Override
	public java.util.Map<CellSnapshot, BitSet> getKeyedCandidates(final HintLevel hintLevel)
	{
		if (hintLevel == HintLevel.HINT)
		{
			return super.getKeyedCandidates(hintLevel);
		}
		return null;
	}


	@Override
	public Uri getUri()
	{
		return HintType.ALMOST_LOCKED_SET_XY_WING.getUrl();
	}


	@Override
	public String getName()
	{
		return HintType.ALMOST_LOCKED_SET_XY_WING.getName();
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
		// The template resource receives its arguments in a fixed order: three cell lists, three
		// house descriptions, then x, y and z.
		return TextUtil.format(TextUtil.readResource(HintType.ALMOST_LOCKED_SET_XY_WING.getStepPagePath(hintLevel)),
				Cell.describeCollection(this.cellsA), Cell.describeCollection(this.cellsB),
				Cell.describeCollection(this.cellsC), this.houseA.describe(), this.houseB.describe(),
				this.houseC.describe(), this.candX, this.candY, this.candZ);
	}


	@Override
	public Region[] getBoards(final HintLevel hintLevel)
	{
		// The same array is returned on every call, so callers share it.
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
		final String houseCstr = this.houseC.describe() + "\n";
		final String cellCstr = this.cellsC.toString() + "\n";
		final String valuesStr = this.candX + "/" + this.candZ;
		return this.getName() + ": " + houseAstr + cellAstr + houseBstr + cellBstr + houseCstr + cellCstr + " on values "
				+ valuesStr;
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
		// A fixed rating, set above AlsXzWing's 7.5.
		return 8.0;
	}


	public int getLevel()
	{
		return 0x3;
	}
}
