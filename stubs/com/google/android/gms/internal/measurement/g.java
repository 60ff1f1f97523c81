// Stand-in for the Play-services analytics (measurement) client wrapped by AnalyticsWrapper.
// No analytics service is contacted: events and properties are dropped, queries answer empty.
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.measurement.internal.B2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class g {

    public void u(String name) {}

    public void v(String origin, String name, Bundle params) {}

    public void y(String name) {}

    public long C() {
        return System.currentTimeMillis();
    }

    public String F() {
        return null;
    }

    public String B() {
        return null;
    }

    public List<Bundle> r(String origin, String prefix) {
        return Collections.emptyList();
    }

    public String E() {
        return null;
    }

    public String D() {
        return null;
    }

    public String x() {
        return null;
    }

    public int A(String origin) {
        return 0;
    }

    public Map<String, Object> f(String origin, String prefix, boolean internal) {
        return Collections.emptyMap();
    }

    public void m(String origin, String name, Bundle params) {}

    public Bundle a(Bundle bundle, boolean read) {
        return bundle;
    }

    public void k(B2 listener) {}

    public void h(Bundle consent) {}

    public void t(Bundle consent) {}

    public void g(Activity activity, String screenName, String screenClass) {}

    public void n(String origin, String name, Object value, boolean internal) {}
}
