package com.a.a.dialogs;

import android.app.Dialog;
import android.webkit.WebView;

/**
 * Immutable pair that keeps a dialog together with the WebView it shows.
 */
public final class DialogWebView {

    public final Dialog dialog;
    public final WebView webView;

    public DialogWebView(Dialog dialog, WebView webView) {
        this.dialog = dialog;
        this.webView = webView;
    }
}
