/*
 * Binder base class for the advertising ID service; asInterface hands back an in-process
 * implementation when the binder has one, and otherwise wraps the binder in a proxy.
 */
package com.soltevik.app.adsid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

@SuppressWarnings("WeakerAccess")
public abstract class AdvertisingIdServiceStub
    extends Binder
    implements AdvertisingIdService {

  public static AdvertisingIdService asInterface(IBinder binder) {
    final IInterface iInterface = binder.queryLocalInterface("com.google.android" +
        ".gms.ads.identifier.internal.IAdvertisingIdService");
    // A non-local binder yields no matching interface here, so calls go through parcels instead.
    if (iInterface instanceof AdvertisingIdService) {
      return (AdvertisingIdService) iInterface;
    }
    return new AdvertisingIdServiceProxy(binder);
  }
}
