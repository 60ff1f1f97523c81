/*
 * Asks the user to confirm deleting one sudoku. On confirmation it posts a DeleteSudokuEvent that
 * holds the parent fragment id as its value and the sudoku id alongside it.
 */
package com.onegravity.sudoku.manage;

import android.content.DialogInterface;

import com.onegravity.sudoku4ever.free.R;

import org.greenrobot.eventbus.EventBus;

public class DeleteSudokuDialog extends ConfirmationDialogFragment {
    @Override
    protected int getTitleResId() {
        return R.string.dialog_title_delete_sudoku;
    }

    @Override
    protected int getMessageResId() {
        return R.string.dialog_confirm_delete_sudoku;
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
        long sudokuId = getArguments().getLong("sudokuId");
        long parentFragmentId = getArguments().getLong("parentFragmentId");
        // The constructor takes the fragment id first and the sudoku id second, so swapping the
        // arguments would mix up the two ids.
        DeleteSudokuEvent event = new DeleteSudokuEvent(parentFragmentId, sudokuId);
        EventBus.getDefault().post(event);
    }
}
