/*
 * Binder interface with one call, initConfig, which carries a ZnkfConfig across processes. Stub is
 * the receiving side: it unpacks the parcel and calls the abstract initConfig. Proxy is the
 * sending side and writes the same layout: interface token, presence flag, then the config's own
 * parcel form. asInterface picks between the two, so callers use SdkController the same way in
 * either process.
 */
package core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evtanix.znkflib.ZnkfConfig;

/**
 * The SDK process's interface to the app process (a hand-written binder, like OutController):
 * the app hands it the host's ZnkfConfig once SdkService is bound.
 */
public interface SdkController extends IInterface {

    void initConfig(ZnkfConfig config) throws RemoteException;

    abstract class Stub extends Binder implements SdkController {
        /**
         * Written first by the proxy and checked by the stub, so both sides must use this same
         * string.
         */
        private static final String DESCRIPTOR = "core.SdkController";
        /**
         * The only transaction code, set to the first code the platform leaves for user calls.
         */
        static final int TRANSACTION_initConfig = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object within one process, else a proxy over the binder. */
        public static SdkController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof SdkController) {
                return (SdkController) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's query for the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_initConfig:
                    // Throws SecurityException if the token in the parcel is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A flag int comes first: 0 for a null config.
                    ZnkfConfig config = data.readInt() != 0 ? ZnkfConfig.CREATOR.createFromParcel(data) : null;
                    initConfig(config);
                    // reply is null for one-way calls, so the no-exception marker is written only
                    // when a reply is expected.
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements SdkController {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void initConfig(ZnkfConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // These writes must match the reads in onTransact one for one.
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes the call wait for the other side. readException then rethrows
                    // on this side any exception the stub recorded.
                    mRemote.transact(TRANSACTION_initConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
