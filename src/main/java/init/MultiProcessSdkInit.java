/*
 * Sets the config up in the app process, then binds the service in the SDK process and sends it
 * the same config. The two sides are filled at different times: this process at once, and the
 * service only after the asynchronous bind connects.
 */
package init;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.proc.SdkService;
import com.evtanix.znkflib.support.log.ZnkfLog;

import config.AppConfig;
import config.ConfigManager;
import core.SdkController;

/**
 * Sets the SDK up for multi-process mode. The app process keeps its own AppConfig (ClientService
 * and AppRequest read it there), then binds SdkService in the SDK process and hands it the config.
 */
public class MultiProcessSdkInit implements SdkInit {

    private static final String TAG = "MultiProcessSdkInit";

    @Override
    public void init(Context context, final ZnkfConfig config, boolean eager) {
        Context appContext = context.getApplicationContext();
        config.setAppContext(appContext);
        AppConfig.instance = config.build();
        ConfigManager.getInstance().init();
        // BIND_AUTO_CREATE starts SdkService if needed, and init returns before it connects.
        appContext.bindService(new Intent(appContext, SdkService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    SdkController.Stub.asInterface(service).initConfig(config);
                } catch (RemoteException e) {
                    // If the SDK process dies during the call, the failure is only logged.
                    ZnkfLog.printStackTrace(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding stays in place, so once the service restarts, onServiceConnected
                // runs again and sends the config again.
                ZnkfLog.d(TAG, "SdkService disconnected");
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
