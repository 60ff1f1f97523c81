/*
 * Base for this package's dialog fragments. onCreateDialog hands the hosting activity to the
 * subclass's createDialog as the context. wrapWithMargins gives subclasses a padded container for
 * custom content views.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.onegravity.sudoku4ever.free.R;

/**
 * Subclasses supply their dialog only through createDialog; onCreateDialog is final, so that path stays fixed.
 */
abstract public class BaseDialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // getActivity() is the context that every subclass builds its views and
        // AlertDialog.Builder with.
        return this.createDialog(this.getActivity(), bundle);
    }

    abstract protected Dialog createDialog(Context context, Bundle bundle);

    /**
     * Puts view inside a new FrameLayout padded from dimension resources, using the web-view set
     * when forWebView is true. The caller must use the returned layout as dialog content in place
     * of view.
     */
    protected View wrapWithMargins(View view, boolean forWebView) {
        Context context = view.getContext();
        Resources resources = context.getResources();
        int value = forWebView ? R.dimen.dialog_webview_margin_top_bottom : R.dimen.dialog_margin_top_bottom;
        int topBottom = resources.getDimensionPixelSize(value);
        value = forWebView ? R.dimen.dialog_webview_margin_left_right : R.dimen.dialog_margin_left_right;
        // value first holds a resource id and is then overwritten with the left/right size in
        // pixels.
        value = resources.getDimensionPixelSize(value);
        FrameLayout frameLayout = new FrameLayout(context);
        // With clipping off, the child may draw into the padding area around it.
        frameLayout.setClipToPadding(false);
        frameLayout.setPadding(value, topBottom, value, topBottom);
        frameLayout.addView(view);
        return frameLayout;
    }
}
