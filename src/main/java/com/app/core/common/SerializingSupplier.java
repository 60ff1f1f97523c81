/*
 * Memoizes a delegate's result while staying serializable: the first get() runs the delegate under
 * a lock and caches the value, and later calls return the cache. Only the delegate is written out,
 * since value and initialized are transient, so a deserialized copy starts uninitialized and calls
 * the delegate again.
 */
package com.app.core.common;

import java.io.Serializable;
import java.util.Objects;

import com.soltevik.app.text.StringUtils;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

final class SerializingSupplier<T> implements Supplier<T>, Serializable {

    /**
     * Kept after the first call because it is the only state that gets serialized.
     */
    private final Supplier<T> delegate;
    private transient volatile boolean initialized;

    // "value" does not need to be volatile; visibility piggy-backs
    // on volatile read of "initialized".
    @NullableDecl
    private transient T value;

    SerializingSupplier(Supplier<T> delegate) {
        Objects.requireNonNull(delegate);
        this.delegate = delegate;
    }

    @Override
    public final T get() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    // "initialized" is written after "value" so other threads see the stored value.
                    T t = delegate.get();
                    value = t;
                    initialized = true;
                    return t;
                }
            }
        }
        return value;
    }

    @Override
    public final String toString() {
        Object description;
        if (initialized) {
            String valueToString = String.valueOf(value);
            // 25 is the fixed text's length, 24 for the prefix plus 1 for the closing bracket,
            // added to the value's length.
            description = StringUtils.concat(valueToString.length() + 25, "<supplier that returned ", valueToString, ">");
        } else {
            description = delegate;
        }
        String descriptionAsString = String.valueOf(description);
        return StringUtils.concat(descriptionAsString.length() + 19, "Suppliers.memoize(", descriptionAsString, ")");
    }

}
