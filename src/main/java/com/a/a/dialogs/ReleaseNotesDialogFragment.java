/*
 * Shows the short release-notes dialog from ReleaseNotes, which stops at the first release older
 * than the installed version.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class ReleaseNotesDialogFragment extends BaseDialogFragment {
    public ReleaseNotesDialogFragment() { super(); }
    @Override
    protected Dialog createDialog(Context context, Bundle bundle) {
        return new ReleaseNotes(context).buildDialog(false);
    }
}
