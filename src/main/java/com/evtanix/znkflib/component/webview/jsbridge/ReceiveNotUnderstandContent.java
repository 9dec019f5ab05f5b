/*
 * Turns the page's "not understood" payload into a QuestionData and posts it as a
 * QuestionListChangedEvent. The question, title text and title image URL are copied as strings.
 * Each selectList element becomes an Entry holding type, text and image. Any exception drops the
 * whole event.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import java.util.ArrayList;
import java.util.List;

import event.QuestionListChangedEvent;

import model.QuestionData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveNotUnderstandContent extends BaseJavaScriptInterface {
    /**
     * JSON keys of the payload, shared by the top level and the selectList elements.
     */
    public final static String TYPE = "type";
    public final static String TITLECONTENT = "titleContent";
    public final static String QUESTION = "question";
    public final static String TEXT = "text";
    public final static String IMAGE = "image";
    public final static String SELECTLIST = "selectList";
    public final static String TITLEIMAGEURL = "titleImageUrl";


    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        super.onEventAction(showWebView, jsName, jsInfo);

        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            QuestionData questionData = new QuestionData();

            questionData.setQuestion(jsonObject.optString(QUESTION));
            questionData.setTitleContent(jsonObject.optString(TITLECONTENT));

            questionData.setTitleImageUrl(jsonObject.optString(TITLEIMAGEURL));


            // If selectList is missing or not an array, array is null and the loop throws. The
            // broad catch swallows it and nothing is posted, so selectList must be present even if
            // it is empty.
            JSONArray array = jsonObject.optJSONArray(SELECTLIST);
            List<QuestionData.Entry> entries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                QuestionData.Entry entry = new QuestionData.Entry();
                // An element that is not an object also throws here, discarding every entry parsed
                // so far.
                JSONObject object = array.optJSONObject(i);
                entry.setType(object.optString(TYPE));
                entry.setText(object.optString(TEXT));
                entry.setImage(object.optString(IMAGE));
                entries.add(entry);
            }
            questionData.setSelectList(entries);

            // Posted without channel tags, unlike the other events in this package.
            VoiceAssistantBus.getDefault().post(new QuestionListChangedEvent(questionData));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
