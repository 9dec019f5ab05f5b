/*
 * Calls AppRequest against a local BackendServer and checks what its callbacks deliver. setUp
 * points both server system properties at that server and clears ZnkfManager's init and
 * multi-process flags, so the test controls when init happens. Before init, getAnswer throws
 * ZnkfException instead of calling back. Answers arrive as JSON text through the callback into
 * results, and await takes them out one at a time while running the main looper.
 */
package com.evtanix.znkflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.evtanix.znkflib.exception.ZnkfException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppRequestTest {

    private BackendServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("znkf.znkf_server", server.baseUrl());
        System.setProperty("znkf.znkf_api_server", server.baseUrl());
        // The singleton may still be initialised from an earlier test in the same JVM; clearing
        // the flag makes the first getAnswer fail as uninitialised.
        ZnkfManager.getInstance().isInited = false;
        ZnkfManager.getInstance().isMultiProcess = false;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("znkf.znkf_server");
        System.clearProperty("znkf.znkf_api_server");
    }

    @Test
    public void answerAndHotQuestionsComeFromTheBackend() throws Exception {
        assertThrows(ZnkfException.class, () -> AppRequest.getAnswer("如何开户", "u1", results::add));

        ZnkfManager.getInstance().init(RuntimeEnvironment.getApplication());
        AppRequest.getAnswer("如何开户？", "u1", results::add);
        JSONObject answer = JSONObject.parseObject(await());
        assertEquals(0, answer.getIntValue("code"));
        // The returned standardQuestion differs from the sent text, so it comes from the backend's
        // data rather than an echo of the request.
        assertEquals("如何开户", answer.getJSONObject("data").getString("standardQuestion"));
        assertTrue(answer.getJSONObject("data").getString("answer").contains("开户"));

        AppRequest.getHotQuestion(results::add);
        JSONObject hot = JSONObject.parseObject(await());
        assertEquals(3, hot.getJSONArray("data").size());

        // A failed request still answers, with null.
        server.stop();
        AppRequest.getAnswer("如何开户？", "u1", results::add);
        assertNull(await());
        AppRequest.getHotQuestion(results::add);
        assertNull(await());
    }

    /**
     * Polls up to 500 times at 10 ms. If nothing arrived, remove(0) throws and the test fails; a
     * null delivered by a failed request is returned as null.
     */
    private String await() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }
}
