/*
 * Client-side Binder proxy that turns AdvertisingIdService calls into transactions on a remote
 * IBinder. Each call builds a request parcel that starts with the interface token, sends it
 * through transactAndRead with a method code (1 reads the ID, 2 sets tracking, 6 reads the
 * tracking flag), and reads one result from the reply. The caller of transactAndRead owns the
 * returned reply and must recycle it.
 */
package com.soltevik.app.adsid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings("unused")
public final class AdvertisingIdServiceProxy
    implements AdvertisingIdService {

  private final IBinder remote;

  private final String descriptor;

  AdvertisingIdServiceProxy(IBinder remote) {
    // Written as the interface token on every request, so it has to match the descriptor the
    // remote side checks.
    descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    this.remote = remote;
  }

  protected final Parcel obtainInterfaceParcel() {
    final Parcel requestParcel = Parcel.obtain();
    requestParcel.writeInterfaceToken(descriptor);
    return requestParcel;
  }

  /**
   * Always recycles the request parcel; the reply is recycled here only when the transaction or
   * readException throws, otherwise the caller gets it.
   */
  protected final Parcel transactAndRead(int method, Parcel parcel) throws RemoteException {
    final Parcel responseParcel = Parcel.obtain();
    try {
      remote.transact(method, parcel, responseParcel, 0);
      // Rethrows any exception the remote side wrote into the reply before the result is read.
      responseParcel.readException();
    } catch (RuntimeException | RemoteException rte) {
      responseParcel.recycle();
      throw rte;
    } finally {
      parcel.recycle();
    }
    return responseParcel;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  @Override
  public final boolean isAdTrackingEnabled() throws RemoteException {
    final Parcel parcel = transactAndRead(6, obtainInterfaceParcel());
    // Any nonzero int counts as true, since NONE is 0.
    final boolean success = parcel.readInt() != IdServiceConstants.NONE;
    parcel.recycle();
    return success;
  }

  @Override
  public final String getAdvertisingId() throws RemoteException {
    final Parcel parcel = transactAndRead(1, obtainInterfaceParcel());
    final String id = parcel.readString();
    parcel.recycle();
    return id;
  }

  @Override
  public final boolean setAdTrackingEnabled(boolean isEnabled) throws RemoteException {
    final Parcel parcel = obtainInterfaceParcel();
    // La requête transmet 1 ou 0 selon l'argument.
    parcel.writeInt(isEnabled ? 1 : 0);
    final Parcel reply = transactAndRead(2, parcel);
    final boolean success = reply.readInt() != IdServiceConstants.NONE;
    reply.recycle();
    return success;
  }
}
