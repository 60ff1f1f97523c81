package com.soltevik.util;

/**
 * Iterates over all combinations of a given number of ones within a given
 * number of bits (at most 64), each combination being a long bit mask.
 */
public class Combinations {

	/**
	 * The count of bits in the mask to represent.
	 */
	private final int bitCount;

	/**
	 * The count size of the combinations (the number of bits set within a mask value).
	 */
	private final int onesCount;
	
	/**
	 * The current combination as a bit mask.
	 */
	private long state;
	
	/**
	 * A mask containing (bitCount - onesCount) set bits, counting from the least significant bit.
	 * This value is used to flag the final combination.
	 */
	private final long lastMask;

	/**
	 * An internal flag set by advance upon reaching the final combination; this field is checked by advance in order to determine
	 * whether or not more values are available.
	 */
	private boolean exhausted;

	/**
	 * Creates a scanner over combinations of onesCount set bits among bitCount bits.
	 */
	public Combinations(int onesCount, int bitCount) {
		if (onesCount < 0) {
			throw new IllegalArgumentException("countOnes < 0");
		}
		if (bitCount < 0) {
			throw new IllegalArgumentException("countBits < 0");
		}
		if (onesCount > bitCount) {
			throw new IllegalArgumentException("countOnes > countBits");
		}
		if (bitCount > 64) {
			throw new IllegalArgumentException("countBits > 64");
		}
		this.bitCount = bitCount;
		this.onesCount = onesCount;
		// Example: 5 bits with 2 ones gives 0b111; the final combination 0b11000 has its lowest
		// set bit outside this mask.
		this.lastMask = (1L << (bitCount - onesCount)) - 1L;
		reset();
	}
	
	/**
	 * Returns whether a combination is available, and flags whether the
	 * current state already represents the final combination.
	 */
	public boolean advance() {
		// Call advance, then currentCombination, once per step, because currentCombination is what
		// moves the state on.
		boolean rc = !exhausted;
		// The lowest set bit of state above lastMask means every one is packed at the top, so this
		// is the last combination.
		if ((state & -state & lastMask) != 0L) exhausted = false; else exhausted = true;
		return rc;
	}

	/**
	 * Returns the current combination and moves the internal state on to the next one.
	 * 
	 * @return the current combination as an ordered array of the positions
	 * 		of its set bits.
	 */
	public int[] currentCombination() {
		long v = state; // current combination
		// Advance the stored state to the next combination
		if (!exhausted) {
			// Next larger mask with the same number of ones, e.g. 0b0011 becomes 0b0101.
			long lowest = -v & v;
			long ripple = v + lowest;
			state = ripple | ((v ^ ripple) >>> 2) / lowest;
		}
		// Copy current combination to an array, from lowest bit to highest (lsb to msb)
		final int[] combination = new int[onesCount];
		int current = 0;
		// Positions run from lowest to highest, e.g. 0b0101 gives [0, 2].
		for (int i = 0; i < bitCount; i++) {
			if ((v & (1L << i)) != 0) {
				combination[current++] = i;
			}
		}
		return combination;
	}

	/**
	 * Resets the iteration back to the first combination.
	 */
	public void reset() {
		// The first combination has the lowest onesCount bits set, e.g. 2 ones gives 0b11.
		state = (1 << onesCount) - 1;
		// Zero bits yields nothing; zero ones with more bits yields one empty combination.
		exhausted = (bitCount == 0) ? true : false;
	}
	
}
