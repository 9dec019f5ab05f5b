/*
 * Defines a Binder interface that sends text, text with a callback, start, stop and mute requests
 * to another process, along with the stub and proxy that carry those calls. A client wraps an
 * IBinder with asInterface. It gets the local object when the binder lives in the same process,
 * and a proxy otherwise. The proxy writes the interface token and arguments into a Parcel and
 * sends each call one-way, so no reply is read. The stub checks the token, reads the arguments in
 * the same order and calls the matching method, so both sides must agree on transaction codes and
 * argument order.
 */
package com.evtanix.znkflib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 外部依赖库调用接口
 */
public interface OutController extends IInterface {
    /**
     * 传输文本数据
     *
     * @param text 文本
     */
    void startWithText(String text) throws RemoteException;

    /**
     * 传输文本数据,并附带回调
     *
     * @param text     文本
     * @param callBack 回调
     */
    void startWithCallback(String text, ClientDataCallBack callBack) throws RemoteException;

    /**
     * 申请可以进行语音操作
     */
    void start() throws RemoteException;

    /**
     * 停止语音数据传输
     */
    void stop() throws RemoteException;

    /**
     * 状态控制静音
     *
     * @param mute 状态值
     */
    void setMuted(boolean mute) throws RemoteException;

    /**
     * 使用 Stub 作为 Binder
     */
    abstract class OutControllerStub extends Binder implements OutController {
        /**
         * Every proxy call writes this descriptor as the interface token, and enforceInterface
         * checks it on the stub side. queryLocalInterface also uses it to find the local object.
         */
        private static final String DESCRIPTOR = "com.evtanix.znkflib.OutController";
        /**
         * Codes start at FIRST_CALL_TRANSACTION. The callback call and stop have no constant of
         * their own and use startWithText + 3 and start + 3, which are offsets 3 and 4. The proxy
         * and stub must use the same arithmetic.
         */
        static final int TRANSACTION_startWithText = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setMuted = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public OutControllerStub() {
            // Registering this object under the descriptor lets asInterface, called in the same
            // process, return it directly instead of building a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static OutController asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the registered object only when the binder belongs to this
            // process. Otherwise the remote binder is wrapped in a new proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof OutController)) {
                return (OutController) iInterface;
            }
            return new OutController.OutControllerStub.OutControllerProxy(obj);
        }

        /**
         * Returns the static sDefaultImpl from the proxy class, which is null unless assigned.
         * Proxies call it when transact returns false.
         */
        public static OutController getDefaultImpl() {
            return OutController.OutControllerStub.OutControllerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION answers with the descriptor. Each call case returns true
            // without writing a reply, because the proxy sends a null reply parcel and the one-way
            // flag.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_startWithText:
                    data.enforceInterface(DESCRIPTOR);
                    startWithText(data.readString());
                    return true;

                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    return true;

                case TRANSACTION_setMuted:
                    data.enforceInterface(DESCRIPTOR);
                    // The proxy writes mute as 1 or 0, and any nonzero int reads back as true.
                    setMuted(data.readInt() != 0);
                    return true;

                // Code FIRST_CALL_TRANSACTION + 3 reads the text and then the callback binder, the
                // order startWithCallback writes them in, and rebuilds the callback interface from
                // the binder.
                case TRANSACTION_startWithText + 3:
                    data.enforceInterface(DESCRIPTOR);
                    startWithCallback(data.readString(), ClientDataCallBack.Stub.asInterface(data.readStrongBinder()));
                    return true;

                // Code FIRST_CALL_TRANSACTION + 4 is stop, which reads no arguments after the
                // token.
                case TRANSACTION_start + 3:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    return true;
                default: {
                    // Any other code goes to Binder's own onTransact handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class OutControllerProxy implements OutController {
            /**
             * This fallback is shared by all proxies, since it is static.
             */
            public static OutController sDefaultImpl = null;
            public IBinder mRemote;

            public OutControllerProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public void startWithText(String text) throws RemoteException {
                // Each proxy method takes a pooled Parcel and recycles it in finally, so the
                // parcel is given back even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    // FLAG_ONEWAY returns without waiting for the remote method. If transact
                    // reports failure and a default implementation is set, the same call is
                    // repeated on it; otherwise the method just returns.
                    boolean _status = mRemote.transact(
                            OutController.OutControllerStub.TRANSACTION_startWithText,
                            data, null, IBinder.FLAG_ONEWAY);
                    if (_status || OutController.OutControllerStub.getDefaultImpl() == null) {
                        return;
                    }
                    OutController.OutControllerStub.getDefaultImpl().startWithText(text);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startWithCallback(String text, ClientDataCallBack callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    // The callback travels as its binder, written after the text, which is the
                    // order the stub reads.
                    data.writeStrongBinder((callBack != null ? callBack.asBinder() : null));
                    boolean _status = mRemote.transact(
                            OutController.OutControllerStub.TRANSACTION_startWithText + 3,
                            data, null, IBinder.FLAG_ONEWAY);
                    if (_status || OutController.OutControllerStub.getDefaultImpl() == null) {
                        return;
                    }
                    OutController.OutControllerStub.getDefaultImpl().startWithCallback(text, callBack);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setMuted(boolean mute) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as the int 1 or 0, which the stub compares against 0.
                    data.writeInt((mute ? 1 : 0));
                    boolean _status = mRemote.transact(
                            OutController.OutControllerStub.TRANSACTION_setMuted,
                            data, null, IBinder.FLAG_ONEWAY);
                    if (_status || OutController.OutControllerStub.getDefaultImpl() == null) {
                        return;
                    }
                    OutController.OutControllerStub.getDefaultImpl().setMuted(mute);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(
                            OutController.OutControllerStub.TRANSACTION_start,
                            data, null, IBinder.FLAG_ONEWAY);
                    if (_status || OutController.OutControllerStub.getDefaultImpl() == null) {
                        return;
                    }
                    OutController.OutControllerStub.getDefaultImpl().start();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // stop uses code start + 3, matching the stub's stop case.
                    boolean _status = mRemote.transact(
                            OutController.OutControllerStub.TRANSACTION_start + 3,
                            data, null, IBinder.FLAG_ONEWAY);
                    if (_status || OutController.OutControllerStub.getDefaultImpl() == null) {
                        return;
                    }
                    OutController.OutControllerStub.getDefaultImpl().stop();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // A proxy's binder is the remote one it wraps, not itself.
                return mRemote;
            }
        }
    }
}
