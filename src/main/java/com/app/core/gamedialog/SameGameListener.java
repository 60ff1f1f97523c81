/*
 * Shared, stateless handler for the play-again button; each click posts a GameChoiceEvent with
 * SAME_GAME, which subscribers tell apart from the other choices by getChoice().
 */
package com.app.core.gamedialog;

import android.content.DialogInterface;

public final class SameGameListener implements DialogInterface.OnClickListener {

    public static final SameGameListener INSTANCE = new SameGameListener();

    private SameGameListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reading the field makes sure CongratsDialog is initialized.
        int i = CongratsDialog.resultCode;
        GameChoiceEvent.post(GameChoice.SAME_GAME);
    }
}
