package com.a.a.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

import io.reactivex.Emitter;

/**
 * Key listener that turns back-key presses into canGoBack values for the emitter.
 */
public final class WebKeyListener implements android.content.DialogInterface.OnKeyListener {
    public final Emitter emitter;
    public final WebView webView;

    public WebKeyListener(Emitter emitter, WebView webView) {
        super();
        this.emitter = emitter;
        this.webView = webView;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // The key action is not checked, so one back press emits for key down and again for key
        // up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            emitter.onNext(webView.canGoBack());
        }
        // Returns true for the back key only; other keys go on to the dialog and its WebView.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
