/*
 * Checks that SparseArray keeps its keys ascending through put, insert and remove, and how it
 * reports missing keys; keys() joins keyAt over all indices so a whole ordering is compared in one
 * assertion.
 */
package com.app.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseArrayTest {

    private static String keys(SparseArray<?> array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            sb.append(array.keyAt(i)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void putAndInsertKeepKeysAscending() {
        // Initial capacity zero, so the first put already has to grow the storage.
        SparseArray<String> array = new SparseArray<>(0);
        int[] order = {50, 10, 30, 20, 40, 70, 60, 5, 80, 90, 15, 25};
        for (int key : order) {
            array.put(key, "v" + key);
        }
        array.insert(35, "v35");
        array.put(30, "new30");

        assertEquals("5 10 15 20 25 30 35 40 50 60 70 80 90", keys(array));
        assertEquals("new30", array.get(30));
        assertEquals("v15", array.get(15));
        assertNull(array.get(31));
        assertEquals("x", array.getOrDefault(31, "x"));
        assertEquals(3, array.indexOfKey(20));
        // A missing key gives the complement of its insertion point: 21 would go after 20, which
        // is at index 3, so at index 4, hence ~4.
        assertEquals(~4, array.indexOfKey(21));
    }

    @Test
    public void removeLeavesTheOthersInOrder() {
        SparseArray<String> array = new SparseArray<>(4);
        for (int key = 1; key <= 6; key++) {
            array.put(key * 10, "v" + key * 10);
        }
        array.remove(20);
        array.remove(50);
        // Removing 99, which was never added, must change nothing.
        array.remove(99);
        assertNull(array.get(20));
        assertEquals("v30", array.get(30));

        // the array fills up and the removed slots are squeezed out before it grows
        array.put(70, "v70");
        array.put(80, "v80");
        array.put(90, "v90");
        assertEquals("10 30 40 60 70 80 90", keys(array));

        // a removed slot is reused by a key that belongs there
        array.remove(30);
        array.insert(25, "v25");
        assertEquals("10 25 40 60 70 80 90", keys(array));
        // 25 takes index 1, between 10 and 40, the position 30 held.
        assertEquals("v25", array.valueAt(1));
    }
}
