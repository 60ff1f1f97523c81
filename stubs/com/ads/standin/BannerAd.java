// Stand-in for the ad banner service. No ad network is contacted: no banner is ever loaded or
// shown, so updating, resuming, pausing and destroying one does nothing.
package com.ads.standin;

import android.app.Activity;

public final class BannerAd {

    private BannerAd() {}

    public static void update(Activity activity, boolean show) {}

    public static void resume(Activity activity) {}

    public static void pause(Activity activity) {}

    public static void destroy(Activity activity) {}
}
