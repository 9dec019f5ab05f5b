/*
 * Hosts a full-screen primary web view and, on demand, a second full-screen web view stacked above
 * it, and routes voice-assistant bus events and back navigation between them. The primary view is
 * built in the constructor, while the second is created through WebViewFactory when a URL is
 * loaded into it and destroyed when it is dismissed. While attached to a window the layout is
 * registered on VoiceAssistantBus, and its tagged handlers forward events as calls to the primary
 * page through WebViewCallbackHelper. Back handling tries the second view first, then its
 * page-level back or its removal, and only then the primary view's history.
 */
package com.evtanix.znkflib.component.webview;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ui.WebViewCallbackHelper;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;

import config.AppConfig;

import event.BackEvent;
import event.BooleanEvent;
import event.ContentChangeEvent;
import event.ResultEvent;
import event.SensitiveFilterEvent;
import event.TagClickEvent;

import org.json.JSONException;
import org.json.JSONObject;

import factory.WebViewFactory;

public class SecondWebViewLayout extends RelativeLayout {
    /**
     * Created in the constructor and cleared only by destroyWebViews; the bus handlers and back
     * methods use it without a null check.
     */
    public Browser firstWebView;
    /**
     * Null until loadSecondWebViewUrl first runs, and again after removal or destroyWebViews;
     * whether it is shown is judged by indexOfChild, not by null.
     */
    public BaseWebView secondWebView;
    public AudioManager audioManager;

    public SecondWebViewLayout(Context context) {
        this(context, null);
    }

    public SecondWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initAudioManager();
    }

    public final void initViews() {
        createFirstWebView();
    }

    /**
     * Added as the first child, so a second view added later is drawn above it and covers it at
     * full size.
     */
    public final void createFirstWebView() {
        firstWebView = new Browser(getContext());
        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        firstWebView.setFocusable(true);
        firstWebView.setFocusableInTouchMode(true);
        firstWebView.setId(R.id.znkf_webview_id);
        addView(firstWebView, webViewParams);
    }

    public final void createSecondWebView(String url) {
        secondWebView = WebViewFactory.create(url, getContext());
        secondWebView.setId(R.id.znkf_second_webview_id);
        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        secondWebView.setFocusable(true);
        secondWebView.setFocusableInTouchMode(true);
        secondWebView.setUrlLoadingListener(new BaseWebView.UrlLoadingListener() {
            @Override
            public boolean shouldOverrideUrl(Context context, String url) {
                // Branch order matters: the configured scheme is tested first, then "qs-", then
                // http/https, then tbopen, then anything else; an empty scheme resource skips the
                // first branch.
                String scheme = getResources().getString(R.string.znkf_client_scheme);
                if (!TextUtils.isEmpty(scheme) && url.startsWith(scheme)) {
                    if(AppConfig.getInstance().getJumpCallBack()!=null){
                        AppConfig.getInstance().getJumpCallBack().callClientJump(getContext(), url);
                    }
                    ZnkfLog.d("SecondWebViewLayout", "原生跳转协议 = " + url);
                    return true;
                } else if (url.startsWith("qs-")) {
                    // Strips the three-character prefix, e.g. "qs-page/1" becomes "page/1", which
                    // is what the jump callback receives.
                    String webUrl = url.substring(3);
                    if(AppConfig.getInstance().getJumpCallBack()!=null){
                        AppConfig.getInstance().getJumpCallBack().callClientJump(getContext(), webUrl);
                    }
                    ZnkfLog.d("SecondWebViewLayout", "原生跳转协议 = " + webUrl);
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    ZnkfLog.d("SecondWebViewLayout", "页面跳转 = " + url);
                    // Ordinary web addresses are the only case that returns false; every other
                    // branch returns true.
                    return false;
                }else if(url.startsWith("tbopen")){
                    // Returns true without calling the jump callback, so tbopen links are not
                    // forwarded anywhere.
                    return true;
                }else{//其他应用
                    // Any other scheme goes to the jump callback unchanged; when no callback is
                    // configured the URL is only logged.
                    if(AppConfig.getInstance().getJumpCallBack()!=null){
                        AppConfig.getInstance().getJumpCallBack().callClientJump(getContext(), url);
                    }
                    ZnkfLog.d("SecondWebViewLayout", "原生跳转协议 = " + url);
                    return true;
                }
            }
        });
        addView(secondWebView, webViewParams);


    }

    public final void initAudioManager() {
        // Used only by removeSecondWebViewAndRequestAudioFocus.
        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister on detach, so the tagged handlers below receive events only
        // while the layout is in a window.
        VoiceAssistantBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VoiceAssistantBus.getDefault().unregister(this);
    }

    @VSubscribe(specifyMethod = "title_bar_click_title")
    public void onClickTitle(BackEvent event) {
        WebViewCallbackHelper.callTitleClick(getFirstWebView());
    }

    //删除二级页面
    @VSubscribe(specifyMethod = "remove_second_webview")
    public void removeSecondWebView(BackEvent event) {
        // Order: the second view is removed and destroyed, then the primary page is told it is
        // shown again, then the bridge is notified, then title_bar_setting_visibility is posted
        // with true. goBack also calls this directly with BackEvent.INSTANCE.
        removeSecondWebViewAndRequestAudioFocus();
        WebViewCallbackHelper.callPageShow(firstWebView);
        WebviewJavaScriptBridge.getInstance().onWebviewShow(firstWebView);
        VoiceAssistantBus.getDefault().post(new BooleanEvent(true), new String[]{"title_bar_setting_visibility"});
    }

    public void destroyWebViews() {
        // Each view is destroyed before being removed, and its field is nulled so a repeated call
        // skips it; afterwards getFirstWebView returns null.
        if (firstWebView != null) {
            firstWebView.destroy();
            removeView(firstWebView);
            firstWebView = null;
        }
        if (secondWebView != null) {
            secondWebView.destroy();
            removeView(secondWebView);
            secondWebView = null;
        }
    }

    @VSubscribe(specifyMethod = "question_send")
    public void sendQuestion(ContentChangeEvent event) {
        WebViewCallbackHelper.callSendQuestion(getFirstWebView(), event.content, "my_question");
    }

    @VSubscribe(specifyMethod = "question_delete_to_h5")
    public void callDeleteQuestionToH5(ContentChangeEvent event) {
        WebViewCallbackHelper.callDeleteQuestion(getFirstWebView(), event.content);
    }

    @VSubscribe(specifyMethod = "question_send_to_h5")
    public void callRecognizerResultSend(ResultEvent event) {
        // A result code of -1 sends the filtered content through callFilteredQuestion; any other
        // code sends the raw content tagged "voice_send".
        if (event.result.getCode() == -1) {
            WebViewCallbackHelper.callFilteredQuestion(getFirstWebView(), event.result.getFilteredContent());
        } else {
            WebViewCallbackHelper.callSendQuestion(getFirstWebView(), event.result.getContent(), "voice_send");
        }

    }

    @VSubscribe(specifyMethod = "tag_sub_click_item")
    public void callSubTagContent(TagClickEvent event) {
        // Without addInfo only the question text is sent; with it, a JSON object carrying
        // question, addInfo, labelName and subLabelName is sent instead. If a put throws, the
        // exception is printed and the partly filled object is still sent.
        if (event.item.getAddInfo() == null) {
            WebViewCallbackHelper.callSendQuestion(getFirstWebView(), event.item.getQuestion(), "bottom_label");
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("question", event.item.getQuestion());
                object.put("addInfo", event.item.getAddInfo());
                object.put("labelName", event.getLabel().getName());
                object.put("subLabelName", event.item.getSubLabelName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WebViewCallbackHelper.callSendQuestionData(getFirstWebView(), object, "bottom_label");
        }
    }

    @VSubscribe(specifyMethod = "setting_switch_sound")
    public void callSwitchSoundStatus(BooleanEvent event) {
        WebViewCallbackHelper.callSwitchStatus(getFirstWebView(), event.value, "switch_sound");
    }

    @VSubscribe(specifyMethod = "send_file_url")
    public void callSendFileUrl(ContentChangeEvent event) {
        WebViewCallbackHelper.callSendFileUrl(getFirstWebView(), event.content,event.extra);
    }

    @VSubscribe(specifyMethod = "send_img_url")
    public void callSendImgUrl(ContentChangeEvent event) {
        WebViewCallbackHelper.callSendImgUrl(getFirstWebView(), event.content,event.extra);
    }


    /**
     * Same -1 rule as callRecognizerResultSend but tagged "click"; unlike the other handlers, this
     * annotation names no specifyMethod.
     */
    @VSubscribe
    public void callInputResultSend(SensitiveFilterEvent event) {
        if (event.result.getCode() == -1) {
            WebViewCallbackHelper.callFilteredQuestion(getFirstWebView(), event.result.getFilteredContent());
        } else {
            WebViewCallbackHelper.callSendQuestion(getFirstWebView(), event.result.getContent(), "click");
        }
    }

    public final void removeSecondWebViewAndRequestAudioFocus() {
        // The second view is removed and destroyed, and the field is cleared. A null listener
        // means later focus changes are not observed.
        removeView(secondWebView);
        if (secondWebView != null) {
            secondWebView.destroy();
            secondWebView = null;
        }
        // Requested on every call, even when no second view existed, as transient focus on the
        // music stream.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public boolean hasBackHistory() {
        // A second view that is a child counts as history even if it has none of its own, because
        // goBack then dismisses it.
        return indexOfChild(secondWebView) >= 0 || firstWebView.canGoBack();
    }

    public void goBack() {
        if (indexOfChild(secondWebView) >= 0) {
            if (secondWebView.canGoBack()) {
                secondWebView.goBack();
            } else {
                // An ArtificialWebView with no history asks its page to handle back through
                // callGoBack and stays attached; any other second view is removed.
                if (secondWebView instanceof ArtificialWebView) {
                    WebViewCallbackHelper.callGoBack(secondWebView);
                } else {
                    removeSecondWebView(BackEvent.INSTANCE);
                }
            }
        } else {
            if (firstWebView.canGoBack()) {
                firstWebView.goBack();
            }
        }
    }

    public Browser getFirstWebView() {
        return firstWebView;
    }

    public BaseWebView getSecondWebView() {
        return secondWebView;
    }

    public boolean isFirstWebViewOnly() {
        // True only when the primary view is a child and the second is not, which includes the
        // second field being null.
        return indexOfChild(firstWebView) >= 0 && indexOfChild(secondWebView) < 0;
    }

    public void loadSecondWebViewUrl(String url) {
        // A second view that was removed was destroyed. A new one is created, and it replaces
        // the field.
        if (indexOfChild(secondWebView) < 0) {
            createSecondWebView(url);
        }
        // The url reaches the factory only when a new view is created; an already attached second
        // view just loads it.
        secondWebView.loadUrl(url);
    }

    public void loadFirstWebViewUrl(String url) {
        firstWebView.loadUrl(url);
    }
}
