/*
 * Keeps digits in its own ten-entry boolean array, indices 0 to 9, and answers the overridden
 * BitSet queries from that array.
 */
package com.soltevik.util;

import java.util.BitSet;

/**
 * A simple class to represent a set of unique digit values between 1 and 9 inclusive.
 * 
 */
public class DigitSet extends BitSet {

	private static final long serialVersionUID = -9031147559065149138L;
	/**
	 * get and set throw ArrayIndexOutOfBoundsException for indices outside 0 to 9.
	 */
	private boolean[] set;
	
	public DigitSet() {
		super();
		set = new boolean[10];
	}
	
	@Override public boolean get(int digit) {
		return set[digit];
	}
	
	@Override public void set(int digit) {
		set[digit] = true;
	}

	/**
	 * Counts index 0 as well, although toString shows only 1 to 9.
	 */
	@Override public int cardinality() {
		int card = 0;
		card += set[0] ? 1 : 0;
		card += set[1] ? 1 : 0;
		card += set[2] ? 1 : 0;
		card += set[3] ? 1 : 0;
		card += set[4] ? 1 : 0;
		card += set[5] ? 1 : 0;
		card += set[6] ? 1 : 0;
		card += set[7] ? 1 : 0;
		card += set[8] ? 1 : 0;
		card += set[9] ? 1 : 0;
		return card;
	}
	
	@Override public boolean isEmpty() {
		return cardinality() == 0;
	}
	
	@Override public int nextSetBit(int from) {
		for (int i = from; i <= 9; i++) {
			if (set[i]) return i;
		}
		return -1;
	}
	
	/**
	 * Returns -1 when every position from from to 9 is set, instead of a position past 9.
	 */
	@Override public int nextClearBit(int from) {
		for (int i = from; i <= 9; i++) {
			if (!set[i]) return i;
		}
		return -1;
	}
	
	@Override public void set(int digit, boolean value) {
		set[digit] = value;
	}
	
	@Override public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= 9; i++) {
			sb.append(set[i] ? "1" : "0");
		}
		return sb.toString();
	}
}
