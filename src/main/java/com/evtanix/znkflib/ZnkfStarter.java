/*
 * Launches the chat activity like ZnkfManager, but takes IProtocolCallBack and IClientCallBack
 * implementations. It holds no state of its own: it reads and writes the isInited and
 * isMultiProcess flags of the ZnkfManager singleton. Callbacks go into NeedClearSingleton before
 * each launch. Each lazy overload checks its arguments, refuses multi-process mode, runs a new
 * SingleProcessSdkInit if the SDK is not yet initialised, marks it initialised and then launches.
 */
package com.evtanix.znkflib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtanix.znkflib.exception.ZnkfException;
import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.util.NeedClearSingleton;

import init.SingleProcessSdkInit;

public class ZnkfStarter {

    private final static String TAG = "ZnkfStarter";

    private final static String TIPS = "第二个参数 EntranceInfo 不能为空";

    private final static String MULTI_PROCESS_TIPS = "智能客服独立进程模式不支持懒启动Activity";

    private final static String CALLBACK_TIPS = "第三个参数 IZnkfCallBackListener 不能为空";

    private final static String LAZY_INIT_LOG = "startActivity by lazy init";


    /**
     * 让开一个新页面
     */
    public void startActivity(Context context, EntranceInfo entranceInfo) {
        // Init state is shared with ZnkfManager, so init through either class satisfies this
        // check.
        if (!ZnkfManager.getInstance().isInited) {
            throw new ZnkfException("智能客服SDK还没有初始化");
        }

        if (null == entranceInfo) {
            throw new ZnkfException(TIPS);
        }
        Class activityClass = ZnkfManager.getInstance().isMultiProcess ? MultiProcZnkfActivity.class : ZnkfActivity.class;

        Intent intent = new Intent(context, activityClass);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entranceInfo", entranceInfo);
        intent.putExtras(bundle);
        // Same flag rule as ZnkfManager: NEW_TASK allows launching from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ZnkfLog.d(TAG, "jumping to ZnkfActivity");
    }

    /**
     * 懒加载初始化
     */
    public void startActivityByLazyInit(Context context, EntranceInfo entranceInfo, IProtocolCallBack protocolCallBack) {
        if (entranceInfo == null) {
            throw new ZnkfException(TIPS);
        }
        if (protocolCallBack == null) {
            throw new ZnkfException(CALLBACK_TIPS);
        }
        // Lazy launch is rejected once a multi-process init has set this flag.
        if (ZnkfManager.getInstance().isMultiProcess) {
            throw new ZnkfException(MULTI_PROCESS_TIPS);
        }
        if (!ZnkfManager.getInstance().isInited) {//没有初始化的时候，通过懒初始化的方式初始化
            // Builds its own SingleProcessSdkInit without any main-process check, and leaves
            // ZnkfManager's private sdkInit untouched.
            new SingleProcessSdkInit().init(context, new ZnkfConfig(), false);
        }
        // Setting the shared flag makes later lazy calls skip init and lets plain startActivity
        // calls pass.
        ZnkfManager.getInstance().isInited = true;
        ZnkfLog.d(TAG, LAZY_INIT_LOG);
        // Stored before launching so the activity can reach the callback.
        NeedClearSingleton.get().setProtocolCallBack(protocolCallBack);
        startActivity(context, entranceInfo);
    }


    /**
     * 让开一个新页面
     *
     * @param flag         flag 指定自定义的属性
     */
    public void startActivity(Context context, EntranceInfo entranceInfo, int flag) {
        if (!ZnkfManager.getInstance().isInited) {
            throw new ZnkfException("智能客服SDK还没有初始化");
        }
        if (null == entranceInfo) {
            throw new ZnkfException(TIPS);
        }
        Class activityClass = ZnkfManager.getInstance().isMultiProcess ? MultiProcZnkfActivity.class : ZnkfActivity.class;

        Intent intent = new Intent(context, activityClass);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entranceInfo", entranceInfo);
        intent.putExtras(bundle);
        // The caller's flag replaces all flags, including NEW_TASK.
        intent.setFlags(flag);
        context.startActivity(intent);
        ZnkfLog.d(TAG, "jumping to ZnkfActivity");
    }

    /**
     * 懒加载初始化
     */
    public void startActivityByLazyInit(Context context, EntranceInfo entranceInfo, IProtocolCallBack protocolCallBack, int flag) {
        if (entranceInfo == null) {
            throw new ZnkfException(TIPS);
        }
        if (protocolCallBack == null) {
            throw new ZnkfException(CALLBACK_TIPS);
        }
        if (ZnkfManager.getInstance().isMultiProcess) {
            throw new ZnkfException(MULTI_PROCESS_TIPS);
        }
        if (!ZnkfManager.getInstance().isInited) {//没有初始化的时候，通过懒初始化的方式初始化
            new SingleProcessSdkInit().init(context, new ZnkfConfig(), false);
        }
        ZnkfManager.getInstance().isInited = true;
        ZnkfLog.d(TAG, LAZY_INIT_LOG);
        NeedClearSingleton.get().setProtocolCallBack(protocolCallBack);
        // Uses the flag overload, so the caller's flag is applied instead of NEW_TASK.
        startActivity(context, entranceInfo, flag);
    }

    /**
     * Stores the callback for a later plain startActivity call.
     */
    public void setProtocolCallBack(IProtocolCallBack protocolCallBack) {
        NeedClearSingleton.get().setProtocolCallBack(protocolCallBack);
    }

    /**
     * 开启新页面
     */
    public void startActivity(Context context, EntranceInfo entranceInfo, IProtocolCallBack protocolCallBack) {
        // The callback is stored before delegating, so it stays set even when the delegate throws
        // for missing init or a null EntranceInfo.
        if (protocolCallBack == null) {
            throw new ZnkfException("IProtocolCallBack 接口实现不能为 null");
        }
        NeedClearSingleton.get().setProtocolCallBack(protocolCallBack);
        startActivity(context, entranceInfo);
    }

    /**
     * 懒加载初始化
     */
    public void startActivityByLazyInit(Context context, EntranceInfo entranceInfo, IProtocolCallBack protocolCallBack, ZnkfConfig config) {
        if (entranceInfo == null) {
            throw new ZnkfException(TIPS);
        }
        if (protocolCallBack == null) {
            throw new ZnkfException(CALLBACK_TIPS);
        }
        if (ZnkfManager.getInstance().isMultiProcess) {
            throw new ZnkfException(MULTI_PROCESS_TIPS);
        }
        if (!ZnkfManager.getInstance().isInited) {//没有初始化的时候，通过懒初始化的方式初始化
            // Uses the caller's config here instead of a default one.
            new SingleProcessSdkInit().init(context, config, false);
        }
        ZnkfManager.getInstance().isInited = true;

        ZnkfLog.d(TAG, "startActivity by lazy init");
        NeedClearSingleton.get().setProtocolCallBack(protocolCallBack);
        startActivity(context, entranceInfo);
    }

    public void startActivity(Context context, EntranceInfo entranceInfo, IProtocolCallBack protocolCallBack, IClientCallBack clientCallBack) {
        // The client callback is stored before the protocol overload checks its own callback, so a
        // null protocolCallBack throws after this one is already set.
        if (clientCallBack == null) {
            throw new ZnkfException("IClientCallBack 接口实现不能为 null");
        }
        NeedClearSingleton.get().setClientCallBack(clientCallBack);
        startActivity(context, entranceInfo, protocolCallBack);
    }

    public void setClientCallBack(IClientCallBack clientCallBack) {
        NeedClearSingleton.get().setClientCallBack(clientCallBack);
    }

    /**
     * 懒加载初始化
     */
    public void startActivityByLazyInit(Context context, EntranceInfo entranceInfo, IProtocolCallBack protocolCallBack, ZnkfConfig config, int flag) {
        if (entranceInfo == null) {
            throw new ZnkfException(TIPS);
        }
        if (protocolCallBack == null) {
            throw new ZnkfException(CALLBACK_TIPS);
        }
        if (ZnkfManager.getInstance().isMultiProcess) {
            throw new ZnkfException(MULTI_PROCESS_TIPS);
        }
        if (!ZnkfManager.getInstance().isInited) {//没有初始化的时候，通过懒初始化的方式初始化
            // Combines the caller's config for init with the caller's flag for the launch.
            new SingleProcessSdkInit().init(context, config, false);
        }
        ZnkfManager.getInstance().isInited = true;
        ZnkfLog.d(TAG, LAZY_INIT_LOG);
        NeedClearSingleton.get().setProtocolCallBack(protocolCallBack);
        startActivity(context, entranceInfo, flag);
    }

}
