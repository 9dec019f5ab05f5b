/*
 * Defines a Binder IPC contract that carries one JSON string per call, with a Stub that receives
 * transactions and a Proxy that sends them. asInterface returns the local object when the binder
 * lives in this process, and otherwise wraps it in a Proxy. Proxy.onData writes the interface
 * token and then the string, and Stub.onTransact checks the token and reads the string in that
 * same order before calling the implementer's onData. When transact returns false, the Proxy calls
 * the static default implementation instead, if one is set.
 */
package com.evtanix.znkflib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL 客户端数据交互类
 */
public abstract interface ClientDataCallBack extends IInterface {
    public abstract void onData(String json) throws RemoteException;

    abstract class Stub extends Binder implements ClientDataCallBack {
        /**
         * Both sides must use this exact token: onTransact's enforceInterface throws if the token
         * written by the Proxy differs.
         */
        private static final String DESCRIPTOR = "com.evtanix.znkflib.IClientDataCallBack";
        static final int TRANSACTION_onData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
            // later for same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static ClientDataCallBack asInterface(IBinder iBinder) {
            if (null == iBinder) {
                return null;
            }

            // A non-null result means the binder is a Stub in this process, so calls go straight
            // to it with no parcel marshalling.
            IInterface iIntface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (null != iIntface && iIntface instanceof ClientDataCallBack) {
                return (ClientDataCallBack) iIntface;

            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without touching the data parcel.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onData:
                    // These reads must mirror the writes in Proxy.onData: the token first, then
                    // the string. Reordering either side breaks every call.
                    data.enforceInterface(DESCRIPTOR);
                    String jsonData = data.readString();
                    this.onData(jsonData);
                    reply.writeNoException();
                    return true;
                // Unknown codes fall back to Binder's default handling, which reports them as
                // unhandled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ClientDataCallBack {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onData(String json) throws RemoteException {
                // Both parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    boolean status = remote.transact(TRANSACTION_onData, data, reply, 0);
                    // A false status means the remote side did not handle this code. In that case
                    // only, a non-null default implementation gets the same json and the reply is
                    // skipped.
                    if (!status) {
                        if (ClientDataCallBack.Stub.getDefaultImpl() != null) {
                            ClientDataCallBack.Stub.getDefaultImpl().onData(json);
                            return;
                        }
                    }
                    // Rethrows an exception the remote side wrote into the reply. It returns
                    // normally after writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Static fallback read through getDefaultImpl. It stays null until assigned, and then
             * onData simply proceeds to readException.
             */
            public static ClientDataCallBack defaultImpl;
        }

        public static ClientDataCallBack getDefaultImpl() {
            return ClientDataCallBack.Stub.Proxy.defaultImpl;
        }
    }
}
