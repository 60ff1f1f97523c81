package com.app.core.common;

/**
 * A <i>supplier</i> of instances of {@code T}. A {@code Supplier} does not take an
 * argument, but <i>supplies</i> (produces) an instance.
 */
public interface Supplier<T> {

    /**
     * Returns an instance.
     *
     * @return an instance
     */
    T get();

}
