/*
 * Carries the outcome of enqueue, which fires exactly one of the two methods.
 */
package com.evtanix.znkflib.support.network.api;

/**
 * Result of an asynchronous request, delivered on the main thread.
 */
public interface ResultCallBack {
    void success(String response);

    void fail(String error);
}
