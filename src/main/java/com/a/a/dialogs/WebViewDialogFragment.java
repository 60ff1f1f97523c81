/*
 * Shows a web page in a cancelable dialog and routes the back key through an RxJava stream.
 * newInstance stores the URL argument that createDialog loads. DialogWebView installs
 * WebKeyListener, which emits whether the WebView can go back. After throttling, GoBackOrDismiss
 * either goes back a page or dismisses the dialog. A WebViewClient sends market, http and mailto
 * links to other apps through VIEW intents.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.internal.operators.observable.ObservableThrottleFirstTimed;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class WebViewDialogFragment extends BaseDialogFragment {

    /**
     * Use this factory: createDialog reads the "url" argument it sets, and a fragment made with
     * the bare constructor has no arguments.
     */
    public static WebViewDialogFragment newInstance(String url) {
        WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webViewDialogFragment.setArguments(bundle);
        return webViewDialogFragment;
    }

    @Override
    protected Dialog createDialog(Context context, Bundle bundle) {
        final WebView webView = new WebView(this.getActivity());
        webView.getSettings().setSupportZoom(true);
        // Wrapped with the web-view margin dimensions before it becomes the dialog's content.
        View content = this.wrapWithMargins(webView, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(content);
        final Dialog dialog = builder.create();
        DialogWebView dialogWebView = new DialogWebView(dialog, webView);
        // Subscribing to this source runs DialogWebView.subscribe, which puts the back-key
        // listener on the dialog.
        ObservableCreate source = new ObservableCreate<>(dialogWebView);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.computation();
        Objects.requireNonNull(unit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        // throttleFirst lets the first back press through and drops any within the next 100 ms,
        // timed on the computation scheduler. A quick double press therefore goes back one page,
        // not two.
        ObservableThrottleFirstTimed timed = new ObservableThrottleFirstTimed<>(source, 100L, unit, scheduler);
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        // subscribeOn installs the key listener on the main thread, and observeOn delivers values
        // there, so goBack and dismiss run on the UI thread.
        Observable observable = new ObservableSubscribeOn<>(timed, mainScheduler).observeOn(AndroidSchedulers.mainThread());
        // Each emitted value either goes back in the page or closes the dialog
        GoBackOrDismiss onNext = new GoBackOrDismiss(webView, dialog);
        // Errors go to RxJava's global error handler, and completion does nothing.
        Consumer onError = Functions.ERROR_CONSUMER;
        Action onComplete = Functions.EMPTY_ACTION;
        observable.subscribe(new LambdaObserver<>(onNext, onError, onComplete, Functions.emptyConsumer()));
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null url is treated as empty and falls through to the default handling below.
                String trimmed = url != null ? url.trim() : "";
                // Links starting with "market" always return true, even when no activity can open
                // them, so the WebView never loads them itself.
                if (trimmed.startsWith("market")) {
                    Uri uri = Uri.parse(trimmed);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    try {
                        dialog.getContext().startActivity(intent);
                        return true;
                    }
                    catch (Exception exception) {
                        return true;
                    }
                }
                // Anything that starts with neither "http" (which also covers https) nor "mailto"
                // gets the WebViewClient default.
                if (!trimmed.startsWith("http") && !trimmed.startsWith("mailto")) {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                try {
                    dialog.getContext().startActivity(intent);
                    return true;
                }
                catch (Exception exception) {
                    // If no external app can take an http or mailto link, returning false lets the
                    // WebView handle the URL itself.
                    return false;
                }
            }
        });
        // Loading starts while the dialog is still being built; DialogFragment shows the returned
        // dialog.
        webView.loadUrl(this.getArguments().getString("url"));
        return dialog;
    }

}
