/*
 * Builds the About dialog. It inflates the about layout, fills the version line with a fixed
 * version string and the contact line with the app email resource, and puts the view into an
 * AlertDialog. The title comes from MediaSessionCompat.aboutTitle().
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.onegravity.sudoku4ever.free.R;

public class AboutDialogFragment extends BaseDialogFragment {
    public AboutDialogFragment() { super(); }
    @Override
    protected Dialog createDialog(Context context, Bundle bundle) {
        // Inflated with no parent because AlertDialog.Builder.setView attaches the view later.
        View view = LayoutInflater.from(context).inflate(R.layout.about, null);
        ((TextView) view.findViewById(R.id.about_version)).setText(context.getString(R.string.about_version, "2.3.1"));
        ((TextView) view.findViewById(R.id.about_email)).setText(context.getString(R.string.about_email, context.getString(R.string.app_email)));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(MediaSessionCompat.aboutTitle());
        builder.setView(view);
        // A null listener leaves the OK button with only its default action of closing the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
