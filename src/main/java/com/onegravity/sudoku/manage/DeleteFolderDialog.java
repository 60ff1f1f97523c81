/*
 * Asks the user to confirm deleting puzzles. On confirmation it posts a DeleteFolderEvent on the
 * default EventBus, carrying the "parentFragmentId" long from the fragment arguments.
 */
package com.onegravity.sudoku.manage;

import android.content.DialogInterface;

import com.onegravity.sudoku4ever.free.R;

import org.greenrobot.eventbus.EventBus;

public class DeleteFolderDialog extends ConfirmationDialogFragment {

    @Override
    protected int getTitleResId() {
        return R.string.dialog_delete_puzzles_title;
    }

    @Override
    protected int getMessageResId() {
        return R.string.dialog_delete_puzzles_message;
    }

    @Override
    protected int getPositiveButtonResId() {
        return R.string.button_delete;
    }

    @Override
    protected int getNegativeButtonResId() {
        return android.R.string.no;
    }

    @Override
    protected void onPositiveClicked(DialogInterface dialog, int which) {
        // Arguments must be set before the dialog is shown, because they are read here without a
        // null check; a missing key yields 0.
        long value = getArguments().getLong("parentFragmentId");
        EventBus.getDefault().post(new DeleteFolderEvent(value));
    }
}
