/*
 * Unlike IProtocolCallBack, this jump callback also receives a Context to start from.
 */
package com.evtanix.znkflib;

import android.content.Context;

/**
 * Host callback for the page's jump requests.
 */
public interface IZnkfCallBackListener {
    void callClientJump(Context context, String extraJson);
}
