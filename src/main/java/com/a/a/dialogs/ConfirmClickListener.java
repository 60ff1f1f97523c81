/*
 * Dialog button listener that dismisses the StatisticsDialog it was built with, whichever button
 * index it is given.
 */
package com.a.a.dialogs;

import android.content.DialogInterface;

public final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    public final StatisticsDialog fragment;

    public ConfirmClickListener(StatisticsDialog fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.dismiss();
    }
}
