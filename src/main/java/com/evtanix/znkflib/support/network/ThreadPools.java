/*
 * Lazily creates one shared four-thread scheduled executor and lets it be torn down. Both methods
 * synchronize on the class, so a getter never sees a pool while it is being swapped.
 */
package com.evtanix.znkflib.support.network;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's background pool. destroyThreadPool shuts it down when a page closes; the next
 * getThreadPool makes a new one.
 */
public class ThreadPools {

    private static final int POOL_SIZE = 4;

    private static ScheduledExecutorService threadPool;

    private ThreadPools() {
    }

    public static synchronized ScheduledExecutorService getThreadPool() {
        // A pool that was shut down is also replaced, so a caller is never handed a pool already
        // known to be shut down.
        if (threadPool == null || threadPool.isShutdown()) {
            threadPool = Executors.newScheduledThreadPool(POOL_SIZE);
        }
        return threadPool;
    }

    public static synchronized void destroyThreadPool() {
        if (threadPool != null) {
            // shutdownNow interrupts running tasks and drops queued ones, such as requests still
            // waiting in FineHttp.enqueue.
            threadPool.shutdownNow();
            threadPool = null;
        }
    }
}
