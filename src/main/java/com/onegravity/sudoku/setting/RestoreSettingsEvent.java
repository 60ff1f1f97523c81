/*
 * Event carrying the requesting fragment's id, passed to LongValue as a timestamp.
 */
package com.onegravity.sudoku.setting;

import com.a.a.dialogs.LongValue;

public class RestoreSettingsEvent extends LongValue {
    public RestoreSettingsEvent(long timestamp) {
        super(timestamp);
    }
}
