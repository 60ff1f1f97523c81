/*
 * Sizes and searches the parallel key and value arrays behind SparseArray: idealArraySize picks a
 * growth size, and binarySearch finds a key in the sorted prefix.
 */
package com.app.core.collection;

/**
 * Array helpers for SparseArray.
 */
class ArrayHelpers {

    /**
     * Shared zero-length arrays, so a SparseArray with capacity 0 allocates nothing until its
     * first insertion.
     */
    static final int[] EMPTY_INTS = new int[0];

    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayHelpers() {}

    /** An array size of at least need, rounded up so that growing stays cheap. */
    static int idealArraySize(int need) {
        // Sizes are powers of two starting at 4. Example: need 10 gives 16, and need 3 gives 4.
        int size = 4;
        while (size < need) {
            size *= 2;
        }
        return size;
    }

    /** The index of key in keys[0, size), or the bitwise complement of its insertion point. */
    static int binarySearch(int[] keys, int size, int key) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift halves the sum correctly even when lo + hi exceeds
            // Integer.MAX_VALUE.
            int mid = (lo + hi) >>> 1;
            int midVal = keys[mid];
            if (midVal < key) {
                lo = mid + 1;
            } else if (midVal > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // ~lo is always negative, which tells a miss from a hit, and ~result gives back the
        // insertion point. Example: keys [2,4] with key 3 end with lo=1 and return -2.
        return ~lo;
    }
}
