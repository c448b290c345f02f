/*
 * Defines a Binder IPC contract with two calls. queryBundle sends a string and gets back a Bundle
 * or null, and startTransfer sends an int plus an optional ResultReceiver and gets back a boolean.
 * Stub is the receiving side: its onTransact decodes each incoming parcel by transaction code and
 * calls the abstract methods. Proxy is the calling side and writes the same parcel layout.
 * asInterface returns the local Stub when caller and service share a process, and a Proxy
 * otherwise; both sides must use the same descriptor string and codes, or enforceInterface rejects
 * the call.
 */
package com.samsung.safiletransfer.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface ISAFTManager extends IInterface {
    Bundle queryBundle(String url) throws RemoteException;

    boolean startTransfer(int type, ResultReceiver resultReceiver) throws RemoteException;

    abstract class Stub extends Binder implements ISAFTManager {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object to same-process callers instead of a Proxy.
            attachInterface(this, "com.samsung.accessory.safiletransfer.core.ISAFTManager");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder gives null, and a local object that does not implement this interface is
         * still wrapped in a Proxy, so its calls go through transact.
         */
        public static ISAFTManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.samsung.accessory.safiletransfer.core.ISAFTManager");
            if (iin == null || !(iin instanceof ISAFTManager)) {
                return new Proxy(obj);
            }
            return (ISAFTManager) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is startTransfer and code 2 is queryBundle; Proxy sends the same numbers, so
            // changing one side alone routes calls to the wrong method.
            switch (code) {
                case 1:
                    data.enforceInterface("com.samsung.accessory.safiletransfer.core.ISAFTManager");
                    // Arguments are read in the order Proxy writes them: first type, then a flag
                    // int where nonzero means a ResultReceiver parcel follows and 0 means null.
                    boolean started = startTransfer(data.readInt(), data.readInt() != 0 ? ResultReceiver.CREATOR.createFromParcel(data) : null);
                    // The no-exception header must come before the result because Proxy calls
                    // readException before reading the int; the boolean travels as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(started ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.samsung.accessory.safiletransfer.core.ISAFTManager");
                    Bundle bundle = queryBundle(data.readString());
                    reply.writeNoException();
                    // A leading 1 or 0 tells Proxy whether Bundle data follows, which is how a
                    // null result survives the trip.
                    if (bundle != null) {
                        reply.writeInt(1);
                        bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.samsung.accessory.safiletransfer.core.ISAFTManager");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISAFTManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle queryBundle(String url) throws RemoteException {
                Bundle _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.accessory.safiletransfer.core.ISAFTManager");
                    _data.writeString(url);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Parcels are recycled in finally so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean startTransfer(int type, ResultReceiver resultReceiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.accessory.safiletransfer.core.ISAFTManager");
                    _data.writeInt(type);
                    // Starts true and flips only when the reply int is 0, so any nonzero value
                    // counts as started.
                    boolean started = true;
                    if (resultReceiver != null) {
                        _data.writeInt(1);
                        resultReceiver.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        started = false;
                    }
                    return started;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
