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
     * Lets callers pass listeners of this type to registerEventListener without naming B2.
     */
    public interface EventCallback extends B2 {}
    /** wrapped measurement client */
    private final g delegate;
    /**
     * initializes the wrapper with the measurement client
     *
     * @param delegatedClass client all calls are passed to
     */
    public AnalyticsWrapper(g delegatedClass) {
        // Every method hands its arguments to this client in the same order, adding only the fixed
        // flags noted below.
        this.delegate = delegatedClass;
    }
    public void removeUserProperty(String conditionalUserProperty) {
        delegate.u(conditionalUserProperty);
    }
    public void logEvent(String conditionalUserProperty, String timedOutEventParams, Bundle name) {
        delegate.v(conditionalUserProperty, timedOutEventParams, name);
    }
    public void clearConditionalUserProperty(String params) {
        delegate.y(params);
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
    public List<Bundle> getConditionalUserProperties(String conditionalUserProperties, String value) {
        return delegate.r(conditionalUserProperties, value);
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
    public int getMaxUserProperties(String prefix) {
        return delegate.A(prefix);
    }
    public Map<String, Object> getUserProperties(String defaultConditionalProperties, String params, boolean name) {
        return delegate.f(defaultConditionalProperties, params, name);
    }
    public void setConditionalUserProperty(String conditionalUserProperty, String value, Bundle conditionalProperties) {
        delegate.m(conditionalUserProperty, value, conditionalProperties);
    }
    public void setDefaultEventParameters(Bundle bundle) {
        // This is the same delegate call as getDefaultEventParameters but with the flag false, and
        // any returned value is dropped.
        delegate.a(bundle,false);
    }
    public Bundle getDefaultEventParameters(Bundle bundle) {
        // Calls with the flag true and returns the delegate's result.
        return delegate.a(bundle,true);
    }
    public void registerEventListener(EventCallback params) {
        delegate.k(params);
    }
    public void setConsent(Bundle bundle) {
        delegate.h(bundle);
    }
    public void setConsentDefaults(Bundle bundle) {
        delegate.t(bundle);
    }
    public void setCurrentScreen(Activity conditionalProperties, String screenName, String method) {
        delegate.g(conditionalProperties, screenName, method);
    }
    public void setUserProperty(String origin, String name, Object value) {
        // The fourth argument is always true, so callers cannot choose it.
        delegate.n(origin, name, value, true);
    }
}
