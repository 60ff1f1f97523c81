/*
 * A fixed-capacity stack of reusable instances. acquire pops the most recently released one, or
 * returns null when the pool is empty. release pushes an instance, returns false when the pool is
 * full, and throws if that same instance is already stored. There is no locking here;
 * SynchronizedObjectPool adds it.
 */
package com.a.a.util;

public class ObjectPool<T> {


    private final Object[] items;
    /**
     * Number of stored instances. Slots 0 to size-1 are filled and the rest are null.
     */
    private int size;
    
    public ObjectPool(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[capacity];
    }
    
    @SuppressWarnings("unchecked")
    public T acquire() {
        final int s = size;
        if (s > 0) {
            Object tmp = items[s-1];
            // Clears the slot so the pool keeps no reference to an instance it has handed out.
            items[s-1] = null;
            size--;
            return (T) tmp;
        }
        return null;
    }
    
    public boolean release(T instance) {
        boolean in = false;
        final int s = size;
        // Linear scan by identity (==), not equals, so equal but distinct objects can both be
        // stored.
        for (int i=0; i<s; i++) {
            if (items[i] == instance) {
                in = true;
                break;
            }
        }
        if (in) {
            throw new IllegalStateException("Already in the pool!");
        }

        // When full, the instance is not stored and false is returned.
        if (size < items.length) {
            items[size] = instance;
            size++;
            return true;
        } else {
            return false;
        }
    }

}
