package com.soltevik.util;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A simple iterator over BitSet objects and their contained digit values.
 */
public class BitSetIterator<T>
implements Iterator<Integer>, Serializable {

	private static final long serialVersionUID = -3712592362528255013L;

	/**
	 * Null until a BitSet is passed in; while null, hasNext is false.
	 */
	private BitSet bits;
	private int index = 0;
	/**
	 * Upper bound on returned bits; reset restores it to no limit.
	 */
	private int max = Integer.MAX_VALUE;
	
	/**
	 * Constructor that initializes the iterator on an arbitrary BitSet.
	 */
	public BitSetIterator(final BitSet bits) {
		super();
		
		this.bits = bits;
	}
	
	/**
	 * Constructor that initializes the iterator with no bits.
	 */
	public BitSetIterator() {
		super();
	}

	/**
	 * Initializes the iterator on an arbitrary BitSet.
	 */
	public void reset(final BitSet bits) {
		this.bits = bits;
		index = 0;
		max = Integer.MAX_VALUE;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNext() {
		// A negative index or one past max ends the iteration.
		if (index < 0 || index > max) return false;
		if (bits == null) return false;
		final int next = bits.nextSetBit(index);
		if (next < 0 || next > max) return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer next() {
		// Without a BitSet this returns -1 instead of throwing.
		if (bits == null) return -1;
		final int currBit = bits.nextSetBit(index);
		index = currBit;
		if (currBit < 0) {
			throw new NoSuchElementException();
		} else {
			// The next search resumes one past the bit just returned.
			index = currBit + 1;
		}
		return currBit;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove() {
		// not supported
	}

}
