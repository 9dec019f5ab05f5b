/*
 * Receives the jump request as a raw JSON string, without any Context.
 */
package com.evtanix.znkflib;

/**
 * Host callback for the page's jump requests. It takes priority over IZnkfCallBackListener.
 */
public interface IProtocolCallBack {
    void callClientJump(String extraJson);
}
