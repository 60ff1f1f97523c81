package com.a.a.dialogs;

import android.view.View;

import androidx.appcompat.app.h;

import com.onegravity.sudoku4ever.free.R;

/**
 * Opens a confirmation dialog before statistics are reset.
 */
public final class ResetStatisticsClickListener implements android.view.View.OnClickListener {
    public final StatisticsDialog fragment;

    public ResetStatisticsClickListener(StatisticsDialog fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        StatisticsDialog dialogFragment = this.fragment;
        h.a builder = new h.a(dialogFragment.j());
        builder.s(R.string.dialog_reset_statistics_title);
        builder.g(R.string.dialog_reset_statistics_message);
        builder.d(false);
        // resetStatistics runs only from the listener passed to o; the j button has no listener of
        // its own.
        builder.o(17039379, (di, which) -> dialogFragment.resetStatistics(di, which));
        builder.j(17039369, null);
        builder.a().show();
    }
}
