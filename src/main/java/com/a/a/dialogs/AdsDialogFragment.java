/*
 * Lets the user choose between interstitial and banner ads and stores the choice as a boolean
 * under PreferenceKey.USE_INTERSTITIALS. The message names one of the two options, and each button
 * writes its own value when pressed.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.appcompat.app.AlertDialog;

import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;

public class AdsDialogFragment extends BaseDialogFragment {
    public AdsDialogFragment() { super(); }
    @Override
    protected Dialog createDialog(Context context, Bundle bundle) {
        Object[] args = new Object[1];
        // The message shows the interstitials label when MediaSessionCompat.Y() returns true and
        // the banner label otherwise.
        args[0] = this.getString(MediaSessionCompat.Y() ? R.string.button_interstitials : R.string.button_banner);
        String message = this.getResources().getString(R.string.dialog_ads_message, args);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.option_menu_ads);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_interstitials, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The positive button stores true. Closing the dialog with back or by touching
                // outside it stores nothing and keeps the earlier setting.
                SettingsManager.putBoolean(PreferenceKey.USE_INTERSTITIALS, true, true);
            }
        });
        builder.setNegativeButton(R.string.button_banner, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The negative button stores false, which selects banners.
                SettingsManager.putBoolean(PreferenceKey.USE_INTERSTITIALS, false, true);
            }
        });
        return builder.create();
    }
}
