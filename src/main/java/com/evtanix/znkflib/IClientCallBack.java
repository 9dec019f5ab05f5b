/*
 * The host receives the request JSON with a Context and replies by passing a string to
 * DataCall.call.
 */
package com.evtanix.znkflib;

import android.content.Context;

/**
 * Host callback that answers the page's requests for client data through the DataCall.
 */
public interface IClientCallBack {
    void call(Context context, String json, DataCall dataCall);

    interface DataCall {
        void call(String data);
    }
}
