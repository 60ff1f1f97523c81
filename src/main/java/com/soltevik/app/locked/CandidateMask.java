/*
 * Keeps a set of small non-negative ints as bits of two longs: lowBits holds 0 to 63 and highBits
 * holds 64 upward. add and contains both pick the word by value, then use POWERS to turn the bit
 * position into a one-bit mask. In this document it holds candidates 1 to 9 in AlsPair and cell
 * indices 0 to 80 in the finder's neighbor table.
 */
package com.soltevik.app.locked;

import com.soltevik.app.text.StringUtils;

import java.io.Serializable;

/**
 * A bit mask over small values (0 to 127), held in two longs.
 */
public class CandidateMask implements Cloneable, Serializable
{
	private static final long serialVersionUID = -8616033004031821648L;
	
	/**
	 * POWERS[i] equals 1L << i for i from 0 to 63, so an index outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final long[] POWERS = new long[] { 1L << 0, 1L << 1, 1L << 2, 1L << 3, 1L << 4, 1L << 5, 1L << 6,
			1L << 7, 1L << 8, 1L << 9, 1L << 10, 1L << 11, 1L << 12, 1L << 13, 1L << 14, 1L << 15, 1L << 16, 1L << 17,
			1L << 18, 1L << 19, 1L << 20, 1L << 21, 1L << 22, 1L << 23, 1L << 24, 1L << 25, 1L << 26, 1L << 27,
			1L << 28, 1L << 29, 1L << 30, 1L << 31, 1L << 32, 1L << 33, 1L << 34, 1L << 35, 1L << 36, 1L << 37,
			1L << 38, 1L << 39, 1L << 40, 1L << 41, 1L << 42, 1L << 43, 1L << 44, 1L << 45, 1L << 46, 1L << 47,
			1L << 48, 1L << 49, 1L << 50, 1L << 51, 1L << 52, 1L << 53, 1L << 54, 1L << 55, 1L << 56, 1L << 57,
			1L << 58, 1L << 59, 1L << 60, 1L << 61, 1L << 62, 1L << 63 };

	protected long lowBits = 0L; // values 0 to 63
	protected long highBits = 0L; // values from 64 on


	/**
	 * Add a value to the candidate mask.
	 * 
	 * @param num
	 */
	public void add(final int num)
	{
		// add(70) sets POWERS[6] in highBits. A negative value, or a value of 128 or more, indexes
		// outside POWERS and throws.
		if (num >= 64)
		{
			this.highBits |= POWERS[num - 64];
		} else
		{
			this.lowBits |= POWERS[num];
		}
	}


	/**Return whether the bit mask contains the number.
	 *
	 * @param num
	 * @return
	 */
	public boolean contains(final int num)
	{
		if (num >= 64) { return (this.highBits & POWERS[num - 64]) != 0L; }
		return (this.lowBits & POWERS[num]) != 0L;
	}
	
	
	@Override
	public Object clone()
	{
		CandidateMask copy = null;
		try
		{
			// super.clone copies both long fields, so the copy changes independently of this mask.
			copy = (CandidateMask) super.clone();
		} catch (final CloneNotSupportedException ex)
		{
			// cannot happen, the class is Cloneable
		}
		return copy;
	}
	
	
	@Override
	public boolean equals(final Object obj)
	{
		final CandidateMask other = (CandidateMask) obj;
		return (this.lowBits == other.lowBits) && (this.highBits == other.highBits);
	}

	
	@Override
	public String toString()
	{
		int cardinality = 0;
		// The scans below cover values 0 to 80 only, at most 81 of them, which matches this array
		// size. Values 81 to 127 are not listed.
		final int[] inventory = new int[81];

		for (int i = 0; i < 64; ++i)
		{
			if ((this.lowBits & POWERS[i]) != 0L)
			{
				inventory[cardinality++] = i;
			}
		}

		for (int i = 0; i < 17; ++i)
		{
			if ((this.highBits & POWERS[i]) != 0L)
			{
				inventory[cardinality++] = 64 + i;
			}
		}

		if (cardinality == 0) { return "empty!"; }
		
		final StringBuffer buffer = new StringBuffer();
		// Values appear ascending and space separated. A mask holding 3 and 70 prints as "3 70".
		buffer.append(Integer.toString(inventory[0]));
		for (int i = 1; i < cardinality; ++i)
		{
			buffer.append(StringUtils.newBuilder(" ").append(Integer.toString(inventory[i])).toString());
		}
		return buffer.toString();
	}
}
