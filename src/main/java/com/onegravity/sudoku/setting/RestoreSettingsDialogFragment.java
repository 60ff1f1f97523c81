package com.onegravity.sudoku.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.h;

import com.onegravity.sudoku4ever.free.R;

/**
 * Asks to confirm a restore. Yes posts a RestoreSettingsEvent; no only closes the dialog.
 */
public class RestoreSettingsDialogFragment extends androidx.fragment.app.b {

    @Override
    public final Dialog g1(Bundle savedInstanceState) {
        Bundle bundle = l();
        // Sent back in the event so the requesting fragment can recognize its own request.
        long parentFragmentId = bundle.getLong("parentFragmentId");
        String prefName =  bundle.getString("prefName");

        h.a builder = new h.a(j());
        builder.s(R.string.dialog_restore_title);
        builder.h(this.y().getString(R.string.dialog_restore_message, prefName));
        builder.o(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                org.greenrobot.eventbus.c.b().g(new RestoreSettingsEvent(parentFragmentId));
            }
        });
        builder.j(android.R.string.no, null);
        return builder.a();
    }
}
