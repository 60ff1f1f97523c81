/*
 * Shared dialog click listener whose onClick does nothing. Its private constructor makes INSTANCE
 * the only object.
 */
package com.a.a.dialogs;

import android.content.DialogInterface;

public final class IgnoreClickListener implements android.content.DialogInterface.OnClickListener {
    public static final IgnoreClickListener INSTANCE = new IgnoreClickListener();

    private IgnoreClickListener() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
