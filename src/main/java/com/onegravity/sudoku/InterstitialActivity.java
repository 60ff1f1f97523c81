/*
 * Gives each screen one interstitial ad object. Subclasses check isAdLoaded, call
 * showInterstitialAd, and implement onInterstitialClosed, which is passed to show as a method
 * reference.
 */
package com.onegravity.sudoku;

import com.ads.standin.InterstitialAd;

/**
 * A screen that may show an interstitial ad between games (the ad service is a stand-in).
 */
public abstract class InterstitialActivity extends BaseActivity {

    private final InterstitialAd interstitialAd = new InterstitialAd();

    protected boolean isAdLoaded() {
        return interstitialAd.isLoaded();
    }

    protected void showInterstitialAd() {
        interstitialAd.show(this::onInterstitialClosed);
    }

    protected abstract void onInterstitialClosed();
}
