/*
 * Runs FineHttp calls against a local BackendServer that is started and stopped for each test.
 * Every result goes through a ResultCallBack that records the response, or "fail:" plus the error,
 * along with the thread it ran on. await polls that record while idling the main looper, because
 * delivery is posted there. The tests check that both success and failure arrive on the main
 * thread, and that a synchronous execute of a failing request returns null.
 */
package com.evtanix.znkflib.support.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.evtanix.znkflib.support.network.ThreadPools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FineHttpTest {

    private BackendServer server;
    /**
     * Written only by the callback, one entry per delivered result; await stops as soon as it is
     * non-empty.
     */
    private final List<String> got = new ArrayList<>();
    private Thread deliveredOn;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void formParamsReachTheServerAndResultsComeOnTheMainThreadAfterThePoolIsDestroyed() throws Exception {
        // The shared pool is destroyed before the request, so enqueue must still run the call
        // afterwards, as the test name requires.
        ThreadPools.destroyThreadPool();
        // The question contains non-ASCII text and a space, which checks that the form parameter
        // reaches the server intact.
        RequestInfo request = new RequestInfo.Builder().url(server.baseUrl() + "/answer")
                .putParam("question", "交易时间 是什么时候?").build();
        FineHttp.get().newCall(request).enqueue(callBack());
        await();
        assertEquals("交易时间是什么时候", JSONObject.parseObject(got.get(0)).getJSONObject("data").getString("standardQuestion"));
        assertSame(Looper.getMainLooper().getThread(), deliveredOn);
    }

    @Test
    public void aFailedRequestReportsFailOnTheMainThreadAndExecuteGivesNull() throws Exception {
        int deadPort;
        // Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
        // so requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        RequestInfo request = new RequestInfo.Builder().url("http://127.0.0.1:" + deadPort + "/answer").build();
        // On failure the synchronous execute returns null instead of throwing.
        assertNull(FineHttp.get().newCall(request).execute());
        FineHttp.get().newCall(request).enqueue(callBack());
        await();
        assertTrue(got.get(0).startsWith("fail:"));
        assertSame(Looper.getMainLooper().getThread(), deliveredOn);
    }

    private ResultCallBack callBack() {
        return new ResultCallBack() {
            @Override
            public void success(String response) {
                deliveredOn = Thread.currentThread();
                got.add(response);
            }

            @Override
            public void fail(String error) {
                deliveredOn = Thread.currentThread();
                got.add("fail:" + error);
            }
        };
    }

    private void await() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s in total; each round idles the main looper, since
        // results are only delivered when it runs.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
