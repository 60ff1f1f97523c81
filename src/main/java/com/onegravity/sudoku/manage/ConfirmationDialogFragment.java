/*
 * Builds an AlertDialog from string resource ids that subclasses supply. Subclasses must give the
 * title and positive-button text. The message and negative button default to -1, and the custom
 * view defaults to null; those values leave that part of the dialog out. Button presses are passed
 * on to the onPositiveClicked and onNegativeClicked hooks, which do nothing unless overridden.
 */
package com.onegravity.sudoku.manage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.a.a.dialogs.BaseDialogFragment;

public abstract class ConfirmationDialogFragment extends BaseDialogFragment {
  @Override
  protected Dialog createDialog(Context context, Bundle savedInstanceState) {
    getActivity().getLayoutInflater();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle(getTitleResId());

    int messageResId = getMessageResId();
    // -1 is the "no message" sentinel, so a subclass that keeps the default gets a dialog with
    // only a title, an optional view and buttons.
    if (messageResId != -1) {
      builder.setMessage(messageResId);
    }

    View customView = getCustomView();
    if (customView != null) {
      builder.setView(wrapWithMargins(customView, false));
    }

    int positiveButtonResId = getPositiveButtonResId();
    if (positiveButtonResId != -1) {
      builder.setPositiveButton(positiveButtonResId, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The hook always receives BUTTON_POSITIVE rather than the listener's own which value,
          // and AlertDialog closes itself after a button click.
          onPositiveClicked(dialog, DialogInterface.BUTTON_POSITIVE);
        }
      });
    }

    int negativeButtonResId = getNegativeButtonResId();
    if (negativeButtonResId != -1) {
      builder.setNegativeButton(negativeButtonResId, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          onNegativeClicked();
          // The subclass hook runs first, while the fragment is still showing, and dismiss then
          // closes it.
          dismiss();
        }
      });
    }

    // Create the AlertDialog object and return it
    return builder.create();
  }

  protected abstract int getTitleResId();

  /**
   * Override to return a real string id, or keep -1 to show no message.
   */
  protected int getMessageResId() {
    return -1;
  }

  protected View getCustomView() { return null; }


  protected abstract int getPositiveButtonResId();

  /**
   * Keeping -1 means no negative button is added.
   */
  protected int getNegativeButtonResId() {
    return -1;
  }

  protected void onPositiveClicked(DialogInterface dialog, int which) {}

  protected void onNegativeClicked() {}
}
