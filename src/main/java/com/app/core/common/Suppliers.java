/*
 * Picks a memoizing wrapper for a delegate, returning an existing wrapper unchanged so nothing is
 * wrapped twice, and keeping serializable delegates serializable.
 */
package com.app.core.common;

import java.io.Serializable;

public final class Suppliers {

    public static <T> Supplier<T> memoize(Supplier<T> delegate) {
        if ((delegate instanceof MemoizingSupplier) ||
                (delegate instanceof SerializingSupplier)) {

            return delegate;
        }

        if (delegate instanceof Serializable) {

            return new SerializingSupplier<T>(delegate);
        }

        return new MemoizingSupplier<T>(delegate);
    }
}
