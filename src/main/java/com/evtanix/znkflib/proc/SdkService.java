/*
 * Accepts the SDK configuration through SdkController, then installs forwarders in AppConfig so
 * that SDK calls to its protocol, client, shake and shake-status callbacks reach the ClientService
 * binder. initConfig must run first, because it builds AppConfig, installs the forwarders and
 * binds ClientService. The proxy for ClientService lands in the static appCallBack once
 * onServiceConnected fires. Each forwarder makes one OutController call, and a RemoteException
 * from it is only printed.
 */
package com.evtanix.znkflib.proc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evtanix.znkflib.ClientDataCallBack;
import com.evtanix.znkflib.IClientCallBack;
import com.evtanix.znkflib.OutController;
import com.evtanix.znkflib.R;
import com.evtanix.znkflib.RockManager;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.support.log.ZnkfLog;

import config.ConfigManager;

import androidx.annotation.Nullable;

import config.AppConfig;
import core.SdkController;

import helper.SandboxDetector;
import helper.SensorHelper;

/**
 * The remote service provided from the sdk process, i.e. server side.
 *
 */
public class SdkService extends Service {

    /**
     * Follows the ClientService connection: true after onServiceConnected, false after
     * onServiceDisconnected.
     */
    public static boolean isConnected;

    /**
     * Proxy to the ClientBinder, assigned only in onServiceConnected; every invoke* forwarder
     * calls through it.
     */
    public static OutController appCallBack;

    /**
     * Binds the app process's ClientService at init, so host callbacks (such as a shake before
     * any page is open) reach the host.
     */
    private final ServiceConnection clientConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            appCallBack = OutController.OutControllerStub.asInterface(iBinder);
            isConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isConnected = false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ZnkfLog.d("SdkService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZnkfLog.d("SdkService", "onDestroy()");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new SdkBinder();
    }

    public class SdkBinder extends SdkController.Stub {

        @Override
        public void initConfig(ZnkfConfig config) {
            ZnkfLog.d("SdkService", config.toString());
            // The application context, not the service, is stored in the config and used for
            // binding.
            Context mContext = SdkService.this.getApplicationContext();
            config.setAppContext(mContext);
            // AppConfig must be built before registerCallbacks, which reads
            // AppConfig.getInstance() and writes the forwarders into it.
            AppConfig.instance = config.build();
            //设置回调
            registerCallbacks();
            // Binding is asynchronous, so appCallBack stays unset after this returns until
            // onServiceConnected runs; BIND_AUTO_CREATE starts ClientService if it is not running.
            mContext.bindService(new Intent(mContext, ClientService.class), clientConnection, Context.BIND_AUTO_CREATE);
            // Shake sensing is registered only when the znkf_is_support_shake resource is true.
            if(mContext.getResources().getBoolean(R.bool.znkf_is_support_shake)) {
                //设置摇一摇传感器监听
                RockManager.getInstance().registerListener();
            }

            //初始化配置依赖
            ConfigManager.getInstance().init();
            SensorHelper.init(mContext);
            SandboxDetector.init(mContext);
        }

        /**
         * 获取sdk的回调借口，用于转发app的回调
         */
        public final void registerCallbacks() {
            final AppConfig appConfig = AppConfig.getInstance();
            //设置连接动作
            appConfig.setProtocolCallBack(SdkBinder::invokeProtocolCallBack);
            appConfig.setZnkfCallBackListener(SdkBinder::invokeZnkfCallBackListener);
            // This is bound to this instance because invokeClientCallBack is a private instance
            // method; the others are static.
            appConfig.setClientCallBack(this::invokeClientCallBack);
            appConfig.setRockListener(SdkBinder::invokeRockListener);
            appConfig.setRockStatusListener(SdkBinder::invokeRockStatusListener);
        }

        public static void invokeRockStatusListener(boolean blockNotice) {
            try {
                ZnkfLog.d("SdkService", "sdk process invoke app's rockStatusListener: " + blockNotice);
                appCallBack.setMuted(blockNotice);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public static void invokeRockListener() {
            try {
                ZnkfLog.d("SdkService", "sdk process invoke app's rockListener");
                // On the other side, start triggers the host's onEntryZnkf.
                appCallBack.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public static void invokeProtocolCallBack(String extraJson) {
            try {
                ZnkfLog.d("SdkService", "sdk process invoke app's protocolCallBack：" + extraJson);
                appCallBack.startWithText(extraJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * pageContext is not forwarded; only the JSON crosses the binder, and the receiving side
         * substitutes its own Context.
         */
        public static void invokeZnkfCallBackListener(Context pageContext, String extraJson) {
            try {
                ZnkfLog.d("SdkService", "sdk process invoke app's znkfCallBackListener：" + extraJson);
                appCallBack.startWithText(extraJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        private void invokeClientCallBack(Context context, String extraJson, IClientCallBack.DataCall dataCall) {
            try {
                ZnkfLog.d("SdkService", "sdk process invoke app's clientCallBack：" + extraJson);
                // A new Stub per call carries dataCall across the binder. SDK code calls
                // clientCallBack(ctx, json, dataCall) and this sends startWithCallback(json,
                // stub). ClientService wraps the stub for the host, and the host's
                // adapter.call(data) returns here as onData(data).
                appCallBack.startWithCallback(extraJson, new ClientDataCallBack.Stub() {
                    @Override
                    public void onData(String data) throws RemoteException {
                        ZnkfLog.d("SdkService", "app sends data back to sdk, clientDataCallBack：" + data);
                        //调用到sdk层dataCall
                        dataCall.call(data);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
