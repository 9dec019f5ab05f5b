/*
 * Receives the bottom recommendation tags from the page and posts them as a RecommendTagEvent.
 * parseMessage accepts the payload only when code is 0 and data is an array. Each element becomes
 * a BottomTag, and complex tags also collect sub tags. Tags flagged for deletion are left out. The
 * event is posted even when parsing produced nothing.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;

import java.util.ArrayList;
import java.util.List;

import event.RecommendTagEvent;

import model.BottomTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收底部推荐标签
 */
public class ReceiveRecommendTags extends BaseJavaScriptInterface {

    private static final String TAG = "ReceiveRecommendTags";
    private static final String SUCCESS = "success";
    private static final String CODE = "code";
    private static final String DATA = "data";

    private static final String SUBLABELLIST = "subLabelList";

    private static final String LABELMODEL = "labelModel";
    private static final String LABELNAME = "labelName";
    private static final String QUESTION = "question";
    private static final String SUBLABELNAME = "sublabelName";
    private static final String ISDELETE = "isDelete";
    private static final String REDPOINT = "redPoint";
    private static final String ID = "id";
    private static final String ORDERID = "orderId";
    private static final String ENTRANCEID = "entranceId";
    private static final String ADDINFO = "addInfo";

    private static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * labelModel value of a plain tag. Only COMPLEX_TAG changes parsing here, so any other
     * labelModel gets no sub tags added.
     */
    public static final String SINGLE_TAG = "1";

    public static final String COMPLEX_TAG = "2";

    /**
     * Returns an empty list for malformed JSON, a nonzero code or a missing data array. A missing
     * code reads as 0 and counts as success, so {"data":[...]} alone is parsed. Tags keep the
     * order of the data array.
     */
    private List<BottomTag> parseMessage(String jsInfo) {
        List<BottomTag> tagList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsInfo);
            int code = jsonObject.optInt(CODE);
            JSONArray array = jsonObject.optJSONArray(DATA);
            if (0 == code && array != null) {
                for (int i = 0; i < array.length(); i++) {
                    BottomTag tag = new BottomTag();
                    JSONObject tagJson = array.optJSONObject(i);
                    tag.setLabelModel(tagJson.optString(LABELMODEL));
                    tag.setLabelName(tagJson.optString(LABELNAME));
                    tag.setQuestion(tagJson.optString(QUESTION));
                    tag.setIsDelete(tagJson.optString(ISDELETE));
                    tag.setRedPoint(tagJson.optString(REDPOINT));
                    tag.setId(tagJson.optString(ID));
                    tag.setOrderId(tagJson.optString(ORDERID));
                    // entranceId is the only numeric field. A missing or non-numeric value gives
                    // 0.
                    tag.setEntranceId(tagJson.optInt(ENTRANCEID));
                    tag.setAddInfo(tagJson.optJSONObject(ADDINFO));

                    JSONArray subLabelList = tagJson.optJSONArray(SUBLABELLIST);

                    // Sub labels are read only when labelModel is "2" and subLabelList is an
                    // array. Otherwise the list is ignored even if the page sent it.
                    if (COMPLEX_TAG.equals(tag.getLabelModel()) && subLabelList != null) {
                        for (int subIndex = 0; subIndex < subLabelList.length(); subIndex++) {
                            BottomTag.SubTag subTag = new BottomTag.SubTag();
                            JSONObject object = subLabelList.optJSONObject(subIndex);
                            subTag.setQuestion(object.optString(QUESTION));
                            subTag.setSublabelName(object.optString(SUBLABELNAME));
                            // Each sub tag gets the parent tag's addInfo, read from tagJson rather
                            // than from the sub label object.
                            subTag.setAddInfo(tagJson.optJSONObject(ADDINFO));
                            tag.getSubTags().add(subTag);

                        }
                    }

                    // A tag is dropped only when isDelete is exactly "true". "false", a missing
                    // value ("") or anything else keeps it.
                    if (!TRUE.equals(tag.getIsDelete())) {
                        tagList.add(tag);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tagList;
    }

    @Override
    public void onEventAction(WebView showWebView, String jsName, String jsInfo) {
        ZnkfLog.d(TAG, "receiveRecommendTags invoke success, data = " + jsInfo);
        super.onEventAction(showWebView, jsName, jsInfo);
        List<BottomTag> tagList = parseMessage(jsInfo);
        // An empty list is posted as well, so subscribers receive an event even when the payload
        // was rejected.
        VoiceAssistantBus.getDefault().post(new RecommendTagEvent(tagList));
    }
}
