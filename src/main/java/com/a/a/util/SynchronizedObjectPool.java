/*
 * Puts each acquire and release of the base pool under one private lock, so calls on the same
 * instance from different threads run one at a time.
 */
package com.a.a.util;

public class SynchronizedObjectPool<T> extends ObjectPool<T> {

    /**
     * A private monitor, so outside code that synchronizes on the pool object does not block these
     * calls.
     */
    private final Object lock = new Object();
    
    public SynchronizedObjectPool(int capacity) {
        super(capacity);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }

}
