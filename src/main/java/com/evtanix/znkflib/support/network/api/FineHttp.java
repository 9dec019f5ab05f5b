/*
 * Acts as the singleton HTTP entry point. newCall wraps a RequestInfo in a Call: execute runs it
 * on the calling thread, and enqueue runs it on the ThreadPools pool and posts the outcome through
 * GlobalHandler. newObservable turns enqueue into an Observable, so the request runs once for each
 * subscribe. The request source is a volatile field that register swaps, and a Call reads it only
 * when it runs, so a source registered later also serves Calls built earlier.
 */
package com.evtanix.znkflib.support.network.api;

import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.support.network.GlobalHandler;
import com.evtanix.znkflib.support.network.ThreadPools;
import com.evtanix.znkflib.support.reactive.Observable;
import com.evtanix.znkflib.support.reactive.Observer;

/**
 * The SDK's HTTP client. Requests go through the registered IRequestSource (HttpRequestSource
 * unless the host registers another). Asynchronous requests run on ThreadPools and report on the
 * main thread.
 */
public class FineHttp {

    private static final String TAG = "FineHttp";

    private static final FineHttp INSTANCE = new FineHttp();

    /**
     * Volatile, so a source registered on one thread is seen by requests running on pool threads.
     */
    private volatile IRequestSource requestSource = new HttpRequestSource();

    private FineHttp() {
    }

    public static FineHttp get() {
        return INSTANCE;
    }

    public void register(IRequestSource source) {
        // A null source is ignored and the current one is kept.
        if (source != null) {
            requestSource = source;
        }
    }

    public Call newCall(RequestInfo requestInfo) {
        return new Call(requestInfo);
    }

    /**
     * Runs the request when subscribed; the value or failure comes on the main thread.
     */
    public Observable<String> newObservable(final RequestInfo requestInfo) {
        // Both callbacks are forwarded unchanged; because enqueue posts them to the main thread,
        // map steps further down the chain run there too.
        return Observable.create((Observer<String> observer) -> newCall(requestInfo).enqueue(new ResultCallBack() {
            @Override
            public void success(String response) {
                observer.success(response);
            }

            @Override
            public void fail(String error) {
                observer.fail(error);
            }
        }));
    }

    public class Call {
        private final RequestInfo requestInfo;

        Call(RequestInfo requestInfo) {
            this.requestInfo = requestInfo;
        }

        /**
         * Runs the request on the calling thread. Returns null when it fails.
         */
        public String execute() {
            // Any Exception, including the IOException for a non-2xx status, is logged and turned
            // into null, so null is the only failure signal a caller gets.
            try {
                return requestSource.request(requestInfo);
            } catch (Exception e) {
                ZnkfLog.d(TAG, "request failed: " + requestInfo.getUrl() + " " + e);
                return null;
            }
        }

        public void enqueue(final ResultCallBack callBack) {
            // getThreadPool is called at enqueue time, so a pool destroyed earlier is recreated
            // here.
            ThreadPools.getThreadPool().execute(() -> {
                try {
                    final String response = requestSource.request(requestInfo);
                    // Only delivery is posted, so callbacks never run on the pool thread.
                    GlobalHandler.post(() -> callBack.success(response));
                } catch (Exception e) {
                    ZnkfLog.d(TAG, "request failed: " + requestInfo.getUrl() + " " + e);
                    // String.valueOf turns a null exception message into "null", so fail always
                    // receives a non-null string.
                    final String error = String.valueOf(e.getMessage());
                    GlobalHandler.post(() -> callBack.fail(error));
                }
            });
        }
    }
}
