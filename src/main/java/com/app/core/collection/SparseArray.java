/*
 * Maps int keys to values through two parallel arrays sorted by key and searched by binary search.
 * Removal is lazy: remove marks a slot DELETED and sets garbage, and gc compacts later. size and
 * the index-based accessors compact first, so their indices count only live entries, while get,
 * insert and remove work on the uncompacted arrays. put appends directly when the key is above
 * every existing key, and otherwise falls back to insert, which reuses a deleted slot at the
 * insertion point or shifts the tail right. The arrays grow to power-of-two sizes and never
 * shrink, and no synchronization is done.
 */
package com.app.core.collection;

/**
 * SparseArrays map integers to Objects.
 * <p>
 * Unlike a normal array of Objects, there can be gaps in the indices. Keys are not
 * auto-boxed and no extra entry object is allocated for each mapping.
 */
public class SparseArray<E> implements Cloneable {

    /**
     * Keys in [0, size) are kept strictly ascending, because every binary search here depends on
     * that order. Slots at size and beyond hold stale data.
     */
    private int[] keys;

    /**
     * Parallel to keys: values[i] belongs to keys[i], or is DELETED for a removed entry. A stored
     * null is allowed.
     */
    private Object[] values;

    /**
     * The number of used entries in the key and value arrays.
     */
    private int size;

    /**
     * remove() marks a slot with this sentinel and leaves its key in place. gc() later squeezes
     * the marked slots out. While garbage is true, at least one slot may hold DELETED.
     */
    private static final Object DELETED = new Object();
    private boolean garbage = false;

    /**
     * Constructs a mapping with a default initial capacity of 10.
     */
    public SparseArray() {
        // idealArraySize rounds 10 up to 16.
        this(10);
    }

    /**
     * Constructs a mapping with the specified initial capacity.
     *
     * @param initialCapacity The initial capacity of the mapping.
     */
    public SparseArray(int initialCapacity) {
        // A capacity of 0 shares the empty arrays, so the first put has to grow them.
        if (initialCapacity == 0) {
            keys = ArrayHelpers.EMPTY_INTS;
            values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            // Example: 5 becomes 8, and 0 never reaches this line.
            initialCapacity = ArrayHelpers.idealArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    /**
     * Returns the number of entries used in the key and value arrays.
     * <p> The number of array entries is equal to the number of mapped entries.
     *
     * @return The number of array entries.
     */
    public int size() {
        // Compacting first keeps DELETED slots out of the count.
        if (garbage) {
            gc();
        }
        return size;
    }

    /**
     * Gets the Object mapped from the specified key, or null if there is no such mapping.
     *
     * @return The mapped value.
     */
    public E get(int key) {
        // null is the default, so a key mapped to null reads the same as a key that is absent.
        return getOrDefault(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     *
     * @param key The requested key.
     * @param valueIfKeyNotFound The Value to return if key not found.
     * @return The mapped Object value.
     */
    public E getOrDefault(int key, E valueIfKeyNotFound) {
        // This does not run gc. A deleted slot keeps its key, so the search still finds it, and
        // the DELETED check makes it count as absent.
        int i = ArrayHelpers.binarySearch(keys, size, key);

        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    /**
     * Returns the index for which {@link #keyAt} would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     *
     * <p>This performs a binary search among the keys.
     *
     * @param key Key to search for
     * @return The key index
     */
    public int indexOfKey(int key) {
        // Compact first so the index returned matches what keyAt and valueAt see.
        if (garbage) gc();

        // A miss returns the complement of the insertion point, which is negative as documented.
        return ArrayHelpers.binarySearch(keys, size, key);
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified value, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search that compares values by identity.
     *
     * @param value Value to search for
     * @return The value index, -1 otherwise
     */
    public int indexOfValue(E value) {
        if (garbage) {
            gc();
        }

        // Values are compared by identity: an equal but distinct object is not found, and null
        // finds the first null value.
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the key from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and <code>keyAt(size()-1)</code> will return the largest
     * key.</p>
     *
     * @param index The index
     * @return The key at the index
     */
    public int keyAt(int index) {
        if (garbage) {
            gc();
        }

        // index must be below size(); entries at or beyond it are not live mappings.
        return keys[index];
    }

    /**
     * Returns the value from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     *
     * @param index The value index
     * @return The value at the index
     */
    public E valueAt(int index) {
        if (garbage) {
            gc();
        }

        // gc runs first here as in keyAt, so index i here and in keyAt(i) refer to the same entry.
        return (E) values[index];
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear() {
        // Values are set to null so the map no longer holds them. Keys can stay, because size
        // alone bounds the live range.
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        // Clearing garbage is valid because size 0 leaves no slot to compact, even though keys
        // keep their old contents.
        size = 0;
        garbage = false;
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     *
     * @param key The key
     * @param value The value at the key
     */
    public void put(int key, E value) {
        int n = size;
        // A key not above the last key must go through insert, which keeps the order and replaces
        // an equal key.
        if (n != 0 && key <= keys[n - 1]) {
            insert(key, value);
            return;
        }

        // Compact only when full, in case removed slots free enough room to avoid growing.
        if (garbage && n >= keys.length) {
            gc();
        }

        // size is read again because gc may have lowered it below n.
        int pos = size;
        if (pos >= keys.length) {
            // Grows to the next power of two above the current count. Example: 16 full entries
            // grow to 32.
            int n2 = ArrayHelpers.idealArraySize(pos + 1);

            int[] nkeys = new int[n2];
            Object[] nvalues = new Object[n2];

            // The whole old array is copied, stale tail included. Only [0, size) matters
            // afterwards.
            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        // Appending keeps the keys ascending, because key is above keys[n-1] or the map was empty.
        size = pos + 1;
    }

    @Override
    public SparseArray<E> clone() {
        SparseArray<E> clone = null;

        try {
            clone = (SparseArray<E>) super.clone();
            // The arrays are copied so the clone and the original don't share storage. The values
            // themselves are shared.
            clone.keys = keys.clone();
            clone.values = values.clone();

        } catch (CloneNotSupportedException cnse) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(cnse);
        }

        return clone;
    }

    /**
     * Puts a key/value pair into the array, keeping the keys sorted.
     *
     * @param key The key
     * @param value The value at the key
     */
    public void insert(int key, E value) {

        // Searching the uncompacted arrays works because deleted slots keep their keys in order.
        int i = ArrayHelpers.binarySearch(keys, size, key);
        if (i >= 0) {
            // An equal key is overwritten in place. This also revives a DELETED slot for that key,
            // while garbage stays set until the next gc.
            values[i] = value;
        } else {
            i = ~i;
            // ~i is the insertion point, so key fits between keys[i-1] and keys[i]. A deleted slot
            // there can be reused without shifting anything.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compaction moves entries, so the insertion point found earlier is no longer valid.
            if (garbage && size >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ArrayHelpers.binarySearch(keys, size, key);
            }

            int n = size;
            if (n >= keys.length) {
                // Same power-of-two growth as in put.
                int n2 = ArrayHelpers.idealArraySize(n + 1);
                int[] nkeys = new int[n2];
                Object[] nvalues = new Object[n2];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shift the tail right by one. Example: keys [1,3,5] with key 4 gives i=2 and n=1, so
            // 5 moves to index 3.
            n = size - i;
            if (n != 0) {
                System.arraycopy(keys, i, keys, i + 1, n);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            // Reached only on the shifting path. The reuse and overwrite paths leave size
            // unchanged.
            size++;
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     *
     * @param key Key of the mapping to remove
     */
    public void remove(int key) {
        // Nothing happens if the key is absent or already removed. Entries are marked, not
        // shifted, so remove is cheap.
        int i = ArrayHelpers.binarySearch(keys, size, key);
        if (i >= 0 && values[i] != DELETED) {
            values[i] = DELETED;
            garbage = true;
        }
    }

    /**
     * Garbage collection for deleted items
     */
    private void gc() {
        // o is the write index. Live entries move down in order, so the keys stay sorted, and
        // vacated value slots are nulled.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Nulls the slot just vacated, so a moved value is not referenced twice in the
                    // array.
                    values[i] = null;
                }
                o++;
            }
        }

        // Example: values [a, DELETED, c] become [a, c, null] with size 2.
        garbage = false;
        size = o;
    }

    @Override
    public String toString() {
        // size() compacts, so the loop below never meets DELETED.
        if (size() <= 0) {
            return "{}";
        }

        // 28 characters per entry is only an initial capacity guess.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            // size() has already cleared garbage, so keyAt and valueAt do not compact again inside
            // the loop.
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            // A map that contains itself prints a placeholder, which avoids endless recursion.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
