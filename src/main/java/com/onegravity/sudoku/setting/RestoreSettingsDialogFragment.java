/*
 * Asks the user to confirm restoring a named set of settings, with the name from the "prefName"
 * argument placed in the message. Yes posts a RestoreSettingsEvent carrying the "parentFragmentId"
 * argument, so that only the requesting fragment acts on it. No passes a null listener and simply
 * closes the dialog.
 */
package com.onegravity.sudoku.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.onegravity.sudoku4ever.free.R;

public class RestoreSettingsDialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        long parentFragmentId = bundle.getLong("parentFragmentId");
        String prefName =  bundle.getString("prefName");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_restore_title);
        builder.setMessage(this.getResources().getString(R.string.dialog_restore_message, prefName));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new RestoreSettingsEvent(parentFragmentId));
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        return builder.create();
    }
}
