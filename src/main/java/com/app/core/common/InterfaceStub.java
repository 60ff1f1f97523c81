package com.app.core.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for Binder stubs.
 */
public class InterfaceStub extends Binder implements IInterface {

    /**
     * Constructs the stub and attaches it to the interface descriptor.
     */
    protected InterfaceStub(String descriptor) {
        // With the interface attached, queryLocalInterface returns this stub to callers in the
        // same process that ask for this descriptor.
        this.attachInterface(this, descriptor);
    }

    /**
     * Lets Binder handle codes above 0x00FFFFFF, checks the interface token of all
     * other codes and passes anything not handled yet to {@link #onOtherTransact}.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean called = false;

        // Codes above LAST_CALL_TRANSACTION are system transactions that Binder handles. If Binder
        // declines one, it still reaches onOtherTransact without a token check.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            called = super.onTransact(code, data, reply, flags);
        } else {
            // This consumes the interface token at the head of data, so it must run before any
            // argument is read.
            data.enforceInterface(getInterfaceDescriptor());
        }

        if (called) {
            return true;
        }

        // Let the subclass handle the transaction
        return onOtherTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns false by default, meaning the code was not handled.
     */
    protected boolean onOtherTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        return false;
    }

}
