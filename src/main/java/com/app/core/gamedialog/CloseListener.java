/*
 * Shared, stateless handler for the dialog's close button; every click posts a GameChoiceEvent
 * carrying CLOSE, whatever dialog or button index is passed in.
 */
package com.app.core.gamedialog;

import android.content.DialogInterface;

public final class CloseListener implements DialogInterface.OnClickListener {

    public static final CloseListener INSTANCE = new CloseListener();

    private CloseListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reading the field makes sure CongratsDialog is initialized.
        int i = CongratsDialog.resultCode;
        GameChoiceEvent.post(GameChoice.CLOSE);
    }
}
