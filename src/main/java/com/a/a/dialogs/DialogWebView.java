package com.a.a.dialogs;

import android.app.Dialog;
import android.webkit.WebView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Immutable pair that keeps a dialog together with the WebView it shows.
 */
public final class DialogWebView implements ObservableOnSubscribe<Boolean> {

    public final Dialog dialog;
    public final WebView webView;

    public DialogWebView(Dialog dialog, WebView webView) {
        this.dialog = dialog;
        this.webView = webView;
    }

    /**
     * Installs the back-key listener on the dialog; it emits canGoBack for each back key event.
     */
    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        dialog.setOnKeyListener(new WebKeyListener(emitter, webView));
    }
}
