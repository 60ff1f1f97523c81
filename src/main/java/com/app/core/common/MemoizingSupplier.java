package com.app.core.common;

import java.util.Objects;

import com.soltevik.app.text.StringUtils;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * See {@link Suppliers#memoize(Supplier)} for details.
 */
final class MemoizingSupplier<T> implements Supplier<T> {

    /**
     * The delegate is volatile because get() clears it and toString() reads it without the lock.
     */
    private volatile Supplier<T> delegate;
    private volatile boolean initialized;

    // "value" does not need to be volatile; visibility piggy-backs
    // on volatile read of "initialized".
    @NullableDecl
    private T value;

    MemoizingSupplier(Supplier<T> delegate) {
        Objects.requireNonNull(delegate);
        this.delegate = delegate;
    }

    @Override
    public final T get() {
        // Double-checked locking. If delegate.get() throws, initialized stays false and the next
        // call retries.
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    // "initialized" is written after "value" so other threads see the stored value.
                    T t = delegate.get();
                    value = t;
                    initialized = true;
                    // Release the delegate to GC.
                    delegate = null;
                    return t;
                }
            }
        }
        return value;
    }

    @Override
    public final String toString() {
        // A null delegate means a value has been computed. The 25 is the length of "<supplier that
        // returned " (24) plus ">", and the 19 is the length of "Suppliers.memoize(" (18) plus
        // ")".
        Object description = delegate;
        if (description == null) {
            String valueAsString = String.valueOf(this.value);
            description = StringUtils.concat(valueAsString.length() + 25, "<supplier that returned ", valueAsString, ">");
        }
        String descriptionAsString = String.valueOf(description);
        return StringUtils.concat(descriptionAsString.length() + 19, "Suppliers.memoize(", descriptionAsString, ")");
    }

}
