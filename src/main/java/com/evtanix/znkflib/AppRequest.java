package com.evtanix.znkflib;

import config.ConfigManager;
import ui.DisplayUtils;

import com.evtanix.znkflib.exception.ZnkfException;
import com.evtanix.znkflib.support.network.api.FineHttp;
import com.evtanix.znkflib.support.network.api.RequestInfo;
import com.evtanix.znkflib.support.network.api.ResultCallBack;

public class AppRequest {

    /**
     * Throws ZnkfException before any request is built if the SDK is not initialized. The call is
     * asynchronous and returns at once. cb receives the raw response string, or null when the
     * request fails.
     */
    public static void getAnswer(String question, String user_id, final StringCallback cb) {
        if (!ZnkfManager.getInstance().isInited)
            throw new ZnkfException("智能客服SDK还没有初始化");
        // The answer URL comes from getUrl with key center_answer_url. localMode is sent as a JSON
        // array written as a literal string.
        RequestInfo requestInfo = new RequestInfo.Builder().url(ConfigManager.getInstance().getUrl("center_answer_url"))
                .putParam("question", question)
                .putParam("user_id", user_id)
                .putParam("localMode", "[\"kefu\"]")
                .putParam("source", "b_zhengquan_zhongxin")
                .putParam("version", "1.9")
                .putParam("answerChannel", "android_other")
                .putParam("mode", "preCloud")
                .putParam("sdk_version", DisplayUtils.getSdkVersion()).build();
        FineHttp.get().newCall(requestInfo).enqueue(new ResultCallBack() {

            @Override
            public void success(String response) {
                cb.onResult(response);
            }

            @Override
            public void fail(String error) {
                cb.onResult(null);
            }
        });
    }

    /**
     * Same initialization check and async delivery as getAnswer, with the response passed
     * unchanged to cb.
     */
    public static void getHotQuestion(final StringCallback cb) {
        if (!ZnkfManager.getInstance().isInited)
            throw new ZnkfException("智能客服SDK还没有初始化");
        // This endpoint is read through getApiUrl, not getUrl as in getAnswer.
        RequestInfo requestInfo = new RequestInfo.Builder().url(ConfigManager.getInstance().getApiUrl("hot_question_url"))
                .putParam("userName", "sdk")
                .putParam("password", "YOUR_PASSWORD")
                .putParam("sdk_version", DisplayUtils.getSdkVersion()).build();
        FineHttp.get().newCall(requestInfo).enqueue(new ResultCallBack() {
            @Override
            public void success(String response) {
                cb.onResult(response);
            }

            @Override
            public void fail(String error) {
                cb.onResult(null);
            }
        });
    }

    /**
     * Receives the response body as a plain string, or null when the request failed; parsing is
     * left to the caller.
     */
    public interface StringCallback {
        void onResult(String result);
    }
}
