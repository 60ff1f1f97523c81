/*
 * Shared, stateless handler for the play-next button; each click posts a GameChoiceEvent with
 * NEXT_GAME to the default EventBus, ignoring the dialog and button index.
 */
package com.app.core.gamedialog;

import android.content.DialogInterface;

public final class NextGameListener implements DialogInterface.OnClickListener {

    public static final NextGameListener INSTANCE = new NextGameListener();

    private NextGameListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reading the field makes sure CongratsDialog is initialized.
        int i = CongratsDialog.resultCode;
        GameChoiceEvent.post(GameChoice.NEXT_GAME);
    }
}
