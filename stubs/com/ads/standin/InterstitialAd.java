// Stand-in for the interstitial (full-screen) ad service. No ad network is contacted: no ad is
// ever loaded, and showing one closes it at once.
package com.ads.standin;

public final class InterstitialAd {

    public boolean isLoaded() {
        return false;
    }

    public void show(Runnable onClosed) {
        onClosed.run();
    }
}
