/*
 * Holds three host callback references for the whole process, with plain getters and setters and
 * one clear. Setters overwrite without checks and accept null; after clear, every getter returns
 * null until it is set again.
 */
package com.evtanix.znkflib.util;

import com.evtanix.znkflib.IClientCallBack;
import com.evtanix.znkflib.IProtocolCallBack;
import com.evtanix.znkflib.IZnkfCallBackListener;

/**
 * Holds the host callbacks given for one chat page (by ZnkfStarter, the lazy starts and the page
 * itself). The page clears them when it closes. AppConfig's getters read them first.
 */
public class NeedClearSingleton {

    /**
     * Created eagerly, so get never returns null.
     */
    private static final NeedClearSingleton INSTANCE = new NeedClearSingleton();

    private IProtocolCallBack protocolCallBack;
    private IClientCallBack clientCallBack;
    private IZnkfCallBackListener znkfCallBack;

    private NeedClearSingleton() {
    }

    public static NeedClearSingleton get() {
        return INSTANCE;
    }

    public IProtocolCallBack getProtocolCallBack() {
        return protocolCallBack;
    }

    public void setProtocolCallBack(IProtocolCallBack protocolCallBack) {
        this.protocolCallBack = protocolCallBack;
    }

    public IClientCallBack getClientCallBack() {
        return clientCallBack;
    }

    public void setClientCallBack(IClientCallBack clientCallBack) {
        this.clientCallBack = clientCallBack;
    }

    public IZnkfCallBackListener getZnkfCallBack() {
        return znkfCallBack;
    }

    public void setZnkfCallBack(IZnkfCallBackListener znkfCallBack) {
        this.znkfCallBack = znkfCallBack;
    }

    /**
     * Nulls all three at once, so the singleton no longer keeps the page's callbacks, or anything
     * they reference, reachable.
     */
    public void clear() {
        protocolCallBack = null;
        clientCallBack = null;
        znkfCallBack = null;
    }
}
