/*
 * Asks the player to confirm a restart; yes posts a RestartConfirmedEvent on the default EventBus,
 * and no only closes the dialog.
 */
package com.app.core.gamedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.a.a.dialogs.BaseDialogFragment;
import com.onegravity.sudoku4ever.free.R;

import org.greenrobot.eventbus.EventBus;

public class RestartDialog extends BaseDialogFragment {

    @Override
    protected Dialog createDialog(Context context, Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_restart_title);
        builder.setMessage(R.string.dialog_restart_message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new RestartConfirmedEvent());
            }
        });
        // A null listener means the button just dismisses, posting nothing.
        builder.setNegativeButton(android.R.string.no, null);

        return builder.create();
    }

    /**
     * Empty marker type: subscribers are matched by this class, so it needs no fields.
     */
    public static class RestartConfirmedEvent {
    }

}
