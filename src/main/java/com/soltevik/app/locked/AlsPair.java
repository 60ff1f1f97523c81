/*
 * Holds two almost locked sets and the candidates 1 to 9 that both of them hold, which the
 * constructor works out once. The finder then calls restrict for each common candidate whose cells
 * in the two sets all see each other. After that, hasRestrictedCandidates tells it whether the
 * pair can take part in an ALS-XZ or ALS-XY-Wing.
 */
package com.soltevik.app.locked;

import com.soltevik.app.text.StringUtils;

import java.util.BitSet;

/**
 * A pair of two ALS with their common and restricted common candidates.
 */
public class AlsPair
{
	private final LockedCandidateSet als1, als2;

	private final CandidateMask commonCandidates = new CandidateMask();
	private final int commonCount;
	
	// common candidates whose cells in both ALS all see each other
	private final CandidateMask restrictedCandidates = new CandidateMask();
	/**
	 * Not final because restrict raises it; it counts distinct restricted candidates only.
	 */
	private int restrictedCount;
	
	
	AlsPair(final LockedCandidateSet lockedCellsOne, final LockedCandidateSet lockedCellsTwo)
	{
		this.als1 = lockedCellsOne;
		this.als2 = lockedCellsTwo;
		
		final BitSet potentialsOne = this.als1.getPotentials();
		final BitSet potentialsTwo = this.als2.getPotentials();
		
		int agreementCount = 0;
		// Only values 1 to 9 are checked, so bit 0 and any bit above 9 in either BitSet are
		// ignored.
		for (int candidate = 1; candidate <= 9; ++candidate)
		{
			final boolean agrees = (potentialsOne.get(candidate) && potentialsTwo.get(candidate));
			if (agrees)
			{
				this.commonCandidates.add(candidate);
				++agreementCount;
			}
		}
		
		this.commonCount = agreementCount;
		
		this.restrictedCount = 0;
	}
	
	
	// mark a common candidate as restricted
	void restrict(final int cand)
	{
		// The check keeps restrictedCount equal to the number of distinct restricted values.
		// Calling restrict(4) twice counts 4 once.
		if (!this.restrictedCandidates.contains(cand))
		{
			this.restrictedCandidates.add(cand);
			++this.restrictedCount;
		}
	}
	
	
	LockedCandidateSet getAls1()
	{
		return this.als1;
	}
	
	LockedCandidateSet getAls2()
	{
		return this.als2;
	}

	
	CandidateMask getCommonCandidates()
	{
		return this.commonCandidates;
	}


	int getCommonCount()
	{
		return this.commonCount;
	}


	// return the other ALS in the pair
	LockedCandidateSet otherAls(final LockedCandidateSet wingTip)
	{
		// Matching uses equals. A set that belongs to neither side gives null, so callers must
		// pass one of the pair's own sets.
		if (wingTip.equals(this.als1)) { return this.als2; }
		if (wingTip.equals(this.als2)) { return this.als1; }
		return null;
	}


	CandidateMask getRestrictedCandidates()
	{
		return this.restrictedCandidates;
	}


	boolean hasRestrictedCandidates()
	{
		return this.restrictedCount > 0;
	}
	
	@Override
	public String toString()
	{
		final StringBuffer toString = new StringBuffer();
		toString.append(StringUtils.newBuilder("als1:\n").append(this.als1).append("\n").toString());
		toString.append("als2:\n" + this.als2 + "\n");
		toString.append("commonCandidates:          " + "\n" + this.commonCandidates + "\n");
		toString.append("restrictedCommonCandidates:" + "\n" + this.restrictedCandidates + "\n");
		
		return toString.toString();
	}
}
