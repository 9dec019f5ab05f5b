/*
 * A process-wide singleton that sets up the SDK and opens its chat activity. init only acts in the
 * process whose name equals the package name. There it picks a multi-process or single-process
 * SdkInit, runs it and sets isInited. The startActivity methods require isInited and a non-null
 * EntranceInfo, and they choose the activity class from isMultiProcess. The lazy path initialises
 * with a default config when needed, stores the callback in NeedClearSingleton, then launches.
 * ZnkfStarter reads and writes the same public flags, so init or a lazy start must come before any
 * plain startActivity.
 */
package com.evtanix.znkflib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.znkflib.exception.ZnkfException;
import com.evtanix.znkflib.support.imageloader.api.IImageSource;
import com.evtanix.znkflib.support.imageloader.api.Vango;
import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.support.network.api.FineHttp;
import com.evtanix.znkflib.support.network.api.IRequestSource;
import com.evtanix.znkflib.util.NeedClearSingleton;

import annotation.NullableResult;

import java.lang.reflect.Method;

import config.AppConfig;

import init.MultiProcessSdkInit;
import init.SdkInit;
import init.SingleProcessSdkInit;

public class ZnkfManager {
    private final static String TAG = "ZnkfManager";
    private final static String TIPS = "第二个参数 EntranceInfo 不能为空";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ZnkfManager mInstance;

    /**
     * Public and unsynchronized. ZnkfStarter also sets isInited and reads isMultiProcess through
     * getInstance.
     */
    public boolean isInited;
    public boolean isMultiProcess;

    private ZnkfManager() {
    }

    /**
     * Cached only when non-empty, so a null lookup is retried on the next call.
     */
    private static String currentProcessName;

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    @NullableResult
    private static String getCurrentProcessName() {
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        // API 28 and above expose the name directly; older versions fall back to reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//Android 9 及以上
            currentProcessName = Application.getProcessName();
        } else {
            currentProcessName = getCurrentProcessNameByActivityThread();
        }
        return currentProcessName;
    }

    /**
     * 通过ActivityThread获取当前进程名
     *
     * @return 进程名
     */
    private static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        try {
            // Loads the hidden ActivityThread class without initialising it. Any reflection
            // failure is logged and leaves processName null.
            final Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            final Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Exception e) {
            ZnkfLog.printStackTrace(e);
        }
        return processName;
    }

    public static ZnkfManager getInstance() {
        if (mInstance == null) {
            synchronized (ZnkfManager.class) {
                if (mInstance == null) {
                    mInstance = new ZnkfManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Compares the process name against the package name, so a process named, for example,
     * "pkg:remote" gives false. A null process name also gives false.
     */
    public static boolean isMainProcess(String packageName){
        return TextUtils.equals(packageName,getCurrentProcessName());
    }

    /**
     * 初始化图片加载库
     */
    public void initImageLib(IImageSource iImageSource) {
        Vango.get().register(iImageSource);
    }

    /**
     * 初始化网络请求库
     */
    public void initNetLib(IRequestSource iRequestSource) {
        FineHttp.get().register(iRequestSource);
    }

    /**
     * 使用没传递任何配置的方式初始化
     */
    public void init(Context context) {
        init(context,new ZnkfConfig());
    }

    /**
     * 使用 非独立进程的初始化
     */
    public void init(Context context,ZnkfConfig config){
        init(context,config, false);
    }

    /**
     * 初始化智能客服SDK
     */
    public void init(Context context,ZnkfConfig config, boolean isMultiProcess){
        // The null check runs before the process check, so a null config throws in every process.
        if (config == null) {
            throw new ZnkfException("ZnkfConfig参数不能为空");
        }
        // In other processes init returns silently and isInited stays false, so startActivity
        // throws there.
        if(!isMainProcess(context.getPackageName())){
            return;
        }
        this.isMultiProcess = isMultiProcess;
        // The flag set here later decides which activity class startActivity opens, and whether
        // lazy launch is refused.
        if(isMultiProcess){
            sdkInit = new MultiProcessSdkInit();
        }else{
            sdkInit = new SingleProcessSdkInit();
        }
        // This path passes true as the last argument; the lazy path passes false.
        sdkInit.init(context,config,true);
        isInited = true;
    }

    private SdkInit sdkInit;

    /**
     * 让开一个新页面
     */
    public void startActivity(Context context, EntranceInfo entranceInfo) {
        if (!isInited) {
            throw new ZnkfException("智能客服SDK还没有初始化");
        }
        if (null == entranceInfo) {
            throw new ZnkfException(TIPS);
        }
        Class activityClass = isMultiProcess ? MultiProcZnkfActivity.class : ZnkfActivity.class;
        Intent intent = new Intent(context, activityClass);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entranceInfo", entranceInfo);
        intent.putExtras(bundle);
        // setFlags replaces all flags. NEW_TASK lets a non-Activity context, such as the
        // application context, start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ZnkfLog.d(TAG, "jumping to ZnkfActivity");
    }

    /**
     * 懒加载初始化
     */
    public void startActivityByLazyInit(Context context, EntranceInfo entranceInfo, IZnkfCallBackListener iZnkfCallBackListener) {
        if (entranceInfo == null) {
            throw new ZnkfException(TIPS);
        }
        if (iZnkfCallBackListener == null) {
            throw new ZnkfException("第三个参数 IZnkfCallBackListener 不能为空");
        }
        // isMultiProcess only becomes true through init(..., true), so this refuses lazy launch
        // after a multi-process init.
        if(isMultiProcess){
            throw new ZnkfException("智能客服独立进程模式不支持懒启动Activity");
        }
        if (!isInited) {//没有初始化的时候，通过懒初始化的方式初始化
            // Reuses any existing SdkInit; otherwise it creates the single-process variant.
            if (sdkInit == null) {
                sdkInit = new SingleProcessSdkInit();
            }
            // Lazy init skips the main-process check and uses a fresh default ZnkfConfig.
            sdkInit.init(context,new ZnkfConfig(),false);
        }
        isInited = true;
        ZnkfLog.d(TAG, "startActivity by lazy init");
        // The listener is stored before launching, so it is in place when the activity starts.
        NeedClearSingleton.get().setZnkfCallBack(iZnkfCallBackListener);
        startActivity(context, entranceInfo);
    }



    /**
     * 懒加载初始化
     */
    public void startActivityByLazyInit(Context context, EntranceInfo entranceInfo, IZnkfCallBackListener iZnkfCallBackListener, ZnkfConfig config) {
        if (config == null) {
            throw new ZnkfException("第四个参数 ZnkfConfig 不能为空");
        }
        // Stores the application context rather than the passed one before building the global
        // config.
        config.setAppContext(context.getApplicationContext());
        // Publishes the built AppConfig before the three-argument overload runs its lazy init and
        // launch.
        AppConfig.instance = config.build();
        startActivityByLazyInit(context, entranceInfo, iZnkfCallBackListener);
    }


    /**
     * 让开一个新页面
     *
     * @param flag         flag 指定自定义的属性
     */
    public void startActivity(Context context, EntranceInfo entranceInfo, int flag) {
        if (!isInited) {
            throw new ZnkfException("智能客服SDK还没有初始化");
        }
        if (null == entranceInfo) {
            throw new ZnkfException(TIPS);
        }
        Class activityClass = isMultiProcess ? MultiProcZnkfActivity.class : ZnkfActivity.class;
        Intent intent = new Intent(context, activityClass);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entranceInfo", entranceInfo);
        intent.putExtras(bundle);
        // The caller's flag replaces the defaults. Starting from a non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK included in it.
        intent.setFlags(flag);
        context.startActivity(intent);
        ZnkfLog.d(TAG, "jumping to ZnkfActivity");
    }

    /**
     * 是否开启摇一摇
     */
    public void setRockStatus(boolean isOpen){
        // Forwards to the AppConfig singleton at the moment of the call.
        AppConfig.getInstance().setRockStatus(isOpen);
        ZnkfLog.d(TAG,"app = setRockStatus = " + isOpen);
    }

    /**
     * 通过外层设置摇一摇回调接口
     */
    @Deprecated
    public void setRockListener(IRockListener rockListener){
        // Writes straight into the current AppConfig singleton, like the other setters below.
        AppConfig.getInstance().setRockListener(rockListener);
    }

    /**
     * 通过外层设置摇一摇状态回调
     */
    @Deprecated
    public void setRockStatusListener(IRockStatusListener rockStatusListener){
        AppConfig.getInstance().setRockStatusListener(rockStatusListener);
    }

    /**
     * 智能客服流程回到接口
     */
    @Deprecated
    public void setZnkfCallBackListener(IZnkfCallBackListener iZnkfCallBackListener){
        AppConfig.getInstance().setZnkfCallBackListener(iZnkfCallBackListener);
    }

}
