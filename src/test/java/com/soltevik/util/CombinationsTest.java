/*
 * Walks every 3-element subset of 0..8 through advance and currentCombination, expecting strictly
 * increasing indices in lexicographic order. It then checks that advance stays false at the end,
 * that reset starts over and that a size equal to the range yields exactly one combination.
 */
package com.soltevik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CombinationsTest {

	@Test
	public void yieldsEveryCombinationOnceInOrderThenStops() {
		Combinations c = new Combinations(3, 9);
		Set<String> seen = new HashSet<String>();
		int[] first = null, last = null;
		while (c.advance()) {
			last = c.currentCombination();
			if (first == null) first = last;
			assertEquals(3, last.length);
			assertTrue(last[0] < last[1] && last[1] < last[2] && last[2] < 9);
			seen.add(Arrays.toString(last));
		}
		// 9 · 8 · 7 / 6 = 84 distinct combinations, each seen once.
		assertEquals(84, seen.size());
		assertArrayEquals(new int[] { 0, 1, 2 }, first);
		assertArrayEquals(new int[] { 6, 7, 8 }, last);
		assertFalse(c.advance());

		c.reset();
		assertTrue(c.advance());
		assertArrayEquals(new int[] { 0, 1, 2 }, c.currentCombination());

		Combinations all = new Combinations(4, 4);
		assertTrue(all.advance());
		assertArrayEquals(new int[] { 0, 1, 2, 3 }, all.currentCombination());
		assertFalse(all.advance());
	}
}
