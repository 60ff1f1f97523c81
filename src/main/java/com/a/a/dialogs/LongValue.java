/*
 * Immutable holder for one long, set in the constructor and read through getTimestamp.
 */
package com.a.a.dialogs;

public class LongValue {
    private final long timestamp;

    public LongValue(long timestamp) {
        super();
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
