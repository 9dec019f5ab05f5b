/*
 * Holds the SDK's configuration for the process. Some values are read straight from the host's
 * ZnkfConfig, and a few are runtime fields: debug mode, sound, entrance info, host and shortcut
 * view. It also holds the host callbacks, and each callback getter falls back to the next source
 * only when the earlier one returns null. The shake switch is the one stored setting, kept through
 * SpUtils so it survives restarts.
 */
package config;

import android.content.Context;

import com.evtanix.znkflib.EntranceInfo;
import com.evtanix.znkflib.IClientCallBack;
import com.evtanix.znkflib.IProtocolCallBack;
import com.evtanix.znkflib.IRockListener;
import com.evtanix.znkflib.IRockStatusListener;
import com.evtanix.znkflib.IZnkfCallBackListener;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.util.NeedClearSingleton;

import core.ZnkfHost;
import ui.SpUtils;

/**
 * The SDK's one global configuration, built from the host's ZnkfConfig at init
 * (ZnkfConfig.build) and kept in {@link #instance}.
 * <p>
 * Host callbacks are looked up in this order: the page-scoped ones in NeedClearSingleton (given by
 * ZnkfStarter and the lazy starts), then the ZnkfConfig's, then those set here through the
 * setters (ZnkfManager's deprecated setters, or the SDK process's forwarders).
 */
public class AppConfig {

    /**
     * A public, unsynchronized static that this class never assigns, so getInstance returns null
     * until some caller has set it.
     */
    public static AppConfig instance;

    private static final String SP_FILE = "_sp_znkf";
    private static final String SP_ROCK_SWITCH = "znkf_rock_switch";

    /**
     * config is fixed at construction. context and debugMode are read from it once, so a later
     * change to the config's debug flag doesn't reach isDebugMode.
     */
    private final ZnkfConfig config;
    private final Context context;

    private EntranceInfo entranceInfo;
    private ZnkfHost znkfHost;
    private EntryDataSource entryDataSource;
    private boolean debugMode;
    private int serviceMode;
    private boolean soundSwitch = true;

    private IRockListener rockListener;
    private IRockStatusListener rockStatusListener;
    private IZnkfCallBackListener znkfCallBackListener;
    private IProtocolCallBack protocolCallBack;
    private IClientCallBack clientCallBack;

    public AppConfig(ZnkfConfig config) {
        this.config = config;
        // A null config throws NullPointerException here, before any field is usable.
        this.context = config.getmAppContext();
        this.debugMode = config.isDebugConfig();
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getAppName() {
        return config.getAppName();
    }

    public String getAnsChannel() {
        return config.getAnsChannel();
    }

    /** The answer channel, under the name the page requests use. */
    public String getChannel() {
        // Returns the same value as getAnsChannel.
        return config.getAnsChannel();
    }

    /** In ms. */
    public int getTitleCacheDuration() {
        return config.getTitleCacheDuration();
    }

    /** In ms. */
    public int getShortcutCacheDuration() {
        return config.getShortCacheDuration();
    }

    public int getTitleBarColor() {
        return config.getTitleBarColor();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getServiceMode() {
        return serviceMode;
    }

    public boolean getSoundSwitch() {
        return soundSwitch;
    }

    /**
     * Another name for getSoundSwitch; both read soundSwitch, which starts true.
     */
    public boolean isVoiceEnabled() {
        return soundSwitch;
    }

    public void setSoundSwitch(boolean soundSwitch) {
        this.soundSwitch = soundSwitch;
    }

    public EntranceInfo getEntranceInfo() {
        return entranceInfo;
    }

    public void setEntranceInfo(EntranceInfo entranceInfo) {
        this.entranceInfo = entranceInfo;
    }

    public void setZnkfHost(ZnkfHost znkfHost) {
        this.znkfHost = znkfHost;
    }

    public void register(EntryDataSource dataSource) {
        this.entryDataSource = dataSource;
    }

    /** The registered shortcut view, told when shortcuts are shown. */
    public EntryDataSource getShortcutCallBack() {
        return entryDataSource;
    }

    /**
     * Shake works when the host's ZnkfConfig has not closed it and the runtime switch is on. The
     * runtime switch (setRockStatus, setShake) is kept in SharedPreferences and starts as the
     * config's default status.
     */
    public boolean isRockSwitchOn() {
        // A closed status in the config overrides everything, including a stored true from
        // setRockStatus.
        if (config.getShakeStatus() == ZnkfConfig.CLOSE_SHAKE) {
            return false;
        }
        // Example: with OPEN_SHAKE_DEFAULT and nothing stored yet, this returns true. Once
        // setRockStatus(false) has run, the stored false wins over that default.
        boolean byDefault = config.getDefaultShakeStatus() == ZnkfConfig.OPEN_SHAKE_DEFAULT;
        return SpUtils.getBoolean(context, SP_FILE, SP_ROCK_SWITCH, byDefault);
    }

    public void setRockStatus(boolean isOpen) {
        // Writes only the runtime switch; isRockSwitchOn still returns false while the config
        // closes shake.
        SpUtils.putBoolean(context, SP_FILE, SP_ROCK_SWITCH, isOpen);
    }

    /**
     * The page's shake switch: stored like setRockStatus, and told to the host's
     * IRockStatusListener (blockNotice is true when shaking is turned off).
     */
    public void setShake(boolean isShake) {
        setRockStatus(isShake);
        IRockStatusListener listener = getRockStatusListener();
        if (listener != null) {
            // The value sent is inverted: turning shake on sends false, and turning it off sends
            // true.
            listener.onRockStatus(!isShake);
        }
    }

    public IRockListener getRockListener() {
        // The config's listener wins. The one given through setRockListener is used only when the
        // config has none.
        return config.getmRockListener() != null ? config.getmRockListener() : rockListener;
    }

    /** The listener a shake opens the chat through: the rock listener. */
    public IRockListener getEntryListener() {
        return getRockListener();
    }

    public void setRockListener(IRockListener rockListener) {
        this.rockListener = rockListener;
    }

    public IRockStatusListener getRockStatusListener() {
        return config.getmRockStatusListener() != null ? config.getmRockStatusListener() : rockStatusListener;
    }

    public void setRockStatusListener(IRockStatusListener rockStatusListener) {
        this.rockStatusListener = rockStatusListener;
    }

    public IZnkfCallBackListener getZnkfCallBackListener() {
        // Three levels apply in turn: the page-scoped callback, then the config's, then the field
        // set here. Each is used only when every level before it returned null.
        IZnkfCallBackListener listener = NeedClearSingleton.get().getZnkfCallBack();
        if (listener == null) {
            listener = config.getmZnkfCallListener();
        }
        return listener != null ? listener : znkfCallBackListener;
    }

    public void setZnkfCallBackListener(IZnkfCallBackListener znkfCallBackListener) {
        this.znkfCallBackListener = znkfCallBackListener;
    }

    public IProtocolCallBack getProtocolCallBack() {
        IProtocolCallBack callBack = NeedClearSingleton.get().getProtocolCallBack();
        // Two levels only: the ZnkfConfig is not consulted for the protocol callback.
        return callBack != null ? callBack : protocolCallBack;
    }

    public void setProtocolCallBack(IProtocolCallBack protocolCallBack) {
        this.protocolCallBack = protocolCallBack;
    }

    public IClientCallBack getClientCallBack() {
        IClientCallBack callBack = NeedClearSingleton.get().getClientCallBack();
        if (callBack == null) {
            callBack = config.getmClientCallBack();
        }
        return callBack != null ? callBack : clientCallBack;
    }

    public void setClientCallBack(IClientCallBack clientCallBack) {
        this.clientCallBack = clientCallBack;
    }

    /**
     * The page's jump request as the host should get it: IProtocolCallBack first, else
     * IZnkfCallBackListener. Null when the host set neither.
     */
    public IZnkfCallBackListener getJumpCallBack() {
        final IProtocolCallBack protocol = getProtocolCallBack();
        if (protocol != null) {
            // Wraps the protocol callback as an IZnkfCallBackListener that ignores the context and
            // passes only the extra JSON, so callers need one interface whichever callback the
            // host chose. The protocol callback is resolved once, here, so the lambda keeps
            // calling that same object even if the page-scoped callbacks change later.
            return (ctx, extraJson) -> protocol.callClientJump(extraJson);
        }
        // Falls back to the full three-level listener lookup, which may still return null.
        return getZnkfCallBackListener();
    }
}
