/*
 * Builds the config, then starts ConfigManager and the helpers in this process; an eager start may
 * also register the shake listener.
 */
package init;

import android.content.Context;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.RockManager;
import com.evtanix.znkflib.ZnkfConfig;

import config.AppConfig;
import config.ConfigManager;
import helper.SandboxDetector;
import helper.SensorHelper;

/**
 * Sets the SDK up in the app's own process, as SdkService does in the SDK process.
 */
public class SingleProcessSdkInit implements SdkInit {

    @Override
    public void init(Context context, ZnkfConfig config, boolean eager) {
        Context appContext = context.getApplicationContext();
        // A lazy start keeps a config the host has already set (ZnkfManager's lazy start with a
        // config sets it just before).
        if (eager || AppConfig.instance == null) {
            config.setAppContext(appContext);
            AppConfig.instance = config.build();
        }
        // ConfigManager and both helpers run on every start, whether eager or lazy.
        ConfigManager.getInstance().init();
        SensorHelper.init(appContext);
        SandboxDetector.init(appContext);
        // Shake needs both an eager start and the znkf_is_support_shake resource set to true, so a
        // lazy start never registers it.
        if (eager && appContext.getResources().getBoolean(R.bool.znkf_is_support_shake)) {
            RockManager.getInstance().registerListener();
        }
    }
}
