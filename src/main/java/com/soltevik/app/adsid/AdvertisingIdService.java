package com.soltevik.app.adsid;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Un service permettant de récupérer les informations d'identification publicitaires.
 */
public interface AdvertisingIdService extends IInterface {

  /**
   * Every method is a cross-process call and may fail with RemoteException.
   */
  boolean isAdTrackingEnabled() throws RemoteException;

  String getAdvertisingId() throws RemoteException;

  boolean setAdTrackingEnabled(boolean isEnabled) throws RemoteException;

}
