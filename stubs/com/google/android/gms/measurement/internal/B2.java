// Stand-in for the event listener type of the Play-services analytics (measurement) client.
// No analytics service is contacted; listeners are never called.
package com.google.android.gms.measurement.internal;

public interface B2 {
}
