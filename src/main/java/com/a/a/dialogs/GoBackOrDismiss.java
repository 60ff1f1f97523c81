/*
 * Handles back-key results: true steps the WebView back one page and false dismisses the dialog.
 * WebViewDialogFragment subscribes it to its throttled back-key stream.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.webkit.WebView;

import io.reactivex.functions.Consumer;

public final class GoBackOrDismiss implements Consumer {
    public final WebView webView;
    public final Dialog dialog;

    public GoBackOrDismiss(WebView webView, Dialog dialog) {
        super();
        this.webView = webView;
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object object) {
        Boolean canGoBack = (Boolean) object;
        boolean goBack = canGoBack;
        // Any exception from goBack or dismiss is caught and ignored, so it never reaches the
        // stream's error handler.
        try {
            if (goBack) {
                webView.goBack();
            } else {
                dialog.dismiss();
            }
        } catch (Exception exception) {
        }
    }
}
