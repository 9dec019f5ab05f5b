/*
 * Receives calls arriving through the OutController binder and hands each one to whichever host
 * callback is registered in AppConfig. Every method except stop is posted to GlobalHandler rather
 * than run on the calling binder thread. Each posted method looks up its listener only when it
 * runs, so a listener missing at that moment makes the call a silent no-op. Data the host produces
 * for startWithCallback flows back through ClientDataCallAdapter to the caller's
 * ClientDataCallBack.
 */
package com.evtanix.znkflib.proc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.evtanix.znkflib.ClientDataCallBack;
import com.evtanix.znkflib.IClientCallBack;
import com.evtanix.znkflib.IProtocolCallBack;
import com.evtanix.znkflib.IRockListener;
import com.evtanix.znkflib.IRockStatusListener;
import com.evtanix.znkflib.IZnkfCallBackListener;
import com.evtanix.znkflib.OutController;
import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.support.network.GlobalHandler;
import com.evtanix.znkflib.util.NeedClearSingleton;

import androidx.annotation.Nullable;

import config.AppConfig;

/**
 * The remote service provided from the app process, i.e. server side.
 *
 */
public class ClientService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ZnkfLog.d("ClientService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZnkfLog.d("ClientService", "onDestroy()");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A fresh ClientBinder is returned per bind; it holds no state of its own, since every
        // dispatch reads AppConfig.
        return new ClientBinder();
    }

    //提供给客户app调用的接口
    public class ClientBinder extends OutController.OutControllerStub {

        @Override
        public void startWithCallback(String burialPoint, final ClientDataCallBack dataCallBack) {
            // dataCallBack is captured by the posted lambda and wrapped later, not called here.
            GlobalHandler.post(() -> dispatchClientCallBack(burialPoint, dataCallBack));

        }

        @Override
        public void startWithText(String extraJson) {

            GlobalHandler.post(() -> onProtocolJump(extraJson));
        }

        @Override
        public void setMuted(boolean mute) {
            // mute arrives at dispatchRockStatus as blockNotice, so setMuted(true) reaches
            // onRockStatus(true).
            GlobalHandler.post(() -> dispatchRockStatus(mute));

        }

        @Override
        public void start() {
            GlobalHandler.post(() -> dispatchRockListener());

        }

        @Override
        public void stop() {
            // Unlike the other methods this is not posted, so the clear runs on whatever thread
            // delivered the binder call.
            NeedClearSingleton.get().clear();
        }

        private void dispatchClientCallBack(String burialPoint, ClientDataCallBack dataCallBack) {
            IClientCallBack clientBack = AppConfig.getInstance().getClientCallBack();
            if (clientBack != null) {
                ZnkfLog.d("ClientService", "app receive sdk's ClientCallBack: " + burialPoint);
                // The adapter lets the host answer later: when it calls adapter.call(data), the
                // string goes back through dataCallBack.onData. If no IClientCallBack is set,
                // dataCallBack is never called.
                clientBack.call(AppConfig.getInstance().getContext(), burialPoint, new ClientDataCallAdapter(dataCallBack));
            }
        }

        /**
         * 接收摇一摇的接口
         */
        public static void dispatchRockStatus(boolean blockNotice) {
            IRockStatusListener rockListener = AppConfig.getInstance().getRockStatusListener();
            if (rockListener != null) {
                ZnkfLog.d("ClientService", "app receive sdk's RockStatusListener: " + blockNotice);
                rockListener.onRockStatus(blockNotice);
            }
        }

        /**
         * 摇一摇处理后的接口回调
         */
        public static void dispatchRockListener() {
            IRockListener rockListener = AppConfig.getInstance().getRockListener();
            if (rockListener != null) {
                ZnkfLog.d("ClientService", "app receive sdk's RockListener");
                rockListener.onEntryZnkf();
            }
        }

        public static void onProtocolJump(String extraJson) {
            //先处理IProtocolCallBack，如果没有设置该接口，再考虑IZnkfCallBackListener
            IProtocolCallBack protocolCallBack = AppConfig.getInstance().getProtocolCallBack();
            if (protocolCallBack != null) {
                ZnkfLog.d("ClientService", "app receive sdk's protocolCallBack: " + extraJson);
                protocolCallBack.callClientJump(extraJson);
            } else {
                // Reached only when no IProtocolCallBack is set; this variant also receives the
                // app Context from AppConfig.
                IZnkfCallBackListener listener = AppConfig.getInstance().getZnkfCallBackListener();
                if (listener != null) {
                    ZnkfLog.d("ClientService", "app receive sdk's znkfCallBackListener: " + extraJson);
                    listener.callClientJump(AppConfig.getInstance().getContext(), extraJson);
                }
            }
        }



    }

    // 将app回调的数据转交给sdk进程的回调
    public class ClientDataCallAdapter implements IClientCallBack.DataCall {
        // Held strongly: nothing else here keeps the remote callback until the app answers.
        public ClientDataCallBack clientRef;

        /**
         * clientBack may be null, and call then drops the data.
         */
        public ClientDataCallAdapter(ClientDataCallBack clientBack) {
            clientRef = clientBack;
        }

        @Override
        public void call(String data) {
            try {
                if (clientRef != null) {
                    // A RemoteException here, such as when the caller's side has gone away, is
                    // only printed, and the data is lost.
                    clientRef.onData(data);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
