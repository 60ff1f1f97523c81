/*
 * Exposes named methods over one measurement client held in a final field. Each method makes
 * exactly one delegate call, passing its arguments through unchanged and returning that call's
 * result, with no checks, caching or state of its own. The client is fixed at construction, so
 * every call on one wrapper reaches the same object.
 */
package com.app.core.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.g;
import com.google.android.gms.measurement.internal.B2;

import java.util.List;
import java.util.Map;

/** Thin wrapper around the measurement client */
public class AnalyticsWrapper {
    /**
     * Declares no members, so any implementation is also a B2 and can be passed as is by
     * registerEventListener.
     */
    public interface EventCallback extends B2 {}
    /** wrapped measurement client */
    private final g delegate;
    /**
     * initializes the wrapper with the measurement client
     *
     * @param client client all calls are passed to
     */
    public AnalyticsWrapper(g client) {
        // No null check here: a null client is stored and only fails, with a NullPointerException,
        // on the first method call.
        this.delegate = client;
    }
    public void removeUserProperty(String name) {
        delegate.u(name);
    }
    public void logEvent(String origin, String name, Bundle params) {
        delegate.v(origin, name, params);
    }
    public void clearConditionalUserProperty(String name) {
        delegate.y(name);
    }
    public long getCurrentTimeMillis() {
        return delegate.C();
    }
    public String getAppInstanceId() {
        return delegate.F();
    }
    public String getGmpAppId() {
        return delegate.B();
    }
    public List<Bundle> getConditionalUserProperties(String origin, String prefix) {
        return delegate.r(origin, prefix);
    }
    public String getCurrentScreenId() {
        return delegate.E();
    }
    public String getCurrentScreenName() {
        return delegate.D();
    }
    public String getAppId() {
        return delegate.x();
    }
    public int getMaxUserProperties(String origin) {
        return delegate.A(origin);
    }
    public Map<String, Object> getUserProperties(String origin, String prefix, boolean internal) {
        return delegate.f(origin, prefix, internal);
    }
    public void setConditionalUserProperty(String origin, String name, Bundle params) {
        delegate.m(origin, name, params);
    }
    public void setDefaultEventParameters(Bundle bundle) {
        // Shares one delegate call with getDefaultEventParameters; only the second argument
        // differs (false here, true there), and the value it returns is dropped.
        delegate.a(bundle,false);
    }
    public Bundle getDefaultEventParameters(Bundle bundle) {
        return delegate.a(bundle,true);
    }
    public void registerEventListener(EventCallback listener) {
        delegate.k(listener);
    }
    public void setConsent(Bundle bundle) {
        delegate.h(bundle);
    }
    public void setConsentDefaults(Bundle bundle) {
        delegate.t(bundle);
    }
    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        delegate.g(activity, screenName, screenClass);
    }
    public void setUserProperty(String origin, String name, Object value) {
        // The fourth argument is always true here, so callers cannot pass any other value through
        // this wrapper.
        delegate.n(origin, name, value, true);
    }
}
