/*
 * View click handler that asks for confirmation before statistics are reset. Each click builds and
 * shows a yes/no dialog on the StatisticsDialog's activity, and only yes passes the click on to
 * resetStatistics.
 */
package com.a.a.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.onegravity.sudoku4ever.free.R;

public final class ResetStatisticsClickListener implements android.view.View.OnClickListener {
    public final StatisticsDialog fragment;

    public ResetStatisticsClickListener(StatisticsDialog fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Uses the fragment's activity as the context, so the click must arrive while the fragment
        // is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.dialog_reset_statistics_title);
        builder.setMessage(R.string.dialog_reset_statistics_message);
        // Non-cancelable: back or a touch outside will not close it, so the user must choose yes
        // or no.
        builder.setCancelable(false);
        // resetStatistics runs only from the positive button's listener; the negative button has
        // no listener of its own.
        builder.setPositiveButton(android.R.string.yes, (di, which) -> fragment.resetStatistics(di, which));
        builder.setNegativeButton(android.R.string.no, null);
        builder.create().show();
    }
}
