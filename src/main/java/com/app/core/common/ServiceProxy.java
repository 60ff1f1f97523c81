package com.app.core.common;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for Binder proxies.
 */
public class ServiceProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    /**
     * Construct the proxy
     */
    protected ServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * create a parcel with the correct interface token
     *
     * @return parcel with the correct interface token set
     */
    protected final Parcel obtainRequest() {

        Parcel request = Parcel.obtain();
        // The token must come first, because the remote stub checks it before reading anything
        // else.
        request.writeInterfaceToken(descriptor);

        return request;
    }

    /**
     * Sends the request to the remote binder and returns the reply.
     * The request is always recycled.
     *
     * @param method Binder transaction code
     * @param request Parcel containing the request
     * @return Parcel containing the reply
     * @throws RemoteException
     */
    protected final Parcel transact(int method, Parcel request) throws RemoteException {

        Parcel reply = Parcel.obtain();

        try {
            // Flag 0 makes this a synchronous call that waits for the reply.
            binder.transact(method, request, reply, 0);
            // Rethrows any exception that the remote side wrote into the reply.
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request is always recycled, so callers must not reuse it. The returned reply
            // belongs to the caller, who must recycle it.
            request.recycle();
        }

        return reply;
    }
}
