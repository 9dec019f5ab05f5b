/*
 * Null-object default for IWxShareObject: callWxShareData ignores its activity, data and scene, so
 * callers need no null check before sharing.
 */
package com.evtanix.componentbase.emptyservice;

import android.app.Activity;

import com.evtanix.componentbase.service.IWxShareObject;

import org.json.JSONObject;

/**
 * Used while the host has set no share object: sharing does nothing.
 */
public class EmptyWxShareObjectService implements IWxShareObject {
    @Override
    public void callWxShareData(Activity activity, JSONObject shareData, int scene) {
    }
}
